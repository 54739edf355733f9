/*
 * On every broadcast it receives, whatever the action, asks Connectivity for the current network
 * type and passes that value to the engine's notifyNetworkChange.
 */
package io.galtalio.voiceengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeBroadcastReceiver extends BroadcastReceiver {

    private AgoraAudio mEngine;

    public ConnectionChangeBroadcastReceiver(AgoraAudio engine) {
        mEngine = engine;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mEngine.notifyNetworkChange(Connectivity.getNetworkType(context));
    }
}
