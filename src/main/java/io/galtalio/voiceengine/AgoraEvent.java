/*
 * Holds integer constants only: event codes that go with engine events, and a scale of media
 * quality levels. The event codes fall in ranges: 100 for native log lines, 1001 to 1003 for
 * engine load and call start, 1101 to 1102 for quality reports, 10001 to 13012 for the join
 * sequence and in-call events, and 14000 upward for statistics reports. Nothing here maps or
 * checks these numbers, so a new code has to pick a number that is not already taken.
 */
package io.galtalio.voiceengine;

public class AgoraEvent {

    public static class EvtType {
        public static final int EVT_NATIVE_LOG  = 100;// Native层发过来的log事件    

        public static final int EVT_LOAD_AUDIO_ENGINE_ERROR = 1001; // 初始化audio引擎失败
        public static final int EVT_LOAD_AUDIO_ENGINE_SUCCESS = 1002; // 初始化audio引擎成功
        public static final int EVT_START_CALL_ERROR = 1003; // 打开会话失败

        public static final int EVT_QUALITY_SPEAKER_CALLBACK = 1101; // 当前线音频质量（延时、丢包）回调
        public static final int  EVT_AUDIO_QUALITY          = 1102;  // 通话中实时的音频质量
        

        // ENGINE START CALL EVENT    
        public static final int EVT_JOIN_CREATE_CHANNEL_SUCCESS = 10001; // 创建channel成功
        public static final int EVT_JOIN_CREATE_CHANNEL_TIMEOUT = 10002; // 创建channel超时
        public static final int EVT_JOIN_CREATE_CHANNEL_FAILED = 10003; // 创建channel失败

        /**
         * Like the 10xxx channel block above, each join stage has its own thousands block, with
         * 001 for success, 002 for timeout and 003 for failure. The address stage adds 11004, and
         * the first-packet stage splits timeout into 13002 and 13003, which moves its failure code
         * to 13004.
         */
        public static final int EVT_JOIN_GET_AUDIO_ADDR_SUCCESS = 11001; // 取回音频地址成功
        public static final int EVT_JOIN_GET_AUDIO_ADDR_TIMEOUT = 11002; // 取回音频地址超时
        public static final int EVT_JOIN_GET_AUDIO_ADDR_FAILED = 11003; // 取回音频地址失败
        public static final int EVT_JOIN_GET_AUDIO_ADDR_ZERO_ADDR = 11004; // 取回音频地址全0.0.0.0

        public static final int EVT_JOIN_CONNECT_MEDIA_SUCCESS = 12001; // 准备媒体链接成功
        public static final int EVT_JOIN_CONNECT_MEDIA_TIMEOUT = 12002; // 准备媒体链接超时
        public static final int EVT_JOIN_CONNECT_MEDIA_FAILED = 12003; // 准备媒体链接失败

        public static final int EVT_JOIN_LOGIN_MEDIA_SUCCESS = 13001; // 等待获取首个媒体包成功
        public static final int EVT_JOIN_LOGIN_MEDIA_TIMEOUT_ONE = 13002; // 首个音频超时
        public static final int EVT_JOIN_LOGIN_MEDIA_TIMEOUT_ALL = 13003; // 其他音频已上
        public static final int EVT_JOIN_LOGIN_MEDIA_FAILED = 13004; // 等待获取首个媒体包失败

        public static final int EVT_JOIN_LOGIN_REGET_AUDIO_ADDR = 13005;  // 更换地址重连
        public static final int EVT_LEAVE_CHANNEL = 13006;  // 离开channel事件
        public static final int EVT_NETWORK_QUALITY = 13007;// 当前网络lost和rtt
        public static final int EVT_USER_OFFLINE    = 13008;// 用户离开channel事件
        public static final int EVT_SESSION_STATS_CALLBACK = 13010;// 单次会话结束后的综合音频质量回调
        public static final int EVT_UPLOAD_LOG      = 13011;// 上报调用的日志
        public static final int EVT_PEER_CONNECTED      = 13012;// 对端人员进入频道

        public static final int EVT_RECAP_STAT = 14000; // 主播的recap统计数据
        public static final int EVT_SPEAKERS_REPORT = 14001; // 通话中实时回调活动的说话人和音量
    }

    /**
     * Levels run from 1, the best, to 6, the worst, and 0 means no measurement yet, so a larger
     * number means worse quality except for UNKNOWN.
     */
    public static class MediaQuality{
        public static final int UNKNOWN = 0;
        // 网络质量，大Lost/低RTT
        public static final int EXCELLENT = 1;
        // 网络质量，中Lost/低RTT
        public static final int GOOD = 2;
        // 网络质量，低Lost/高RTT
        public static final int POOR = 3;
        // 网络质量，中Lost/高RTT
        public static final int BAD= 4;
        // 网络质量，高Lost/高Jitter
        public static final int VBAD= 5;
        // 网络质量，跟不通也差不多了
        public static final int DOWN= 6;
    }
}
