/*
 * Turns three broadcast actions into engine notifications: headset connection state, headset audio
 * state and SCO audio state. For each action, a connected or disconnected state is logged and
 * passed to notifyBluetoothDeviceEvent as true or false. Connecting, disconnecting, error and
 * unrecognised states are only logged. Any other action is ignored, and so is every intent once
 * the engine has been collected, so the receiver only sees the actions it was registered for.
 */
package io.galtalio.voiceengine;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import java.lang.ref.SoftReference;

public class BluetoothHeadsetBroadcastReceiver extends BroadcastReceiver {

    /**
     * A soft reference does not keep the engine reachable. After the engine is reclaimed, get()
     * returns null and onReceive logs a warning and drops each intent.
     */
    private SoftReference<AgoraAudio> mEngine;

    public BluetoothHeadsetBroadcastReceiver(AgoraAudio engine) {
        mEngine = new SoftReference<AgoraAudio>(engine);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AgoraAudio engine = mEngine.get();
        if (engine == null) {
            Log.w("AGORA_SDK", "audio engine is not ready");
            return;
        }
         if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            // This intent is sent when the connection state of a profile changed
            int sta = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
            // If the intent has no device extra, device is null, and the log text and the
            // notification both carry null.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
            // If the intent has no EXTRA_STATE, the default STATE_DISCONNECTED is used, so such an
            // intent is reported to the engine as a disconnect.
            switch (sta) {
            case BluetoothProfile.STATE_CONNECTED:
                engine.logInfo("Bluetooth device " + device + " connected");
                engine.notifyBluetoothDeviceEvent(true, device);
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                engine.logInfo("Bluetooth device " + device + " disconnected");
                engine.notifyBluetoothDeviceEvent(false, device);
                break;
            case BluetoothProfile.STATE_CONNECTING:
                engine.logInfo("Bluetooth device " + device + " connecting");
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                engine.logInfo("Bluetooth device " + device + " disconnecting");
                break;
            default:
                engine.logInfo("Bluetooth device " + device + " unknown event, state=" + sta);
            }
        } else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
            // This intent is sent when the audio state of a profile changed
            int sta = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // As above, a missing state extra falls back to STATE_AUDIO_DISCONNECTED and is
            // reported as notifyBluetoothDeviceEvent(false, device).
            switch (sta) {
            case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                engine.logInfo("Bluetooth audio device " + device + " connected");
                engine.notifyBluetoothDeviceEvent(true, device);
                break;
            case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                engine.logInfo("Bluetooth audio device " + device + " disconnected");
                engine.notifyBluetoothDeviceEvent(false, device);
                break;
            case BluetoothHeadset.STATE_AUDIO_CONNECTING:
                engine.logInfo("Bluetooth audio device " + device + " connecting");
                break;
            default:
                engine.logInfo("Bluetooth audio device " + device + " unknown event, state=" + sta);
            }
        } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
            // A missing EXTRA_SCO_AUDIO_STATE defaults to disconnected, so it produces a false
            // notification.
            int sta = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED); 
            switch(sta) {
            case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                engine.logInfo("Bluetooth SCO device connected");
                // The SCO intent is not read for a device, so the engine gets null in place of the
                // BluetoothDevice for both SCO connect and disconnect.
                engine.notifyBluetoothDeviceEvent(true, null);   
                break;
            case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                engine.logInfo("Bluetooth SCO device disconnected");    
                engine.notifyBluetoothDeviceEvent(false, null);
                break;
            case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                engine.logInfo("Bluetooth SCO device connecting");
                break;
            case AudioManager.SCO_AUDIO_STATE_ERROR:
                engine.logInfo("Bluetooth SCO device error");   
                break;
            default:
                engine.logInfo("Bluetooth SCO device unknown event, state=" + sta);
            }
        }
    }
}
