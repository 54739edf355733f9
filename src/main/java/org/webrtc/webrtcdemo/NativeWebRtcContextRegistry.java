package org.webrtc.webrtcdemo;

import android.content.Context;
import android.util.Log;

// This class registers a context with the native WebRTC code.
public class NativeWebRtcContextRegistry {
  static {
	  // Runs once at class initialization, before register or unRegister can be called.
	  System.loadLibrary("webrtcdemo-jni");
	  Log.e("NativeWebRtcContextRegistry", "load webrtcdemo-jni");
  }

  public native void register(Context context);
  public native void unRegister();
}
