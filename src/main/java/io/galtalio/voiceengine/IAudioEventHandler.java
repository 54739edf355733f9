/*
 * Callback contract for reporting log lines, join results, errors, quality samples, session
 * statistics, active speakers and peer presence to the application. It also declares two plain
 * data holders, one for session statistics and one for per-speaker volume.
 */
package io.galtalio.voiceengine;

public interface IAudioEventHandler {
    void onLogEvent(int level, String log);

    void onJoinSuccess(int channel, int uid, int time);

    void onError(int code);

    void onLoadAudioEngineSuccess();

    void onAudioQuality(int channel, int quality, short delay, short lost, short rxQuality, short txQuality);

    void onLeaveChannel(SessionStats stats);

    void onUpdateSessionStats(SessionStats stats);

    void onRecapStat(byte[] recapdata);

    void onSpeakersReport(SpeakerInfo[] infos, int tv);

    void onUserOffline(int uid);

    void onNetworkQuality(int level);

    void onPeerConnected(int channel);

    class SessionStats {
        // ms
        public int totalDuration;
        // ms
        public int callSetupTime;
        public int rtDelay;
        public int rtJitter;
        public int rtLost;
        public int avgDelay;
        public int avgLost;
        public int totalBytes;
        public int KBitRate;
        public int networkQuality;
        public double cpuTotalUsage;
        public double cpuAppUsage;
        public String codec;
    }

    /**
     * One uid and volume pair, delivered in arrays through onSpeakersReport.
     */
    class SpeakerInfo {
         public int uid;
         public int volume;
    }
}
