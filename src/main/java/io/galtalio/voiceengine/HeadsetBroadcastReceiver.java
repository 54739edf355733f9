/*
 * Listens for the headset plug broadcast and tells the engine which audio output route to use.
 */
package io.galtalio.voiceengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadsetBroadcastReceiver extends BroadcastReceiver {

    /**
     * The engine that receives routing changes, kept for the receiver's lifetime.
     */
    private AgoraAudio mEngine;

    public HeadsetBroadcastReceiver(AgoraAudio engine) {
        mEngine = engine;
    }

    /**
     * A plugged headset ("state" 1) routes the audio to it; unplugged goes back to the default route.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }

        // A missing state extra reads as 0 and is treated as unplugged.
        if (intent.getIntExtra("state", 0) == 1) {
            mEngine.notifyHeadsetEvent(AgoraAudio.AudioOutputRouting.Headset);
        } else {
            mEngine.notifyHeadsetEvent(AgoraAudio.AudioOutputRouting.Default);
        }
    }
}
