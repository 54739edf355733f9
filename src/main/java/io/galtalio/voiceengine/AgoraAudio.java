/*
 * Wraps a native voice engine for Android apps. It loads two native libraries and sends every
 * engine request through one shared background handler thread. The constructor sets up monitors
 * for wired headsets, Bluetooth headsets and connectivity, plus a signal-strength listener, and
 * then posts the engine's init. Session calls (joinChannel, connectAudioServers, startEchoTest)
 * take a snapshot of the network, register the receivers and post the native request; leaveChannel
 * and stopEchoTest reverse this. Native code calls back into onEvent with an event id and
 * marshalled bytes. These bytes are unmarshalled, passed to IAudioEventHandler and folded into
 * session stats kept under this object's monitor. Audio output follows a fixed priority: Bluetooth
 * first, then a wired headset, then the route the app chose.
 */
package io.galtalio.voiceengine;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Every instance shares the one static native thread, so requests from all instances run one at a
 * time in the order they were posted.
 */
public final class AgoraAudio
{
    // log entry category
    public static class Log {
        /**
         * These levels are the first argument to nativeLog; each is a distinct power of two.
         */
        public static final int Info = 1;
        public static final int Warning = 2;
        public static final int Error = 4;
        public static final int Assert = 8;
        public static final int Debug = 2048;
        public static final int Timer = 512;
    }

    /**
     * Unlike most public methods, the four log helpers call native code at once on the caller's
     * thread instead of posting to the native thread.
     */
    public void logDebug(String msg) {
        nativeLog(Log.Debug, msg);
    }

    public void logInfo(String msg) {
        nativeLog(Log.Info, msg);
    }

    public void logWarning(String msg) {
        nativeLog(Log.Warning, msg);
    }

    public void logError(String msg) {
        nativeLog(Log.Error, msg);
    }

    // audio output routing
    public static class AudioOutputRouting {
        /**
         * Default also acts as the "no wired headset" value of mHeadsetRouting and is never sent
         * to the engine itself; the Default case sends the stored mAudioOutputRouting instead.
         */
        public static final int Default = -1;
        public static final int Headset = 0;
        public static final int Earpiece = 1;
        public static final int HeadsetOnly = 2;
        public static final int Speakerphone = 3;
        public static final int Loudspeaker = 4;
        /**
         * The engine is told Headset (0) for this route; the value 5 only selects the SCO path in
         * doSetAudioOutputRouting.
         */
        public static final int HeadsetBluetooth = 5;
    }

    // mobile types
    public static class MobileType {
        /**
         * Unknown (-1) matches the initial mMobileType and means "try every cell type" in
         * getSignalStrength.
         */
        public static final int Unknown = -1;
        public static final int Gsm = 0;
        public static final int Cdma = 1;
        public static final int Wcdma = 2;
        public static final int Lte = 3;
    }

    // phone status listener
    private class AgoraPhoneStateListener extends PhoneStateListener {
        /**
         * Holds the latest value from onSignalStrengthsChanged. It stays null until the first
         * callback, and until then every getter returns 0.
         */
        private SignalStrength mSignalStrenth;

        /**
         * The three getters go through reflection so that a method the runtime SignalStrength
         * class lacks yields 0 instead of failing to link.
         */
        public int getRssi () {
            return invokeMethod("getDbm");
        }

        public int getLevel () {
            return invokeMethod("getLevel");
        }

        public int getAsuLevel () {
            return invokeMethod("getAsuLevel");
        }

        // reads a value from the last signal strength through reflection
        private int invokeMethod (String methodName) {
            // getDeclaredMethod only looks at the runtime class itself, not its superclasses. A
            // missing method, an access failure, or a result that will not unbox to int all end up
            // in the catch, so 0 is the shared "unknown" value.
            try {
                if (mSignalStrenth == null) {
                    return 0;
                }

                Method method = mSignalStrenth.getClass().getDeclaredMethod(methodName);
                if (method == null) {
                    return 0;
                }

                return (int) method.invoke(mSignalStrenth);
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            mSignalStrenth = signalStrength;
        }
    }

    /**
     * Receives every engine callback. onEvent returns early when it is null, but onLogEvent calls
     * it with no check, so a handler must be given.
     */
    private IAudioEventHandler mHandler = null;
    /**
     * Written by the update* methods and read by getVoipStats; every access is synchronized on
     * this instance.
     */
    private IAudioEventHandler.SessionStats mVoipStats = new IAudioEventHandler.SessionStats();
    /**
     * The one object returned to the app. getVoipStats overwrites it on each call, so a reference
     * the app keeps changes when stats are next read.
     */
    private IAudioEventHandler.SessionStats mVoipStatsForApp = new IAudioEventHandler.SessionStats();
    private HeadsetBroadcastReceiver mHeadsetBroadcastReceiver = null;
    private ConnectionChangeBroadcastReceiver mConnectionBroadcastReceiver = null;
    /**
     * The route the app chose for when no headset is present: Earpiece, Speakerphone or
     * Loudspeaker. It starts as Earpiece and is applied whenever neither headset flag is set.
     */
    private int mAudioOutputRouting = AudioOutputRouting.Earpiece;
    /**
     * Default means no wired headset; otherwise it holds Headset or HeadsetOnly and takes priority
     * over mAudioOutputRouting.
     */
    private int mHeadsetRouting = AudioOutputRouting.Default;
    /**
     * True while the Bluetooth route is active; it blocks both wired and app-chosen routes from
     * being applied.
     */
    private boolean mIsBluetoothHeadsetPluggedIn = false;
    /**
     * Created by enableHighPerfWifiMode but only acquired in doMonitorSystemEvent when the current
     * network is Wi-Fi.
     */
    private WifiManager.WifiLock mWifiLock = null;
    private AgoraPhoneStateListener mPhoneStateLinstner = new AgoraPhoneStateListener();
    /**
     * Caches the CellInfo type that last matched in getSignalStrength; -1 makes the next call try
     * every type in order.
     */
    private int mMobileType = -1;

    private Context mContext;

    /**
     * Built once by getDeviceId, then returned as is.
     */
    private String mDeviceId = null;
    /**
     * Set by the calls that start a session and cleared by leaveChannel; sendStats puts it into
     * the report URL, and a null value becomes the text "null".
     */
    private String mVendor = null;

    /**
     * sendStats appends the URL-encoded vendor, then "&", then the engine's report query as given.
     */
    private static final String STAT_URI = "https://report.example:8080/service/service_call.php?VENDOR=";

    static {
        // Both libraries load in this order when the class is first initialized, before any native
        // method can run.
        System.loadLibrary("HDACEngine");
        System.loadLibrary("audiojni");
    }

    public static String getSdkVersion()
    {
        return "0.8.4.16.1";
    }

    /**
     * The native thread has to exist before runInNativeThread is used, so it is created first.
     * nativeInit runs later on that thread, but any request the app posts after the constructor
     * returns is queued behind it and therefore runs after init.
     */
    public AgoraAudio(final Context context, IAudioEventHandler handler)
    {
        mHandler = handler;
        mContext = context;

        createNativeThread();

        // Starts the codec as an empty string so stats read before the engine reports call
        // parameters hold "" rather than null.
        mVoipStats.codec = "";

        // set up system event monitors
        monitorHeadsetEvent(true);
        monitorBluetoothHeadsetEvent(true);
        monitorConnectionEvent(true);

        // Any failure while registering the listener, such as a missing service or permission, is
        // ignored; the signal getters then keep returning 0.
        try {
            if (mPhoneStateLinstner != null) {
                TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(mPhoneStateLinstner, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } catch (Exception ex) {}

        // setup jni wrapper
        NativeReq req = new NativeReq(new Runnable() {
            @Override
            public void run() {
                // The storage directory may be null when external storage permission is missing.
                AgoraAudio.this.nativeInit(AgoraAudio.this.mContext, getDeviceId(), getAppStorageDir());
                logInfo("Agora voice engine initialized");
            }
        });

        runInNativeThread(req);
    }

    /**
     * Only creates or drops the receiver object; doMonitorSystemEvent registers it. Disabling
     * resets mHeadsetRouting to Default, so the wired headset no longer overrides the chosen
     * route.
     */
    public void monitorHeadsetEvent(boolean monitor) {
        if (monitor) {
            if (mHeadsetBroadcastReceiver == null) {
                mHeadsetBroadcastReceiver = new HeadsetBroadcastReceiver(this);
            }
        } else {
            mHeadsetBroadcastReceiver = null;
            mHeadsetRouting = AudioOutputRouting.Default;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void monitorBluetoothHeadsetEvent(boolean monitor) {
        // Without the BLUETOOTH permission both enabling and disabling return here, leaving all
        // Bluetooth fields as they were.
        int btPerm = mContext.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH);
        if (btPerm != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (!monitor) {
            cleanBluetoothHeadsetValues();
            return;
        }

        // bluetooth headset profile needs API level 11
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            logWarning("do not support bluetooth monitoring on this device " + Build.VERSION.SDK_INT);
            cleanBluetoothHeadsetValues();
            return;
        }

        // A second enable changes nothing; a disable in between is needed to rebuild the listener.
        if (mBluetoothHeadsetListener != null) {
            logWarning("bluetooth listener has already been setup");
            return;
        }

        // The proxy arrives asynchronously once doMonitorSystemEvent calls getProfileProxy. Until
        // then mBluetoothProfile is null and notifyBluetoothDeviceEvent returns false.
        mBluetoothHeadsetListener = new BluetoothProfile.ServiceListener() {
            public void onServiceConnected(int profile, BluetoothProfile headset) {
                if (profile == BluetoothProfile.HEADSET) {
                    logInfo("onServiceConnected " + profile + " " + headset);
                    mBluetoothProfile = (BluetoothHeadset) headset;
                }
            }

            public void onServiceDisconnected(int profile) {
                logInfo("onServiceDisconnected " + profile);
                mBluetoothProfile = null;
            }
        };

        // A non-null receiver is what tells doMonitorSystemEvent to request the profile proxy and
        // register for headset events.
        mBluetoothHeadsetBroadcastListener = new BluetoothHeadsetBroadcastReceiver(this);
    }

    /**
     * Unlike monitorHeadsetEvent, disabling here also unregisters. The IllegalArgumentException
     * that Context throws for a receiver that is not registered is ignored.
     */
    public void monitorConnectionEvent(boolean monitor) {
        if (monitor) {
            if (mConnectionBroadcastReceiver == null) {
                mConnectionBroadcastReceiver = new ConnectionChangeBroadcastReceiver(this);
            }
        } else {
            try {
                if (mConnectionBroadcastReceiver != null) {
                    mContext.unregisterReceiver(mConnectionBroadcastReceiver);
                }
            } catch (IllegalArgumentException ex) {}
            mConnectionBroadcastReceiver = null;
        }
    }

    /**
     * Enabling only creates the lock, which doMonitorSystemEvent acquires later. The method
     * returns false only when WAKE_LOCK is not granted, and in that case it also drops any
     * existing lock.
     */
    public boolean enableHighPerfWifiMode(boolean enable) {
        if (enable) {
            int wakeLock = mContext.checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK);
            if (wakeLock != PackageManager.PERMISSION_GRANTED) {
                mWifiLock = null;
                return false;
            }

            if (mWifiLock == null) {
                WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
                mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "agora.voip.lock");
            }
        } else {
            // Releases only a held lock, since releasing one that is not held would throw.
            if (mWifiLock != null && mWifiLock.isHeld()) {
                mWifiLock.release();
            }
            mWifiLock = null;
        }

        return true;
    }

    /**
     * Called from onEvent with the latest per-peer quality values; it overwrites the last ones
     * rather than averaging them.
     */
    public synchronized void updateRealtimeStats(int delay, int jitter, int lost) {
        mVoipStats.rtDelay = delay;
        mVoipStats.rtJitter = jitter;
        mVoipStats.rtLost = lost;
    }

    /**
     * Only clears fields and does not close the proxy or unregister the receiver;
     * doStopMonitorSystemEvent does that while the fields are still set.
     */
    private void cleanBluetoothHeadsetValues() {
        mBluetoothProfile = null;
        mBluetoothHeadsetBroadcastListener = null;
        mBluetoothHeadsetListener = null;
        mBtAdapter = null;
        mIsBluetoothHeadsetPluggedIn = false;
    }

    /**
     * Combines both directions and scales CPU usage down by 100. For example, tx 1000 and rx 500
     * bytes give totalBytes 1500, and cpuTotalUsage 1234 gives 12.34.
     */
    public synchronized void updateSessionStats(MediaNativeReq.PMediaResUpdateSessionStats stats) {
        mVoipStats.totalDuration = stats.totalDuration;
        mVoipStats.totalBytes = stats.totalTxBytes + stats.totalRxBytes;
        mVoipStats.KBitRate = stats.txKBitRate + stats.rxKBitRate;
        mVoipStats.networkQuality = stats.networkQuality;
        mVoipStats.avgDelay = stats.avgDelay;
        mVoipStats.avgLost = stats.avgLost;
        mVoipStats.cpuTotalUsage = (double)stats.cpuTotalUsage / 100;
        mVoipStats.cpuAppUsage = (double)stats.cpuAppUsage / 100;
    }

    public synchronized void updateCallParameters(MediaNativeReq.MediaCallParameters param) {
        mVoipStats.codec = param.codec;
    }

    public synchronized void updateCallSetupTime(int callSetupTime) {
        mVoipStats.callSetupTime = callSetupTime;
    }

    /**
     * Copies field by field under the monitor, so the returned object never mixes two updates.
     * Compare onEvent, which passes this same object to the handler.
     */
    public synchronized IAudioEventHandler.SessionStats getVoipStats() {
        mVoipStatsForApp.codec = mVoipStats.codec;
        mVoipStatsForApp.rtDelay = mVoipStats.rtDelay;
        mVoipStatsForApp.rtJitter = mVoipStats.rtJitter;
        mVoipStatsForApp.rtLost = mVoipStats.rtLost;

        mVoipStatsForApp.avgDelay = mVoipStats.avgDelay;
        mVoipStatsForApp.avgLost = mVoipStats.avgLost;

        mVoipStatsForApp.totalDuration = mVoipStats.totalDuration;
        mVoipStatsForApp.totalBytes = mVoipStats.totalBytes;
        mVoipStatsForApp.KBitRate = mVoipStats.KBitRate;

        mVoipStatsForApp.cpuAppUsage = mVoipStats.cpuAppUsage;
        mVoipStatsForApp.cpuTotalUsage = mVoipStats.cpuTotalUsage;
        mVoipStatsForApp.networkQuality = mVoipStats.networkQuality;

        mVoipStatsForApp.callSetupTime = mVoipStats.callSetupTime;

        return mVoipStatsForApp;
    }

    /**
     * Only network info is filled in; it is null when ACCESS_NETWORK_STATE is not granted.
     */
    private MediaNativeReq.MediaAppContext createAppContext() {
        MediaNativeReq.MediaAppContext ctx = new MediaNativeReq.MediaAppContext();
        ctx.networkInfo = doGetNetworkInfo();

        return ctx;
    }

    /**
     * Returns null without the network-state permission; otherwise Wi-Fi fields or cellular signal
     * fields are filled in depending on the network type.
     */
    private MediaNativeReq.MediaNetworkInfo doGetNetworkInfo() {
        if (!checkAccessNetworkState()) {
            return null;
        }

        MediaNativeReq.MediaNetworkInfo ni = new MediaNativeReq.MediaNetworkInfo();

        NetworkInfo networkInfo = Connectivity.getNetworkInfo(mContext);
        ni.networkType = Connectivity.getNetworkType(networkInfo);
        if (networkInfo != null) {
            ni.networkSubtype = networkInfo.getSubtype();
        }

        // network type 2 is Wi-Fi
        if (ni.networkType == 2) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // WifiManager can wrap the SSID in double quotes; every quote is removed, so
                // "\"home\"" becomes home.
                ni.ssid = wifiInfo.getSSID().replace("\"", "");
                ni.bssid = wifiInfo.getBSSID().replace("\"", "");

                ni.rssi = wifiInfo.getRssi();
                // Maps the RSSI onto five buckets, 0 to 4.
                ni.signalLevel = WifiManager.calculateSignalLevel(ni.rssi, 5);
            }
        } else {
            if (mPhoneStateLinstner != null) {
                // Values come from the last signal-strength callback and are 0 before the first
                // one arrives.
                ni.rssi = mPhoneStateLinstner.getRssi();
                ni.signalLevel = mPhoneStateLinstner.getLevel();
                ni.asu = mPhoneStateLinstner.getAsuLevel();
            } else {
                // The CellInfo path needs coarse location, so without it the cellular fields keep
                // their defaults.
                int coarseLoc = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                if (coarseLoc == PackageManager.PERMISSION_GRANTED) {
                    CellSignalStrength signalStrength = getSignalStrength();
                    if (signalStrength != null) {
                        ni.rssi = signalStrength.getDbm();
                        ni.signalLevel = signalStrength.getLevel();
                        ni.asu = signalStrength.getAsuLevel();
                    }
                }
            }
        }

        return ni;
    }

    /**
     * Reads only the first CellInfo. It tries GSM, CDMA, WCDMA and then LTE, where a wrong cast
     * throws ClassCastException and resets mMobileType. For example, with mMobileType -1 and an
     * LTE cell, the first three casts fail, LTE matches and mMobileType becomes Lte, so the next
     * call goes straight to LTE. If the cell later becomes GSM, that call skips GSM, fails the LTE
     * cast, returns null and resets to -1 so the call after tries all.
     */
    private CellSignalStrength getSignalStrength() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
        if (cellInfoList == null) {
            return  null;
        }

        CellInfo cellInfo = cellInfoList.get(0);
        if (cellInfo == null) {
            return null;
        }

        CellSignalStrength signalStrength = null;

        try {
            if (mMobileType == -1 || mMobileType == MobileType.Gsm) {
                CellSignalStrengthGsm stg = ((CellInfoGsm)cellInfo).getCellSignalStrength();
                if (stg != null) {
                    mMobileType = MobileType.Gsm;
                    return stg;
                }
            }
        } catch (Exception ex) {
            mMobileType = -1;
        }

        try {
            if (mMobileType == -1 || mMobileType == MobileType.Cdma) {
                CellSignalStrengthCdma stc = ((CellInfoCdma)cellInfo).getCellSignalStrength();
                if (stc != null) {
                    mMobileType = MobileType.Cdma;
                    return stc;
                }
            }
        } catch (Exception ex) {
            mMobileType = -1;
        }

        try {
            if (mMobileType == -1 || mMobileType == MobileType.Wcdma) {
                CellSignalStrengthWcdma stw = ((CellInfoWcdma)cellInfo).getCellSignalStrength();
                if (stw != null) {
                    mMobileType = MobileType.Wcdma;
                    return stw;
                }
            }
        } catch (Exception ex) {
            mMobileType = -1;
        }

        try {
            if (mMobileType == -1 || mMobileType == MobileType.Lte) {
                CellSignalStrengthLte stl = ((CellInfoLte)cellInfo).getCellSignalStrength();
                if (stl == null) {
                    // An LTE cell with no strength returns null without caching the type.
                    return null;
                }

                mMobileType = MobileType.Lte;
                return stl;
            }
        } catch (Exception ex) {
            mMobileType = -1;
            return null;
        }

        return signalStrength;
    }

    /**
     * Returns the package name under a fixed external path, or null without READ_EXTERNAL_STORAGE;
     * nativeInit receives whichever it is.
     */
    private String getAppStorageDir() {
        if (mContext != null) {
            int res = mContext.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (res == PackageManager.PERMISSION_GRANTED) {
                return "/sdcard/" + mContext.getApplicationInfo().packageName;
            }
            else {
                logDebug("read external storage is not granted");
            }
        }

        return null;
    }

    /**
     * Joins build fields with "/" and lower-cases the result. For example, maker "Maker", model
     * "M1", product "p1", device "d1", SDK 19 and os.version "3.4.0" give
     * "maker/m1/p1/d1/19/3.4.0". determineCallMode depends on this lower-case prefix.
     */
    public String getDeviceId()
    {
        if (mDeviceId != null) {
            return mDeviceId;
        }

        String deviceId = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.PRODUCT + "/" + Build.DEVICE + "/"
                + Build.VERSION.SDK_INT + "/" + System.getProperty("os.version");
        if (deviceId != null) {
            mDeviceId = deviceId.toLowerCase();
        }
        return mDeviceId;
    }

    /**
     * Gives 32 hex characters, with the hyphens of the standard form removed.
     */
    public String getRandomUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Registers whatever receivers the monitor* methods created. Each session start registers them
     * again, and only doStopMonitorSystemEvent removes them.
     */
    private void doMonitorSystemEvent(MediaNativeReq.MediaAppContext ctx) {
        // listen headset plug event
        if (mHeadsetBroadcastReceiver != null) {
            mContext.registerReceiver(mHeadsetBroadcastReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
        }

        // listen connection event
        if (mConnectionBroadcastReceiver != null) {
            mContext.registerReceiver(mConnectionBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        if (mBluetoothHeadsetBroadcastListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth has no default adapter
            if (mBtAdapter != null) {
                mBtAdapter.getProfileProxy(mContext, mBluetoothHeadsetListener, BluetoothProfile.HEADSET);
            }

            // One receiver handles headset connection, headset audio and SCO audio state changes.
            IntentFilter bt = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            bt.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
            bt.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

            mContext.registerReceiver(mBluetoothHeadsetBroadcastListener, bt);
        }

        // high performance mode for Wi-Fi
        if (ctx.networkInfo == null || ctx.networkInfo.networkType != 2) {
            return;
        }

        int accessWifiState = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
        if (accessWifiState != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The lock exists only if enableHighPerfWifiMode(true) succeeded earlier.
        if (mWifiLock != null) {
            mWifiLock.acquire();
            logInfo("hp connection mode detected");
        }
    }

    /**
     * The network snapshot and receiver registration happen on the caller's thread. The join runs
     * later on the native thread, where the snapshot is marshalled to bytes.
     */
    public void joinChannel(final String vendorKey, final String channelName, final String optionalInfo, final int optionalUid)
    {
        mVendor = vendorKey;

        final MediaNativeReq.MediaAppContext ctx = createAppContext();
        doMonitorSystemEvent(ctx);

        NativeReq req  = new NativeReq(new Runnable() {
            @Override
            public void run() {
                AgoraAudio.this.nativeJoinChannel(ctx.marshall(), vendorKey, channelName, optionalInfo, optionalUid);
            }
        });

        runInNativeThread(req);
    }

    /**
     * Follows the joinChannel sequence, but passes server addresses instead of a channel.
     */
    public void connectAudioServers(final String vendorKey, final String servers) {
        mVendor = vendorKey;

        final MediaNativeReq.MediaAppContext ctx = createAppContext();
        doMonitorSystemEvent(ctx);

        NativeReq req  = new NativeReq(new Runnable() {
            @Override
            public void run() {
                AgoraAudio.this.nativeConnectAudioServers(ctx.marshall(), vendorKey, servers);
            }
        });

        runInNativeThread(req);
    }

    /**
     * Each unregister has its own try, so one receiver that is not registered does not stop the
     * rest from being removed. The receiver fields are kept, so the next doMonitorSystemEvent
     * registers them again.
     */
    private void doStopMonitorSystemEvent() {
        try {
            mHeadsetRouting = AudioOutputRouting.Default;
            if (mHeadsetBroadcastReceiver != null) {
                mContext.unregisterReceiver(mHeadsetBroadcastReceiver);
            }
        } catch (IllegalArgumentException ex) {}

        try {
            // Clears the Bluetooth flag directly and does not re-route; setupAudioOutput on the
            // next engine load chooses the route again.
            mIsBluetoothHeadsetPluggedIn = false;
            if (mBluetoothHeadsetBroadcastListener != null) {
                if (mBtAdapter != null) {
                    // The proxy is closed before its receiver is unregistered.
                    mBtAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothProfile);
                }

                mContext.unregisterReceiver(mBluetoothHeadsetBroadcastListener);
            }
        } catch (IllegalArgumentException ex) {}

        try {
            if (mConnectionBroadcastReceiver != null) {
                mContext.unregisterReceiver(mConnectionBroadcastReceiver);
            }
        } catch (IllegalArgumentException ex) {}

        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
            logInfo("hp connection mode ended");
        }
    }

    /**
     * Monitoring stops on the caller's thread before the leave is posted. mVendor is cleared right
     * after posting, so stats sent for events that follow will carry "null".
     */
    public void leaveChannel()
    {
        doStopMonitorSystemEvent();

        NativeReq req  = new NativeReq(new Runnable() {
            @Override
            public void run() {
                AgoraAudio.this.nativeLeave();
            }
        });

        runInNativeThread(req);

        mVendor = null;
    }

    /**
     * Sets up the same context and monitoring as joinChannel before posting the echo test.
     */
    public void startEchoTest(final String vendorKey) {
        mVendor = vendorKey;

        final MediaNativeReq.MediaAppContext ctx = createAppContext();
        doMonitorSystemEvent(ctx);

        NativeReq req  = new NativeReq(new Runnable() {
            @Override
            public void run() {
                AgoraAudio.this.nativeStartEchoTest(ctx.marshall(), vendorKey);
            }
        });

        runInNativeThread(req);
    }

    public void stopEchoTest() {
        doStopMonitorSystemEvent();

        NativeReq req  = new NativeReq(new Runnable() {
            @Override
            public void run() {
                AgoraAudio.this.nativeStopEchoTest();
            }
        });

        runInNativeThread(req);
    }

    /**
     * Unlike joinChannel, this builds no app context and registers no system monitors; it only
     * records the vendor.
     */
    public void enableNetworkTest(final String vendorKey) {
        mVendor = vendorKey;

        NativeReq req  = new NativeReq(new Runnable() {
            @Override
            public void run() {
                AgoraAudio.this.nativeEnableNetworkTest(vendorKey);
            }
        });

        runInNativeThread(req);
    }

    public void disableNetworkTest() {
        NativeReq req  = new NativeReq(new Runnable() {
            @Override
            public void run() {
                AgoraAudio.this.nativeDisableNetworkTest();
            }
        });

        runInNativeThread(req);
    }

    /**
     * Sends a parameter JSON through setParameters, so the change takes effect later on the native
     * thread.
     */
    public void mute(boolean on) {
        if (on) {
            setParameters("{\"mediaSdk\":{\"mute\":true}}");
        } else {
            setParameters("{\"mediaSdk\":{\"mute\":false}}");
        }
    }

    /**
     * Merges into the current profile (merge true) rather than replacing it.
     */
    public void enableLogCallback() {
        setProfile("{\"mediaSdk\":{\"logCallback\":true}}", true);
    }

    /**
     * Sends no JSON itself; the route only reaches the engine if no headset overrides it.
     */
    public void setSpeaker(boolean speakerOn) {
        if (speakerOn) {
            setAudioOutputRouting(AudioOutputRouting.Speakerphone);
        } else {
            setAudioOutputRouting(AudioOutputRouting.Earpiece);
        }
    }

    /**
     * Keeps the priority Bluetooth > wired headset > chosen route, so a request may only be
     * stored. Example: with a wired headset in, setSpeaker(true) stores Speakerphone and returns;
     * a later setAudioOutputRouting(Default) clears the headset and applies Speakerphone (3).
     * Values outside the listed constants change nothing.
     */
    public void setAudioOutputRouting(int route) {
        logInfo(String.format("setAudioOutputRouting to %d headset %s bt %s",
                route,
                mHeadsetRouting != AudioOutputRouting.Default ? "ON" : "OFF",
                mIsBluetoothHeadsetPluggedIn ? "ON" : "OFF"));

        switch (route) {
            // Clears both headset states, including Bluetooth, and re-applies the stored app
            // route.
            case AudioOutputRouting.Default:
                mHeadsetRouting = AudioOutputRouting.Default;
                mIsBluetoothHeadsetPluggedIn = false;

                doSetAudioOutputRouting(mAudioOutputRouting);
                setParameters(String.format("{\"audioEngine\":{\"audioOutputRouting\":%d}}", mAudioOutputRouting));
                break;

            case AudioOutputRouting.Headset:
            case AudioOutputRouting.HeadsetOnly:
                // The wired route is stored even while Bluetooth is active, so
                // notifyBluetoothDeviceEvent can restore it on disconnect.
                mHeadsetRouting = route;

                if (mIsBluetoothHeadsetPluggedIn) {
                    return;
                }

                doSetAudioOutputRouting(mHeadsetRouting);
                setParameters(String.format("{\"audioEngine\":{\"audioOutputRouting\":%d}}", mHeadsetRouting));
                break;

            case AudioOutputRouting.Loudspeaker:
            case AudioOutputRouting.Speakerphone:
            case AudioOutputRouting.Earpiece:
                // Always stored, so the choice survives headset plug and unplug.
                mAudioOutputRouting = route;

                if (mIsBluetoothHeadsetPluggedIn || mHeadsetRouting != AudioOutputRouting.Default) {
                    return;
                }

                doSetAudioOutputRouting(mAudioOutputRouting);
                setParameters(String.format("{\"audioEngine\":{\"audioOutputRouting\":%d}}", mAudioOutputRouting));
                break;

            case AudioOutputRouting.HeadsetBluetooth:
                mIsBluetoothHeadsetPluggedIn = true;

                doSetAudioOutputRouting(route);
                // The system is routed over SCO, while the engine is told Headset.
                setParameters(String.format("{\"audioEngine\":{\"audioOutputRouting\":%d}}", AudioOutputRouting.Headset));
                break;
        }
    }

    /**
     * For Bluetooth it turns the speakerphone off, mutes the voice-call stream and starts SCO if
     * it is off. Any other route stops SCO, unmutes the voice-call stream and turns the
     * speakerphone on only for Speakerphone (3); Loudspeaker (4) leaves it off at this level.
     */
    private void doSetAudioOutputRouting(int route) {
        AudioManager audioManager = getAudioManager();

        if (route == AudioOutputRouting.HeadsetBluetooth) {
            logInfo("BLUETOOTH " + audioManager.isBluetoothScoOn());
            audioManager.setSpeakerphoneOn(false);
            audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, true);
            if (!audioManager.isBluetoothScoOn()) {
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
            }
        } else {
            if (audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }

            audioManager.setSpeakerphoneOn(route == AudioOutputRouting.Speakerphone ? true : false);
            audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
        }
    }

    /**
     * While Bluetooth is active a wired event is only remembered, to be applied when Bluetooth
     * disconnects.
     */
    public void notifyHeadsetEvent(int route) {
        if (mIsBluetoothHeadsetPluggedIn) {
            mHeadsetRouting = route;
            return;
        }

        setAudioOutputRouting(route);
    }

    /**
     * Returns true when it changed the route and false when there is no profile proxy or no
     * connected device. On disconnect it falls back to the stored wired route, and when that is
     * Default the app's chosen route applies.
     */
    public boolean notifyBluetoothDeviceEvent(boolean connected, BluetoothDevice device) {
        if (!connected) {
            mIsBluetoothHeadsetPluggedIn = false;
            setAudioOutputRouting(mHeadsetRouting);
            return true;
        }

        if (mBluetoothProfile == null) {
            mIsBluetoothHeadsetPluggedIn = false;
            return false;
        }

        if (device == null) {
            List<BluetoothDevice> devices = mBluetoothProfile.getConnectedDevices();
            if (devices == null || devices.size() == 0) {
                 mIsBluetoothHeadsetPluggedIn = false;
                 return false;
            }

            // The first connected device is used only for logging; routing is the same whichever
            // device is picked.
            device = devices.get(0);
        }

        logInfo("setAudioOutputRouting to Bluetooth " + device + " " + mBluetoothProfile.isAudioConnected(device));

        setAudioOutputRouting(AudioOutputRouting.HeadsetBluetooth);
        return true;
    }

    /**
     * Only device ids beginning with the given prefix, other than the one excluded sub-prefix, use
     * MODE_NORMAL; all other devices use MODE_IN_COMMUNICATION.
     */
    private int determineCallMode() {
        String deviceId = getDeviceId();

        // xiaomi 201x devices, except 20148, use the normal mode
        if (deviceId.startsWith("xiaomi/201") && !deviceId.startsWith("xiaomi/20148")) {
            logInfo("call mode: NORMAL");
            return AudioManager.MODE_NORMAL;
        } else {
            logInfo("call mode: COMMUNICATION");
            return AudioManager.MODE_IN_COMMUNICATION;
        }
    }

    /**
     * Runs when the engine has loaded. The call mode is set first; then a connected Bluetooth
     * headset wins, then the wired headset, then the app's route.
     */
    private void setupAudioOutput() {
        int callMode = determineCallMode();

        getAudioManager().setMode(callMode);

        // prefer a connected bluetooth headset
        if (notifyBluetoothDeviceEvent(true, null)) {
            return;
        }

        // setup audio output for non bluetooth device
        if (mHeadsetRouting == AudioOutputRouting.Default) {
            setAudioOutputRouting(mAudioOutputRouting);
        } else {
            setAudioOutputRouting(mHeadsetRouting);
        }
    }

    /**
     * A negative interval is clamped to 0; smoothFactor is passed unchecked. For example, (-5, 3)
     * sends {"audioEngine":{"enableVolumeReport":0, "volumeSmoothFactor":3}}.
     */
    public void enableSpeakersReport(int interval, int smoothFactor) {
        if (interval < 0) {
            interval = 0;
        }

        setParameters(String.format("{\"audioEngine\":{\"enableVolumeReport\":%d, \"volumeSmoothFactor\":%d}}", interval, smoothFactor));
    }

    public void startRecapPlay() {
        setParameters("{\"audioEngine\":{\"startRecapPlay\":true}}");
    }

    /**
     * A negative interval is clamped to 0, as in enableSpeakersReport.
     */
    public void enableRecap(int interval) {
        if (interval < 0) {
            interval = 0;
        }

        setParameters(String.format("{\"audioEngine\":{\"enableRecapFunction\":%d}}", interval));
    }

    public void startRecording(final String filePath) {
        // escape the path for use inside a JSON string
        String escapedPath = filePath == null ? null : filePath.replace("\\", "\\\\").replace("\"", "\\\"");
        // A null path is formatted as the text null inside the quotes; a path a"b is sent as a\"b.
        setParameters(String.format("{\"audioEngine\":{\"callRecordingFile\":\"%s\"}}", escapedPath));
    }

    public void stopRecording() {
        setParameters("{\"audioEngine\":{\"stopCallRecording\":true}}");
    }

    /**
     * Runs on the native thread; merge is passed to the engine unchanged.
     */
    public void setProfile(final String profile, final boolean merge) {
        NativeReq req = new NativeReq(new Runnable() {
            @Override
            public void run() {
                AgoraAudio.this.nativeSetProfile(profile, merge);
            }
        });

        runInNativeThread(req);
    }

    /**
     * Callbacks run on the native thread, not on the caller's, so UI work must be handed back.
     */
    public static interface IGetStringCB {
        void OnComplete(String values);
    }

    public static interface IGetIntCB {
        void OnComplete(int value);
    }

    /**
     * The profile is read when the request reaches the front of the native queue, so it reflects
     * earlier setProfile calls.
     */
    public void getProfile(final IGetStringCB cb) {
        NativeReq req = new NativeReq(new Runnable() {
            @Override
            public void run() {
                cb.OnComplete(AgoraAudio.this.nativeGetProfile());
            }
        });

        runInNativeThread(req);
    }

    /**
     * Used by every parameter-setting helper, so all their JSON is applied in call order.
     */
    public void setParameters(final String parameters) {
        NativeReq req = new NativeReq(new Runnable() {
            @Override
            public void run() {
                AgoraAudio.this.nativeSetParameters(parameters);
            }
        });

        runInNativeThread(req);
    }

    /**
     * As with getProfile, cb runs on the native thread after earlier queued requests.
     */
    public void getParameters(final String parameters, final IGetStringCB cb) {
        NativeReq req = new NativeReq(new Runnable() {
            @Override
            public void run() {
                cb.OnComplete(AgoraAudio.this.nativeGetParameters(parameters));
            }
        });

        runInNativeThread(req);
    }

    private void asyncRun(final Runnable r) {
        if (mNativeThread != null) {
        }
    }

    //////////////////////////////////////////////////////////////////
    // RUN IN NATIVE THREAD
    //////////////////////////////////////////////////////////////////

    static private boolean mXiaomiSdk = false;

    static private HandlerThread mNativeThread = null;
    /**
     * A double-checked lock on this reference makes sure that concurrent constructors start
     * exactly one thread.
     */
    static private AtomicReference<Handler> mNativeThreadHandler = new AtomicReference<Handler>();

    /**
     * Called by the constructor; later calls find the handler already set and do nothing.
     */
    static private void createNativeThread() {
        if(mNativeThreadHandler.get() == null) {
            synchronized (mNativeThreadHandler) {
                if(mNativeThreadHandler.get() == null) {
                    mNativeThread = new HandlerThread("media native");
                    mNativeThread.start();
                    Handler handler = new Handler(mNativeThread.getLooper());
                    mNativeThreadHandler.set(handler);
                }
            }
        }
    }

    /**
     * Catches every Throwable so one failing task cannot end the looper and block all later
     * requests; the failure is dropped without a trace.
     */
    private static class NativeReq implements Runnable {

        private Runnable mTask;

        public NativeReq(Runnable r) {
            mTask = r;
        }

        @Override
        public void run() {
            try {
                if (mTask != null) {
                    mTask.run();
                }
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Needs createNativeThread to have run, otherwise get() is null. Tasks run one at a time in
     * posting order; callers pass an already wrapped NativeReq, which is harmless.
     */
    private static void runInNativeThread(final Runnable r) {
        mNativeThreadHandler.get().post(new NativeReq(r));
    }

    /**
     * The engine is destroyed only after every request posted earlier has run.
     */
    private void destroyInstance() {
        NativeReq req = new NativeReq(new Runnable() {
            @Override
            public void run() {
                AgoraAudio.this.destroy();
            }
        });

        runInNativeThread(req);
    }

    //////////////////////////////////////////////////////////////////
    // CALLBACKS FROM NATIVE
    //////////////////////////////////////////////////////////////////

    private void onLogEvent(int level, String message)
    {
        // Forwards to the handler with no null check, so mHandler must be set whenever native
        // logging is enabled.
        mHandler.onLogEvent(level, message);
    }

    private void onEvent(int eventId, byte [] evt, String report)
    {
        // Every case below calls mHandler, so a null handler drops all events.
        if (mHandler == null) {
            return;
        }

        switch (eventId)
        {
            case AgoraEvent.EvtType.EVT_NATIVE_LOG:
                // The payload is the log text as raw bytes.
                sendLogEvent(evt);
                break;

            case AgoraEvent.EvtType.EVT_LOAD_AUDIO_ENGINE_ERROR:
            case AgoraEvent.EvtType.EVT_START_CALL_ERROR:
                mHandler.onError(eventId);
                break;

            case AgoraEvent.EvtType.EVT_LOAD_AUDIO_ENGINE_SUCCESS:
            {
                // Routing is set up before the app is told the engine loaded, so audio already
                // plays through the right output.
                setupAudioOutput();

                MediaNativeReq.MediaCallParameters mcp = new MediaNativeReq.MediaCallParameters();
                mcp.unmarshall(evt);
                updateCallParameters(mcp);

                mHandler.onLoadAudioEngineSuccess();
                break;
            }

            case AgoraEvent.EvtType.EVT_AUDIO_QUALITY:
            {
                MediaNativeReq.PMediaResAudioQuality aq =
                    new MediaNativeReq.PMediaResAudioQuality();

                aq.unmarshall(evt);

                // When this flag is set, delays of 130 or more are reduced by 130; for example 200
                // is reported as 70, while 100 stays 100.
                if (mXiaomiSdk && aq.delay >= 130) {
                    aq.delay -= 130;
                }

                mHandler.onAudioQuality(aq.peer_uid, aq.quality, aq.delay, aq.jitter, aq.lost, aq.lost2);
                updateRealtimeStats(aq.delay, aq.jitter, aq.lost);
                break;
            }

            case AgoraEvent.EvtType.EVT_JOIN_CREATE_CHANNEL_TIMEOUT:
            case AgoraEvent.EvtType.EVT_JOIN_CREATE_CHANNEL_FAILED:
                mHandler.onError(eventId);
                break;

            case AgoraEvent.EvtType.EVT_JOIN_GET_AUDIO_ADDR_SUCCESS:
            {
                MediaNativeReq.MediaResSetupTime mrst = new MediaNativeReq.MediaResSetupTime();
                mrst.unmarshall(evt);

                mHandler.onLogEvent(0, "Create channel success, elapsed " + mrst.elapsed + " ms");
                // Only some join and failure events send the native report; sendStats skips a null
                // report.
                sendStats(report);
                break;
            }

            case AgoraEvent.EvtType.EVT_JOIN_GET_AUDIO_ADDR_TIMEOUT:
                mHandler.onError(eventId);
                sendStats(report);
                break;

            case AgoraEvent.EvtType.EVT_JOIN_GET_AUDIO_ADDR_FAILED:
            case AgoraEvent.EvtType.EVT_JOIN_GET_AUDIO_ADDR_ZERO_ADDR:
                mHandler.onError(eventId);
                sendStats(report);
                break;

            case AgoraEvent.EvtType.EVT_JOIN_CONNECT_MEDIA_TIMEOUT:
            case AgoraEvent.EvtType.EVT_JOIN_CONNECT_MEDIA_FAILED:
                mHandler.onError(eventId);
                break;

            case AgoraEvent.EvtType.EVT_JOIN_LOGIN_MEDIA_SUCCESS:
            {
                MediaNativeReq.PMediaResJoinMedia pmjm = new MediaNativeReq.PMediaResJoinMedia();
                pmjm.unmarshall(evt);

                mHandler.onJoinSuccess(pmjm.sid, pmjm.uid, pmjm.elapsed);
                sendStats(report);
                break;
            }

            case AgoraEvent.EvtType.EVT_JOIN_LOGIN_MEDIA_TIMEOUT_ONE:
                mHandler.onError(eventId);
                break;

            case AgoraEvent.EvtType.EVT_JOIN_LOGIN_MEDIA_TIMEOUT_ALL:
                mHandler.onError(eventId);
                sendStats(report);
                break;

            case AgoraEvent.EvtType.EVT_JOIN_LOGIN_MEDIA_FAILED:
                mHandler.onError(eventId);
                sendStats(report);
                break;

            case AgoraEvent.EvtType.EVT_JOIN_LOGIN_REGET_AUDIO_ADDR:
                mHandler.onError(eventId);
                break;

            case AgoraEvent.EvtType.EVT_LEAVE_CHANNEL:
            {
                // Returns the audio mode to normal, undoing setupAudioOutput.
                getAudioManager().setMode(AudioManager.MODE_NORMAL);

                MediaNativeReq.PMediaResUpdateSessionStats sessionStats =
                    new MediaNativeReq.PMediaResUpdateSessionStats();
                sessionStats.unmarshall(evt);
                updateSessionStats(sessionStats);

                // The handler receives the shared stats object, which later reads overwrite.
                mHandler.onLeaveChannel(getVoipStats());
                break;
            }

            case AgoraEvent.EvtType.EVT_NETWORK_QUALITY:
            {
                MediaNativeReq.PMediaResNetworkQuality nq =
                    new MediaNativeReq.PMediaResNetworkQuality();
                nq.unmarshall(evt);
                mHandler.onNetworkQuality(nq.quality);
                break;
            }

            case AgoraEvent.EvtType.EVT_USER_OFFLINE:
            {
                MediaNativeReq.PMediaResUserOffline userOfflineData =
                    new MediaNativeReq.PMediaResUserOffline();
                userOfflineData.unmarshall(evt);
                mHandler.onUserOffline(userOfflineData.uid);
                break;
            }

            case AgoraEvent.EvtType.EVT_SESSION_STATS_CALLBACK:
            {
                MediaNativeReq.PMediaResUpdateSessionStats sessionStats =
                    new MediaNativeReq.PMediaResUpdateSessionStats();
                sessionStats.unmarshall(evt);
                updateSessionStats(sessionStats);

                mHandler.onUpdateSessionStats(getVoipStats());
                // Network quality from session stats is also forwarded through the dedicated
                // callback.
                mHandler.onNetworkQuality(sessionStats.networkQuality);
                break;
            }

            case AgoraEvent.EvtType.EVT_UPLOAD_LOG:
                sendLog(evt);
                break;

            case AgoraEvent.EvtType.EVT_PEER_CONNECTED:
            {
                MediaNativeReq.MediaResSetupTime mrst =
                    new MediaNativeReq.MediaResSetupTime();
                mrst.unmarshall(evt);
                updateCallSetupTime(mrst.elapsed);

                mHandler.onPeerConnected(mrst.elapsed);
                break;
            }

            case AgoraEvent.EvtType.EVT_RECAP_STAT:
                mHandler.onRecapStat(evt);
                break;

            case AgoraEvent.EvtType.EVT_SPEAKERS_REPORT:
                onSpeakersReport(evt);
                break;

            default:
                break;
        }
    }

    /**
     * Copies each entry into the handler's SpeakerInfo type. An empty or missing list gives a null
     * array, but the mix volume is still reported.
     */
    private void onSpeakersReport(byte[] evt) {
        if (evt == null) {
            return;
        }

        MediaNativeReq.PMediaResSpeakersReport report = new MediaNativeReq.PMediaResSpeakersReport();
        report.unmarshall(evt);

        if (report.speakers != null && report.speakers.length > 0) {
            IAudioEventHandler.SpeakerInfo[] speakers = new IAudioEventHandler.SpeakerInfo[report.speakers.length];

            for (int i = 0; i < report.speakers.length; i++) {
                speakers[i] = new IAudioEventHandler.SpeakerInfo();
                speakers[i].uid = report.speakers[i].uid;
                speakers[i].volume = report.speakers[i].volume;
            }

            mHandler.onSpeakersReport(speakers, report.mixVolume);
        } else {
            mHandler.onSpeakersReport(null, report.mixVolume);
        }
    }

    private void sendLogEvent(byte[] evt) {
        try {
            // ISO-8859-1 maps each byte to one char, so no byte sequence is rejected.
            String msg = new String(evt,"ISO-8859-1");
            mHandler.onLogEvent(0, msg);
        } catch (UnsupportedEncodingException e) {
        }
    }

    private void sendStats(String report) {
        if (report == null) {
            return;
        }

        try {
            // The vendor is URL-encoded, for example "ab c" becomes "ab+c", while the report is
            // appended as is and must already be a query string.
            String url = STAT_URI + URLEncoder.encode(String.valueOf(mVendor), "UTF-8") + "&" + report;
            HttpUtil.sendStatsRequest(url);
        } catch (UnsupportedEncodingException e) {
        }
    }

    private void sendLog(byte[] logFile) {
    }

    private AudioManager getAudioManager() {
        AudioManager audioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return audioMgr;
    }

    //////////////////////////////////////////////////////////////////
    // CALLBACK FROM PHONE LOGIC
    //////////////////////////////////////////////////////////////////

    private boolean checkAccessNetworkState() {
        // Network information is read only when this permission is granted.
        int res = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns -1 without ACCESS_NETWORK_STATE; otherwise the type comes from Connectivity.
     */
    public int getNetworkType() {
        if (checkAccessNetworkState()) {
            return Connectivity.getNetworkType(mContext);
        }

        return -1;
    }

    /**
     * Returns marshalled network info, or null without the network-state permission.
     */
    public byte[] getNetworkInfo() {
        MediaNativeReq.MediaNetworkInfo ni = doGetNetworkInfo();
        if (ni != null) {
            return ni.marshall();
        }

        return null;
    }

    /**
     * Only forwards the type to the engine on the native thread; it does not change routing or
     * locks.
     */
    public void notifyNetworkChange(final int networkType) {
        NativeReq req = new NativeReq(new Runnable() {
            @Override
            public void run() {
                AgoraAudio.this.nativeNotifyNetworkChange(networkType);
            }
        });

        runInNativeThread(req);
    }

    /**
     * Returns the first non-loopback IPv4 address on an interface not named usb*, or 0 if none is
     * found or anything throws.
     */
    public int getLocalHost() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().startsWith("usb")) {
                    continue;
                }

                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (isIPv4) {
                            byte[] aAddr = addr.getAddress();
                            if (aAddr == null || aAddr.length < 4) {
                                continue;
                            }

                            // pack the address bytes in little-endian order
                            int ip = (aAddr[0] & 0xff) | ((aAddr[1] & 0xff) << 8) | ((aAddr[2] & 0xff) << 16) | ((aAddr[3] & 0xff) << 24);
                            return ip;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
        }

        return 0;
    }

    //////////////////////////////////////////////////////////////////
    // PRIVATE MEMBERS
    //////////////////////////////////////////////////////////////////

    private BluetoothAdapter mBtAdapter;
    /**
     * A non-null value means Bluetooth monitoring is enabled; doMonitorSystemEvent and
     * doStopMonitorSystemEvent both check it.
     */
    private BluetoothHeadsetBroadcastReceiver mBluetoothHeadsetBroadcastListener;
    /**
     * Set and cleared by the service listener as the profile proxy connects and disconnects.
     */
    private BluetoothHeadset mBluetoothProfile;
    private BluetoothProfile.ServiceListener mBluetoothHeadsetListener = null;

    /**
     * All native calls below except nativeLog are made from tasks on the native thread.
     */
    native private void nativeInit(Object context, String dev, String appData);
    native private void destroy();
    native private byte[] sendRequest(int rcode, byte[] evt);
    native private void nativeSetProfile(String profile, boolean merge);
    native private String nativeGetProfile();
    native private void nativeSetParameters(String parameters);
    native private String nativeGetParameters(String parameters);
    native private void nativeJoinChannel(byte[] ctx, String vendorKey, String channelName, String optionalInfo, int optionalUid);
    native private void nativeConnectAudioServers(byte[] ctx, String vendorKey, String audioServerAddresses);
    native private void nativeLeave();
    native private void nativeStartEchoTest(byte[] ctx, String vendorKey);
    native private void nativeStopEchoTest();
    native private void nativeEnableNetworkTest(String vendorKey);
    native private void nativeDisableNetworkTest();
    native private void nativeNotifyNetworkChange(int networkType);
    native private void nativeLog(int level, String message);
}
