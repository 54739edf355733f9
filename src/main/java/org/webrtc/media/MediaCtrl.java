/*
 * Wraps one MediaEngine for voice and video behind a small facade. Most methods forward a setting
 * or a query unchanged, and a few first check their input or turn an RTP payload type into a codec
 * name. Create or CreateVie builds the engine, registers the native context and applies default
 * audio-processing flags. The create, start and stop calls then drive the audio (Voe) and video
 * (Vie) sessions separately, and Destory disposes of everything. Engine surfaces are added to the
 * layouts given to setVideoView after media starts and removed before it stops.
 */
package org.webrtc.media;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import org.webrtc.webrtcdemo.MediaEngine;
import org.webrtc.webrtcdemo.NativeWebRtcContextRegistry;

public class MediaCtrl {
    /**
     * 0 and 8 are the fixed RTP payload numbers for mu-law and A-law, and the other values lie in
     * the dynamic range 96 to 127.
     */
    public static final int RTP_PayloadType_Ulaw = 0;
    public static final int RTP_PayloadType_Alaw = 8;
    public static final int RTP_PayloadType_ILbc = 102;
    public static final int RTP_PayloadType_Opus = 120;
    public static final int RTP_PayloadType_Agora = 121;

    public static final int RTP_PayloadType_H264 = 127;
    public static final int RTP_PayloadType_VP8 =100;
    public static final int RTP_PayloadType_VP9 =101;

    public static final int Video_Render_OpenGl = 0;
    public static final int Video_Render_SurfaceView = 1;
    public static final int Video_Render_MediaCodec = 2;

    /**
     * Both fields stay null until Create or CreateVie runs and go back to null in Destory. Every
     * public instance method except those three dereferences _mediaEngine, so calling one outside
     * that window throws NullPointerException.
     */
    private NativeWebRtcContextRegistry _contextRegistry = null;
    private MediaEngine _mediaEngine = null;

    /**
     * new Handler() binds to the looper of the thread that constructs MediaCtrl, and throws if
     * that thread has none. startVie and stopVie run their work on that looper.
     */
    private Handler _mHandler = new Handler();

    /**
     * Null until setVideoView. setViews and clearViews skip a null layout, but changeCamera does
     * not.
     */
    private LinearLayout llRemoteSurface;
    
    private LinearLayout llLocalSurface;
    
    /**
     * Each entry is "name;payload", for example "Opus;120", built from the payload constants so
     * the two cannot drift apart.
     */
    private static String[] _audioCodecs = {
    	"Ulaw;" + RTP_PayloadType_Ulaw,
    	"Alaw;" + RTP_PayloadType_Alaw,
    	"ILbc;" + RTP_PayloadType_ILbc,
    	"Opus;" + RTP_PayloadType_Opus,
    	"Agora;" + RTP_PayloadType_Agora,
    };
    
    private static String[] _videoCodecs = {
        	"H264;" + RTP_PayloadType_H264,
        	"VP8;" + RTP_PayloadType_VP8,
        	"VP9;" + RTP_PayloadType_VP9,
    };
    
    public void setAudioEnabled(boolean audioEnabled) {
        _mediaEngine.setAudio(audioEnabled);
    }

    public boolean getAudioEnabled() {
        return _mediaEngine.audioEnabled();
    }

    public void setAgcEnabled(boolean enable) {
        _mediaEngine.setAgc(enable);
    }

    public boolean getAgcEnabled() {
        return _mediaEngine.agcEnabled();
    }

    public void setNsEnabled(boolean enable) {
        _mediaEngine.setNs(enable);
    }

    public boolean getNsEnabled() {
        return _mediaEngine.nsEnabled();
    }

    public void setEcEnabled(boolean enable) {
        _mediaEngine.setEc(enable);
    }

    public boolean getEcEnabled() {
        return _mediaEngine.aecmEnabled();
    }

    public void setSpeakerEnabled(boolean enable) {
        _mediaEngine.setSpeaker(enable);
    }

    public boolean getSpeakerEnabled() {
        return _mediaEngine.speakerEnabled();
    }
    
    public void setApmRecord(boolean enable) {
        _mediaEngine.setDebuging(enable);
    }
    
    public boolean getApmRecord() {
        return _mediaEngine.apmRecord();
    }

    public void setAudioRtpDump(boolean enable) {
        _mediaEngine.setIncomingVoeRtpDump(enable);
    }
    
    public boolean getAudioRtpDump() {
        return _mediaEngine.audioRtpDump();
    }
    
    public int audioCodecIndex() {
        return _mediaEngine.audioCodecIndex();
    }
    
    /**
     * The -1 payload value is passed as is, so only the codec index is chosen. setAudioCodec is
     * the variant that supplies an explicit payload.
     */
    public void setAudioCodecIndex(int codecNumber) {
        _mediaEngine.setAudioCodec(codecNumber, -1);
    }

    /**
     * Maps a payload type to the engine's codec name, then looks the name up in the engine. For
     * example, payType 120 becomes "OPUS", then its index, then setAudioCodec(index, payValue).
     * Agora (121) and any unlisted type return without change, and so does a name the engine
     * cannot find (index < 0). No status is returned.
     */
    public void setAudioCodec(int payType, int payValue){
        String strCodecName = "'";

        if (payType == RTP_PayloadType_Ulaw) {
            strCodecName = "PCMU";
        }
        else if (payType == RTP_PayloadType_Alaw) {
            strCodecName = "PCMA";
        }
        else if (payType == RTP_PayloadType_ILbc) {
            strCodecName = "ILBC";
        }
        else if (payType == RTP_PayloadType_Opus) {
            strCodecName = "OPUS";
        }
        else{
            return;
        }

        int index = _mediaEngine.getCodeIndexByName(strCodecName);
        if (index < 0) {
            return;
        }
        _mediaEngine.setAudioCodec(index, payValue);
    }

    public int getAudioLocalPort() {
        return _mediaEngine.audioRxPort();
    }

    /**
     * Zero or negative ports are ignored without any signal, so the previous port stays in effect.
     * The same guard applies to the other port setters.
     */
    public void setAudioLocalPort(int port) {
        if (port > 0) {
            _mediaEngine.setAudioRxPort(port);
        }
        return;
    }

    public int getAudioRemotePort() {
        return _mediaEngine.audioTxPort();
    }

    public void setAudioRemotePort(int audioTxPort) {
        if (audioTxPort > 0) {
            _mediaEngine.setAudioTxPort(audioTxPort);
        }

        return;
    }

    /**
     * An empty string is ignored and leaves the previous address. A null argument throws
     * NullPointerException from equals.
     */
    public void setRemoteIp(String remoteIp) {
        if (!remoteIp.equals("")) {
            _mediaEngine.setRemoteIp(remoteIp);
        }

        return;
    }

    public String getRemoteIp() {
        return _mediaEngine.remoteIp();
    }

    public boolean getDtmfBandType() {
        return _mediaEngine.getInband();
    }

    public void setDtmfBandType(boolean inband) {
        _mediaEngine.setInband(inband);
    }

    public int sendDtmf(int code) {

        return _mediaEngine.sendDtmf(code);
    }

    public void setSendAudio(boolean enable) {
        _mediaEngine.setSendAudio(enable);

        return;
    }

    public boolean getSendAudio() {
        return _mediaEngine.getSendAudio();
    }

    public void setRecvAudio(boolean enable) {
        _mediaEngine.setRecvAudio(enable);

        return;
    }

    public boolean getRecvAudio() {
        return _mediaEngine.getRecvAudio();
    }

    public void setVideoCodecIndex(int codecNumber) {
        _mediaEngine.setVideoCodec(codecNumber, -1);
    }

    /**
     * Same mapping as setAudioCodec, but it reports the outcome: -1 for an unlisted payload type
     * or a codec the engine does not know, 0 once the codec is set.
     */
    public int setVideoCodec(int payType, int payValue){
        String strCodecName = "'";

        if (payType == RTP_PayloadType_H264) {
            strCodecName = "H264";
        }
        else if (payType == RTP_PayloadType_VP8) {
            strCodecName = "VP8";
        }
        else if (payType == RTP_PayloadType_VP9) {
            strCodecName = "VP9";
        }
        else{
            return -1;
        }

        int index = _mediaEngine.getVideoCodeIndexByName(strCodecName);
        if (index < 0) {
            return -1;
        }
        _mediaEngine.setVideoCodec(index, payValue);
        return 0;
    }

    public int getVideoLocalPort() {
        return _mediaEngine.videoRxPort();
    }

    public void setVideoLocalPort(int port) {
        if (port > 0) {
            _mediaEngine.setVideoRxPort(port);
        }
        return;
    }

    public int getVideoRemotePort() {
        return _mediaEngine.videoTxPort();
    }

    public void setVideoRemotePort(int videoTxPort) {
        if (videoTxPort > 0) {
            _mediaEngine.setVideoTxPort(videoTxPort);
        }

        return;
    }

    public void setResolutionIndex(int index) {
        _mediaEngine.setResolutionIndex(index);
        return;
    }

    public void setReceiveVideo(boolean receiveVideo) {
        _mediaEngine.setReceiveVideo(receiveVideo);
        return;
    }

    public boolean receiveVideo() {
        return _mediaEngine.receiveVideo();
    }

    public void setSendVideo(boolean sendVideo) {
        _mediaEngine.setSendVideo(sendVideo);
        return;
    }

    public boolean sendVideo() {
        return _mediaEngine.sendVideo();
    }

    public void setViewSelection(int viewSelection) {
        _mediaEngine.setViewSelection(viewSelection);
        return;
    }

    public int viewSelection() {
        return _mediaEngine.viewSelection();
    }
    
    public boolean nackEnabled() {
        return _mediaEngine.nackEnabled();
    }
    
    public void setNack(boolean enable) {
        _mediaEngine.setNack(enable);
    }

    /**
     * Only stores the layouts. They have to be set before start or startVie for the surfaces to be
     * attached, because setViews runs only at start time.
     */
    public void setVideoView(LinearLayout remoteSurface, LinearLayout localSurface) {
        llRemoteSurface = remoteSurface;
        llLocalSurface = localSurface;
    }

    public void sendIFrame() {
        _mediaEngine.sendIFrame();
        return;
    }

    public void setVideoRtpDump(boolean enable) {
        _mediaEngine.setIncomingVieRtpDump(enable);
    }
    public boolean getVideoRtpDump() {
        return _mediaEngine.videoRtpDump();
    }
    public boolean isFrontCamera() {
        return _mediaEngine.frontCameraIsSet();
    }

    /**
     * The local surface is removed before toggleCamera and the engine's surface is fetched again
     * afterwards, so the layout holds whatever view the engine returns after the switch. Nothing
     * is re-added when no local view existed beforehand.
     */
    public void changeCamera() {    
        SurfaceView svLocal = _mediaEngine.getLocalSurfaceView(); 
        boolean resetLocalView = false;

        if (svLocal != null) {
            resetLocalView = true;
            llLocalSurface.removeView(svLocal);
        }

        _mediaEngine.toggleCamera();

        if (resetLocalView) {
            svLocal = _mediaEngine.getLocalSurfaceView();
            llLocalSurface.addView(svLocal);
        }
    }

    /**
     * Adds each engine surface that exists to its layout. This is only called right after a start,
     * so a surface that appears later is not attached.
     */
    private void setViews() {
        Log.e("WebrtcCodec",
                String.format("setViews(local:%d,remote:%d)",
                (_mediaEngine.getRemoteSurfaceView() == null ? 0 : 1),
                (_mediaEngine.getLocalSurfaceView() == null ? 0 : 1)));
        SurfaceView svRemote = _mediaEngine.getRemoteSurfaceView();
        if (svRemote != null) {
            if (llRemoteSurface != null) {
                llRemoteSurface.addView(svRemote);
            }
        }
        SurfaceView svLocal = _mediaEngine.getLocalSurfaceView();
        if (svLocal != null) {
            if (llLocalSurface != null) {
                llLocalSurface.addView(svLocal);
            }
        }
    }

    /**
     * Mirror of setViews. It has to run before the engine stops, while getRemoteSurfaceView and
     * getLocalSurfaceView still return the attached views.
     */
    private void clearViews() {
        SurfaceView svRemote = _mediaEngine.getRemoteSurfaceView();
        if (svRemote != null) {
            if (llRemoteSurface != null) {
                llRemoteSurface.removeView(svRemote);
            }
        }
        SurfaceView svLocal = _mediaEngine.getLocalSurfaceView();
        if (svLocal != null) {
            if (llLocalSurface != null) {
                llLocalSurface.removeView(svLocal);
            }
        }
    }

    public String getVersion() {
        return "10.20180516";
    }
    
    public void  setCoreTrace(boolean bTrace) {
        _mediaEngine.setTrace(bTrace);
    }

    /**
     * A second call returns at once, so the defaults are applied only when the engine is built:
     * AGC, NS and EC on, speaker off, NACK on. The registry is registered before MediaEngine is
     * constructed.
     */
    public void Create(Context context) {
        if (_mediaEngine != null) {
            return;
        }

        _contextRegistry = new NativeWebRtcContextRegistry();
        _contextRegistry.register(context);

        _mediaEngine = new MediaEngine(context);
        //set default enabled
        setAgcEnabled(true);
        setNsEnabled(true);
        setEcEnabled(true);
        setSpeakerEnabled(false);
        setNack(true);
    }

    /**
     * Unlike Create, if an engine already exists it only calls InitVie and does not apply the
     * defaults again. This lets an audio-only engine made by Create gain video later.
     */
    public void CreateVie(Context context) {
        if (_mediaEngine != null) {
            _mediaEngine.InitVie();
            return;
        }

        _contextRegistry = new NativeWebRtcContextRegistry();
        _contextRegistry.register(context);

        _mediaEngine = new MediaEngine(context);
        _mediaEngine.InitVie();
        
        //set default enabled
        setAgcEnabled(true);
        setNsEnabled(true);
        setEcEnabled(true);
        setSpeakerEnabled(false);
        setNack(true);
    }

    /**
     * A second call returns at once. The engine is disposed of before the registry is
     * unregistered, and both fields are cleared so that pending posted video tasks see null and do
     * nothing.
     */
    public void Destory() {
        if (_mediaEngine == null) {
            return;
        }
        _mediaEngine.dispose();

        _contextRegistry.unRegister();
        _mediaEngine = null;
        _contextRegistry = null;
        
    }

    public void createSession() {
        _mediaEngine.createSession();
    }

    public void deleteSession() {
        _mediaEngine.deleteSession();
    }

    public void createVideoSession() {
        _mediaEngine.createVideoSession();
    }
    public void deleteVideoSession() {
        _mediaEngine.deleteVideoSession();
    }
    public boolean IsVieStart() {
        return _mediaEngine.isVieRunning();
    }
    /**
     * Starts only when the engine is not running, then attaches the views so the surfaces the
     * engine made on start are shown. stop removes them in the reverse order.
     */
    public void start() {
        if (_mediaEngine
                .isRunning() == false) {

            _mediaEngine.start();
            setViews();
        }

    }

    public void stop() {
        if (_mediaEngine.isRunning() == true) {

            clearViews();
            _mediaEngine.stop();
        }
    }

    public void startVoe() {
        if (!_mediaEngine
                .isVoeRunning() ) {

            _mediaEngine.startVoeSession();
       
        }

    }

    /**
     * Besides stopping, this deletes the audio session, whereas stop only stops the engine.
     */
    public void stopVoe() {
        if (_mediaEngine.isVoeRunning() == true) {

            _mediaEngine.stopVoeSession();
            _mediaEngine.deleteSession();
        }
    }

    /**
     * isVieRunning is checked now, but the start is posted and runs later on the Handler's looper.
     * A second call made before it runs also passes the check, so the posted start checks again,
     * and does nothing once Destory has run.
     */
    public void startVie() {
        if (!_mediaEngine
                .isVieRunning() ) {
            _mHandler.post(new Runnable() {
                public void run() {
                    if (_mediaEngine == null || _mediaEngine.isVieRunning()) {
                        return;
                    }
                    _mediaEngine.startVieSession();
                    setViews();

                }
            });
        }

    }

    /**
     * Runs on the Handler's looper: the views are detached, then the video session is stopped and
     * deleted, unless Destory has run in the meantime.
     */
    public void stopVie() {
        if (_mediaEngine.isVieRunning() == true ) {
            _mHandler.post(new Runnable() {
                public void run() {

                    if (_mediaEngine == null) {
                        return;
                    }
                    clearViews();
                    _mediaEngine.stopVieSession();
                    _mediaEngine.deleteVideoSession();
                }
            });

        }
    }

    public static String[] resolutionsAsString() {
        return MediaEngine.resolutionsAsString();
    }

    /**
     * Returns the shared static array itself, so changes a caller makes to it are seen by every
     * later caller.
     */
    public static String[] GetSurpportCodec() {
        return _audioCodecs;
    }
    
    public static String[] GetSurpportVideoCodec() {
        return _videoCodecs;
    }
    
    public void UploadTrace(String strServer, int port, String fileName) {
        _mediaEngine.UploadFile(strServer, port, fileName);
    }
}
