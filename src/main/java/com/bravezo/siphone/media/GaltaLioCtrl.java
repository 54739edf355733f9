/*
 * Wraps a voice engine behind one shared controller, obtained through getInstance. The order of
 * calls matters: setActivity supplies the Context and AudioManager, and only then can
 * createAudioSDKInstance build the engine or audio focus be requested. Engine messages tagged with
 * MediaMessage ids reach mHandler through mHandlerMgr, and mHandler turns their string payloads
 * into typed IAgoraEvent callbacks on _cbEvent. joinChannel, leaveChannel and mute pass through to
 * the engine only once it exists, and leaveChannel also gives up audio focus.
 */
package com.bravezo.siphone.media;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.bravezo.siphone.core.SipCoreUtils;

import io.galtalio.voiceengine.AgoraAudio;

public class GaltaLioCtrl {
	private static GaltaLioCtrl instance = null;

	private AgoraAudio mNative = null;
	private MediaHandlerMgr mHandlerMgr = null;
	private Context mContext = null;

	private AudioManager mAm = null;


	/**
	 * The AudioManager is fetched only on the first call. Later calls replace the context but keep
	 * that first AudioManager.
	 */
	public void setActivity(Context activity){
		mContext = activity;
		
		if(mAm == null) mAm = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	public Context getActivity(){
		return mContext;
	}	
	
	
	public GaltaLioCtrl(){
		mHandlerMgr = new MediaHandlerMgr();
	}
	
	/**
	 * Returns false if setActivity has not run yet. It asks for lasting focus on the voice-call
	 * stream, and any result other than granted or failed throws IllegalAccessError.
	 */
	public boolean requestAudioFocus(){
		if(mAm==null)return false;
		
		int ret = mAm.requestAudioFocus(afChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
		if (ret == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
			return false;
		else if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			return true;
		else
			throw new java.lang.IllegalAccessError("Trespass");
	}

	
	public void abandonAudioFocus(){
		if(mAm==null)return;
		
		mAm.abandonAudioFocus(afChangeListener);
	}
	/**
	 * Only a permanent loss makes the listener give up focus, and transient losses are ignored.
	 * mAm is set whenever this runs, because focus can be requested only after mAm exists.
	 */
	AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				mAm.abandonAudioFocus(this);
			}
		}
	};
	
	/**
	 * The single receiver for every translated engine event. While it is null, each handler method
	 * drops its event.
	 */
	private IAgoraEvent _cbEvent = null;
	public void SetCtrlEventEntrance(IAgoraEvent ae){
		_cbEvent = ae;
	}
	/**
	 * Lazy and not synchronized. The constructor is public, so callers can still make other
	 * instances.
	 */
	public static GaltaLioCtrl getInstance() {
		if (instance==null){
			instance = new GaltaLioCtrl();
		}
		return instance;
	}

	/**
	 * The engine and its monitors are set up once per instance, while mNative is null. The
	 * handler is registered on every call.
	 */
	public synchronized void createAudioSDKInstance(boolean useOpenslesRecordingDevice) {
		if (mNative == null) {
			mNative = new AgoraAudio(mContext, mHandlerMgr);
				// Activate monitoring headset event
			mNative.monitorHeadsetEvent(true);

				// Activate monitoring connection event
			mNative.monitorConnectionEvent(true);

			mNative.monitorBluetoothHeadsetEvent(true);

				// Enable high performance wifi mode
			mNative.enableHighPerfWifiMode(true);				

		}
		// Without this registration, engine messages never reach _cbEvent. It is made again after
		// releaseAudioSDKInstance; a handler already added is not added twice.
		mHandlerMgr.add(mHandler);
	}

	/**
	 * Stops event delivery only. The engine object is kept, and createAudioSDKInstance resumes it.
	 */
	public void releaseAudioSDKInstance() {
		if (mNative != null) {			
			mHandlerMgr.remove(mHandler);			
		}
	}

	/**
	 * Does nothing until createAudioSDKInstance has built the engine, and it does not request
	 * audio focus itself.
	 */
	public void joinChannel(final String sKey,final String sChannelId,String sInfo,int nUid){
		if (mNative != null){
			mNative.joinChannel(sKey, sChannelId, sInfo, nUid);
		}
	}
	/**
	 * Focus is abandoned only when an engine exists, so calling this before creation leaves any
	 * held focus in place.
	 */
	public void leaveChannel(){
		if (mNative != null){
			mNative.leaveChannel();
			abandonAudioFocus();
		}
	}
	public void mute(boolean bMute){
		if (mNative != null){
			mNative.mute(bMute);
		}		
	}	
	private MediaHandler mHandler = new MediaHandler() {
		@MessageHandler(message = MediaMessage.onJoinRes)
		public void onJoinRes(){
		}
		@MessageHandler(message = MediaMessage.onWriteLog)
		public void onWriteLog(final String log) {
			if(_cbEvent != null){
				_cbEvent.OnLogEvent(log);
			}
		}
		@MessageHandler(message = MediaMessage.onError)
		public void onError(final String log) {
			if(_cbEvent != null){
				// The error payload carries the numeric code as text, and it is converted before
				// OnError is called.
				int nWParam = SipCoreUtils.StringToInt(log);
				_cbEvent.OnError(nWParam);
			}
			
		}
		
		@MessageHandler(message = MediaMessage.onLoadAudioEngineSuccess)
		public void onLoadAudioEngineSuccess(final String log) {
			SipCoreUtils.log(Log.INFO, "GaltaLioCtrl", "onLoadAudioEngineSuccess");
			if (_cbEvent != null){
				_cbEvent.OnLoadEngineSuccess();
			}
		}
		@MessageHandler(message = MediaMessage.onJoinSuccess)
		public void onJoinSuccess(final String log) {
			SipCoreUtils.log(Log.INFO, "GaltaLioCtrl", "onJoinSuccess");
			if (_cbEvent != null){
				// The payload is pipe-separated. For example, "12|345|67" gives channelId 12, uid
				// 345 and elapsed 67, and any missing field arrives as -1.
				StringParam oParam = new StringParam(log);
				_cbEvent.OnJoinSuccess(oParam.GetIndexInt(0), oParam.GetIndexInt(1), oParam.GetIndexInt(2));
			}
		}

		@MessageHandler(message = MediaMessage.onLeaveChannel)
		public void onLeaveChannel(final String log) {
			SipCoreUtils.log(Log.INFO, "GaltaLioCtrl", "onLeaveChannel");
			if (_cbEvent != null){
				// For example, "100|200" gives tx 100 and rx 200.
				StringParam oParam = new StringParam(log);
				_cbEvent.onLeaveChannel(oParam.GetIndexInt(0), oParam.GetIndexInt(1));			
			}			
		}
	
	
	};


	/**
	 * Both constructors pass their separator to String.split as a regex. That is why the
	 * one-argument form escapes the pipe.
	 */
	public class StringParam{
		String[] _arr = null;
		public StringParam(String strContent,String strFlag){
				_arr = null;
				_arr = strContent.split(strFlag);
		}
		public StringParam(String strContent){
			_arr = null;
			_arr = strContent.split("\\|");
		}
		public int GetIndexInt(int index){
			//参数个数不一致
			String sReturn = GetIndexStr(index);
			// Returns -1 when GetIndexStr finds no such field. For example, index 2 on "5|6" gives
			// -1.
			if(sReturn == ""){
				return -1;
			}
			return SipCoreUtils.StringToInt(sReturn);
		}
		public String GetIndexStr(int index){
			if( _arr == null) return "";
			
			if(index <0 || index >= _arr.length){
				return "";
			}else{
				return _arr[index];
			}
		}			
	}
	public interface IAgoraEvent{
		void OnLoadEngineSuccess();
		void OnJoinSuccess(int channelId,int uid,int elapsed);
		void onLeaveChannel(int tx,int rx);
		void OnError(int wparam);
		void OnLogEvent(String log);
		void OnAudioQuality(int uid,int quality,short delay,short lost,short rxQuality,short txQuality);
		void onNetworkQuality(int quality);
	}	
}
