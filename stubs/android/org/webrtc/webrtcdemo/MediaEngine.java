/*
 * Stand-in for the WebRTC demo's MediaEngine (a native voice/video engine that cannot be had): a
 * plain engine that keeps every setting MediaCtrl sets and reads back, its sessions and running
 * states, and the views of a running video session. It sends no media. UploadFile hands on to the
 * project's EngineUtils upload.
 */
package org.webrtc.webrtcdemo;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Keeps only flags and views in place of a native engine. start() always marks the voice session
 * running, and starts video only after InitVie(). startVieSession() makes a new SurfaceView for
 * each direction that is enabled at that moment. stop() and dispose() clear both running flags and
 * drop the views.
 */
public class MediaEngine {
  private static final String[] AUDIO_CODECS = { "PCMU", "PCMA", "ILBC", "OPUS" };
  private static final String[] VIDEO_CODECS = { "VP8", "VP9", "H264" };
  private static final String[] RESOLUTIONS = { "176x144", "320x240", "352x288", "640x480", "1280x720" };

  private final Context context;
  private boolean vieInitialized;
  private boolean audioEnabled = true;
  private boolean agc, ns, ec, speaker, apmRecord, audioRtpDump, videoRtpDump, nack, trace, debuging;
  private boolean sendAudio = true, recvAudio = true, sendVideo = true, receiveVideo = true;
  private boolean inband, frontCamera = true;
  private int audioCodecIndex, audioPayload = -1, videoCodecIndex, videoPayload = -1, resolutionIndex;
  private int audioRxPort, audioTxPort, videoRxPort, videoTxPort, viewSelection;
  private String remoteIp = "";
  private boolean voeSession, vieSession, voeRunning, vieRunning;
  private int lastDtmf = -1, iFrames;
  private SurfaceView localView, remoteView;

  public MediaEngine(Context context) { this.context = context; }

  public void InitVie() { vieInitialized = true; }
  public void dispose() { stop(); vieInitialized = false; }

  public static String[] resolutionsAsString() { return RESOLUTIONS.clone(); }

  public void setAudio(boolean enable) { audioEnabled = enable; }
  public boolean audioEnabled() { return audioEnabled; }
  public void setAgc(boolean enable) { agc = enable; }
  public boolean agcEnabled() { return agc; }
  public void setNs(boolean enable) { ns = enable; }
  public boolean nsEnabled() { return ns; }
  public void setEc(boolean enable) { ec = enable; }
  public boolean aecmEnabled() { return ec; }
  public void setSpeaker(boolean enable) { speaker = enable; }
  public boolean speakerEnabled() { return speaker; }
  public void setDebuging(boolean enable) { debuging = apmRecord = enable; }
  public boolean apmRecord() { return apmRecord; }
  public void setIncomingVoeRtpDump(boolean enable) { audioRtpDump = enable; }
  public boolean audioRtpDump() { return audioRtpDump; }
  public void setIncomingVieRtpDump(boolean enable) { videoRtpDump = enable; }
  public boolean videoRtpDump() { return videoRtpDump; }
  public void setNack(boolean enable) { nack = enable; }
  public boolean nackEnabled() { return nack; }
  public void setTrace(boolean enable) { trace = enable; }

  public int getCodeIndexByName(String name) { return indexOf(AUDIO_CODECS, name); }
  public int getVideoCodeIndexByName(String name) { return indexOf(VIDEO_CODECS, name); }

  private static int indexOf(String[] names, String name) {
    for (int i = 0; i < names.length; i++) {
      if (names[i].equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  public void setAudioCodec(int index, int payload) { audioCodecIndex = index; audioPayload = payload; }
  public int audioCodecIndex() { return audioCodecIndex; }
  public void setVideoCodec(int index, int payload) { videoCodecIndex = index; videoPayload = payload; }

  public void setAudioRxPort(int port) { audioRxPort = port; }
  public int audioRxPort() { return audioRxPort; }
  public void setAudioTxPort(int port) { audioTxPort = port; }
  public int audioTxPort() { return audioTxPort; }
  public void setVideoRxPort(int port) { videoRxPort = port; }
  public int videoRxPort() { return videoRxPort; }
  public void setVideoTxPort(int port) { videoTxPort = port; }
  public int videoTxPort() { return videoTxPort; }
  public void setRemoteIp(String ip) { remoteIp = ip; }
  public String remoteIp() { return remoteIp; }

  public void setInband(boolean enable) { inband = enable; }
  public boolean getInband() { return inband; }
  public void setSendAudio(boolean enable) { sendAudio = enable; }
  public boolean getSendAudio() { return sendAudio; }
  public void setRecvAudio(boolean enable) { recvAudio = enable; }
  public boolean getRecvAudio() { return recvAudio; }
  public void setSendVideo(boolean enable) { sendVideo = enable; }
  public boolean sendVideo() { return sendVideo; }
  public void setReceiveVideo(boolean enable) { receiveVideo = enable; }
  public boolean receiveVideo() { return receiveVideo; }
  public void setResolutionIndex(int index) { resolutionIndex = index; }
  public void setViewSelection(int selection) { viewSelection = selection; }
  public int viewSelection() { return viewSelection; }

  /** DTMF goes out only in a running voice session: 0 sent, -1 not. */
  public int sendDtmf(int code) {
    if (!voeRunning) {
      return -1;
    }
    lastDtmf = code;
    return 0;
  }

  public void sendIFrame() { if (vieRunning) { iFrames++; } }

  public void createSession() { voeSession = true; }
  public void deleteSession() { voeSession = false; }
  public void createVideoSession() { vieSession = true; }
  public void deleteVideoSession() { vieSession = false; }

  public void startVoeSession() { voeSession = true; voeRunning = true; }
  public void stopVoeSession() { voeRunning = false; }
  public boolean isVoeRunning() { return voeRunning; }

  /** A video session shows the remote view when receiving and the local camera when sending. */
  public void startVieSession() {
    vieSession = true;
    vieRunning = true;
    remoteView = receiveVideo ? new SurfaceView(context) : null;
    localView = sendVideo ? new SurfaceView(context) : null;
  }

  public void stopVieSession() { vieRunning = false; remoteView = null; localView = null; }
  public boolean isVieRunning() { return vieRunning; }

  public boolean isRunning() { return voeRunning || vieRunning; }

  public void start() {
    startVoeSession();
    if (vieInitialized) {
      startVieSession();
    }
  }

  public void stop() {
    stopVoeSession();
    stopVieSession();
  }

  public SurfaceView getLocalSurfaceView() { return localView; }
  public SurfaceView getRemoteSurfaceView() { return remoteView; }
  public boolean frontCameraIsSet() { return frontCamera; }

  public void toggleCamera() {
    frontCamera = !frontCamera;
    if (localView != null) {
      localView = new SurfaceView(context);
    }
  }

  public void UploadFile(String server, int port, String fileName) {
    EngineUtils.getInstance().UploadFile2(server, port, context, fileName);
  }
}
