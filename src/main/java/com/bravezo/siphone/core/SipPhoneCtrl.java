/*
 * Wraps the SIP core center as a single controller that apps use for configuration, registration
 * and calls. Most setters only write to the core's config object, while a few also push the value
 * to the running core. The constructor installs one listener on the core center; it caches the
 * latest registration and call state and forwards each event to the app's IEvent. The cached
 * states gate the call actions, so requests made in the wrong state return false without reaching
 * the core. Initial either initializes the core directly or starts the background service and a
 * polling thread, which later initializes and registers on the thread that called Initial.
 */
package com.bravezo.siphone.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.StrictMode;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SipPhoneCtrl {

	/**
	 * Created lazily by Instance and reused on every later call.
	 */
	private static SipPhoneCtrl _instance;
	/**
	 * Assigned once in the constructor; every getter, setter and action below delegates to it.
	 */
	private SipCoreCenter oCenter  = null;

	/**
	 * Last registration state reported by the core; only UnRegister reads it.
	 */
	private SipCoreEvent.RegistrationState _mUAState = SipCoreEvent.RegistrationState.RegistrationNone;
	/**
	 * Last call state reported by the core; DoCall, Answer, Disconnect, SendDtmf and the audio,
	 * video and speaker methods check it before acting.
	 */
	private SipCoreEvent.CallState _mCallStatus      = SipCoreEvent.CallState.Idle;

	/**
	 * Expiry stamp in yyyyMMddHHmmss form, compared with the current time by IsVersionValidate.
	 */
	private String _strEndData = "20161201000000";
	/**
	 * While false, Initial skips the expiry check entirely.
	 */
	private boolean _bTestVersion = false;

	public String GetServer() {
		return oCenter.GetSipConfig().getServer();
	}
	public void SetServer(String strValue){
		oCenter.GetSipConfig().setServer(strValue);
	}

	public String GetDomain() {
		return oCenter.GetSipConfig().getDomain();
	}
	public void SetDomain(String strValue) {
		oCenter.GetSipConfig().setDomain(strValue);
	}

	public String GetNumber() {
		return oCenter.GetSipConfig().getNumber();
	}
	public void SetNumber(String strValue) {
		oCenter.GetSipConfig().setNumber(strValue);
	}
	
	public String GetPassWord() {
		return oCenter.GetSipConfig().getPassWord();
	}
	public void SetPassWord(String strValue) {
		oCenter.GetSipConfig().setPassWord(strValue);
	}

	public String GetServiceKey() {
		return oCenter.GetSipConfig().getServiceKey();
	}
	public void SetServiceKey(String strValue) {
		oCenter.GetSipConfig().setServiceKey(strValue);
	}

	public String GetAuthName() {
		return oCenter.GetSipConfig().getAuthName();
	}
	public void SetAuthName(String strValue) {
		oCenter.GetSipConfig().setAuthName(strValue);
	}
	
	public int GetAuthType() {
		return oCenter.GetSipConfig().getAuthType();
	}
	public void SetAuthType(int nValue) {
		oCenter.GetSipConfig().setAuthType(nValue);
	}	

	public int GetServerPort() {
		return oCenter.GetSipConfig().getServerPort();
	}
	public void SetServerPort(int nValue) {
		oCenter.GetSipConfig().setServerPort(nValue);
	}	
	
	public int GetSipHeartBeatInterval(){
		return oCenter.GetSipConfig().GetSipHeartBeatInterval();
	}
	public void SetSipHeartBeatInterval(int nValue){
		oCenter.GetSipConfig().SetSipHeartBeatInterval(nValue);
		// Besides storing the value in config, it is also handed to the core center; SetTraceFlag
		// and SetSurpportCodecs do the same, while the other setters only change config.
		oCenter.SetHeartBeatInterval(nValue);
	}
	
	public int GetSipHeartBeatType(){
		return oCenter.GetSipConfig().GetSipHeartBeatType();
	}
	public void SetSipHeartBeatType(int nValue) {
		oCenter.GetSipConfig().SetSipHeartBeatType(nValue);
	}	
	
	public SipCoreConfig.MediaType GetMeidaType(){
		return oCenter.GetSipConfig().getMeidaType();
	}
	public void SetMeidaType(SipCoreConfig.MediaType mValue){
		oCenter.GetSipConfig().setMeidaType(mValue);
	}
	
	public int GetTraceFlag(){
		return oCenter.GetSipConfig().getTraceFlag();
	}
	public void SetTraceFlag(int nValue){
		oCenter.GetSipConfig().setTraceFlag(nValue);
		oCenter.SetTraceFlag(nValue);
	}
	
	public int GetFileFlag(){
		return oCenter.GetSipConfig().getFileFlag();
	}
	public void SetFileFlag(int nValue){
		oCenter.GetSipConfig().setFileFlag(nValue);
	}
	
	public boolean GetSipService() {
		return oCenter.GetSipConfig().getSipService();
	}
	public void SetSipService(boolean bValue) {
		oCenter.GetSipConfig().setSipService(bValue);
	}
	
	public boolean GetWakeUpApp() {
		return oCenter.GetSipConfig().getWakeUpApp();
	}
	public void SetWakeUpApp(boolean bValue) {
		oCenter.GetSipConfig().setWakeUpApp(bValue);
	}
	
	public String GetSurpportCodecs(){
		return oCenter.GetSipConfig().getSurpportCodecs();
	}
	public void SetSurpportCodecs(String strValue){
		oCenter.GetSipConfig().setSurpportCodecs(strValue);
		oCenter.SetSurpportCodecs(strValue);
	}
	
	public int GetDefaultCodec(){
		return oCenter.GetSipConfig().getDefaultCodec();
	}
	public void SetDefaultCodec(int nValue){
		oCenter.GetSipConfig().setDefaultCodec(nValue);
	}
	
	public int GetDefaultVCodec(){
		return oCenter.GetSipConfig().getDefaultVCodec();
	}
	public void SetDefaultVCodec(int nValue){
		oCenter.GetSipConfig().setDefaultVCodec(nValue);
	}
	
	public String[] GetAllCodecs(){
		return oCenter.GetSipConfig().getAllSurpportCodecs();
	}
	
	public boolean GetSurpportVedio(){
		return oCenter.GetSipConfig().getSurpportVedio();
	}
	public void SetSurpportVedio(boolean bValue) {
		oCenter.GetSipConfig().setSurpportVedio(bValue);
	}

	/**
	 * 单子模式
	 * @return SipPhoneCtrl
     */
	public static final SipPhoneCtrl Instance() {
		// The first call runs the constructor, which also hooks the event listener and sets the
		// StrictMode policy on the calling thread.
		if (_instance == null) {
			_instance = new SipPhoneCtrl();
		}
		return _instance;
	}
	
	/** 获取呼叫信息 */
	public SipCoreCall GetSipCall(){
		return oCenter.GetSipCallInfo();
	}
	
	public String GetVersion(){
		return "1.0.0.1.20180516";
	}

	/**
	 * 初始化
	 * @param context Context
     * @return boolean
     */
	public boolean Initial(Context context){
		// When the expiry check fails, a dialog is shown and false is returned before the config
		// is touched, so the context must be able to show a dialog.
		if(_bTestVersion && !IsVersionValidate()){
			SipCoreUtils.log(android.util.Log.INFO,"sipcore-android","Your version have expired!!!");
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("您的版本是测试版本，并且已经过期，请联系厂家！");
			builder.setTitle("警告");
			builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			return false;
		}

		// Config is loaded from the context first, because the service flag read next comes from
		// it.
		oCenter.GetSipConfig().SetConfig(context);
		if(oCenter.GetSipConfig().getSipService()){
			// With no service instance yet, true is returned at once even though the core is not
			// initialized; initialization and registration happen later in OnServiceComplete. The
			// handler binds to this thread's looper, so this path needs a looper thread.
			if(SipCoreService.getInstance() == null) {
				_mHandler = new Handler();
				context.startService(new Intent(Intent.ACTION_MAIN).setClass(context, SipCoreService.class));
				_mThread = new ServiceStartThread();
				_mThread.start();
			}else{
				// A running service means the core is initialized with the context stored in
				// config, not the one passed in.
				return oCenter.Initial(oCenter.GetSipConfig().getContext());
			}
		}else{
			// Without the service, the core is initialized directly and its result returned.
			return oCenter.Initial(context);
		}

		return true;
	}
	
	public boolean UnInitial(){
		boolean bResult = false;
		// Returns false without doing anything unless the core reports the server as ready.
		if(oCenter.IsServerReady())
		{
			bResult = oCenter.UnInitial();
		}
		return bResult;
	}
	
	public boolean Register(){
		return oCenter.Register();
	}
	
	public boolean DoCall(String strNum,String extraHeader){
		// A new call is allowed only with no active call: Idle, CallEnd, CallReleased or Error.
		// For example, while Connected it logs the state and returns false.
		if(_mCallStatus != SipCoreEvent.CallState.CallReleased && _mCallStatus != SipCoreEvent.CallState.Idle && _mCallStatus != SipCoreEvent.CallState.CallEnd 
				&& _mCallStatus != SipCoreEvent.CallState.Error){
			SipCoreUtils.log(android.util.Log.INFO, "sipcore-android", String.format("######## SipPhoneCtrl::DoCall(%s,%s)", strNum,_mCallStatus.toString()));
			return false;
		}
		return oCenter.DoCall(strNum,extraHeader);
	}
	
	public boolean Answer(){
		// Answering is accepted for IncomingReceived and also for OutgoingRinging.
		if(_mCallStatus != SipCoreEvent.CallState.IncomingReceived && _mCallStatus != SipCoreEvent.CallState.OutgoingRinging){
			SipCoreUtils.log(android.util.Log.INFO, "sipcore-android", String.format("######## SipPhoneCtrl::Answer(%s)", _mCallStatus.toString()));
			return false;
		}
		return oCenter.PickupCall();
	}
	
	public boolean UnRegister()
	{
		// Only while registered or registering; any other state logs and returns false.
		if(_mUAState != SipCoreEvent.RegistrationState.RegistrationOk && _mUAState != SipCoreEvent.RegistrationState.RegistrationProgress){
			SipCoreUtils.log(android.util.Log.INFO, "sipcore-android", String.format("######## SipPhoneCtrl::UnRegister(%s)", _mUAState.toString()));
			return false;
		}

		return oCenter.UnRegister();
	}
	
	public boolean Disconnect(){
		// Hang-up is accepted in any ringing, outgoing setup or connected state.
		if(_mCallStatus != SipCoreEvent.CallState.IncomingReceived && _mCallStatus != SipCoreEvent.CallState.OutgoingRinging 
				&& _mCallStatus != SipCoreEvent.CallState.OutgoingProgress && _mCallStatus != SipCoreEvent.CallState.OutgoingInit 
				&& _mCallStatus != SipCoreEvent.CallState.Connected && _mCallStatus != SipCoreEvent.CallState.StreamsRunning){
			SipCoreUtils.log(android.util.Log.INFO, "sipcore-android", String.format("######## SipPhoneCtrl::Disconnect(%s)", _mCallStatus.toString()));
			return false;
		}
		return oCenter.TerminateCall();
	}
	
	public boolean SendDtmf(int tapKey) {
		// Requires Connected or StreamsRunning, the same gate used by SetAudioPlay, SetVedioPlay
		// and SetSpeakMode.
		if(_mCallStatus != SipCoreEvent.CallState.Connected && _mCallStatus != SipCoreEvent.CallState.StreamsRunning){
			SipCoreUtils.log(android.util.Log.INFO, "sipcore-android", String.format("######## SipPhoneCtrl::SendDtmf(%s)", _mCallStatus.toString()));
			return false;
		}
		return oCenter.SendDtmf(tapKey);
	}
	
	public boolean SetAudioPlay(boolean bSend,boolean bRecv) {
		if(_mCallStatus != SipCoreEvent.CallState.Connected && _mCallStatus != SipCoreEvent.CallState.StreamsRunning){
			SipCoreUtils.log(android.util.Log.INFO, "sipcore-android", String.format("######## SipPhoneCtrl::SetAudioPlay(%s)", _mCallStatus.toString()));
			return false;
		}
		return oCenter.SetAudioPlay(bSend,bRecv);
	}
	
	public boolean SetVedioPlay(boolean bSend,boolean bRecv) {
		if(_mCallStatus != SipCoreEvent.CallState.Connected && _mCallStatus != SipCoreEvent.CallState.StreamsRunning){
			SipCoreUtils.log(android.util.Log.INFO, "sipcore-android", String.format("######## SipPhoneCtrl::SetVedioPlay(%s)", _mCallStatus.toString()));
			return false;
		}
		return oCenter.SetVedioPlay(bSend,bRecv);
	}
	
	public void SetVedioView(LinearLayout localView,LinearLayout remoteView){
		// There is no call-state check here, so the views can be stored before a call; UpdateVie
		// then asks the core to use them.
		oCenter.GetSipConfig().setVideoLocalSurface(localView);
		oCenter.GetSipConfig().setVideoRemoteSurface(remoteView);
		oCenter.UpdateVie();
	}

	public boolean SetSpeakMode() {
		if(_mCallStatus != SipCoreEvent.CallState.Connected && _mCallStatus != SipCoreEvent.CallState.StreamsRunning){
			SipCoreUtils.log(android.util.Log.INFO, "sipcore-android", String.format("######## SipPhoneCtrl::SetSpeakMode(%s)", _mCallStatus.toString()));
			return false;
		}
		return oCenter.SetSpeakMode();
	}
	
	public int UploadLog(String strServer,int port,Context context){
		// Returns -1 when the file flag is 0; otherwise returns whatever UploadFile2 returns.
		if(GetFileFlag() == 0)
			return -1;
		
		return SipCoreUtils.getInstance().UploadFile2(strServer,port,context);
	}

	/**
	 * Created in Initial so the service-ready work can be posted back to that thread.
	 */
	private Handler  _mHandler;
	/**
	 * Set while the polling thread runs; the thread clears it itself.
	 */
	private ServiceStartThread _mThread;
	public SipPhoneCtrl() {
		oCenter = SipCoreCenter.instance();

		oCenter.SetEventEntrance(new SipCoreEvent() {
			@Override
			public void onRegistrationStateChanged(RegistrationState state, String message) {
				// Repeated registration states are dropped, so a second RegistrationFailed in a
				// row is not forwarded.
				if(_mUAState == state)
					return;

				SipCoreUtils.log(android.util.Log.INFO,"SipPhoneCtrl", String.format("onRegistrationStateChanged(%s)\n",state.toString()));

				// The app callback runs before _mUAState is updated, so UnRegister called from
				// inside it still sees the previous state.
				if(_callBackEvent != null){
					_callBackEvent.onRegistrationStateChanged(state,message);
				}

				_mUAState = state;
				if(state == RegistrationState.RegistrationNone ||
						state == RegistrationState.RegistrationFailed ||
						state == RegistrationState.RegistrationCleared ||
						state == RegistrationState.RegistrationProgress ||
						state == RegistrationState.RegistrationOk){
				}
			}
			
			@Override
			public void onCallStateChanged(SipCoreCall call, CallState state, String message) {
				// Call states are not deduplicated. The callback runs before _mCallStatus is
				// updated, so gated methods called from inside it check the previous state.
				if(_callBackEvent != null){
					_callBackEvent.onCallStateChanged(call,state,message);
				}

				_mCallStatus = state;
				SipCoreUtils.log(android.util.Log.INFO, "sipcore-android", String.format("onCallStateChanged(%s)\n", state.toString()));

				if(state == CallState.IncomingReceived){
				}else if(state == CallState.OutgoingRinging){
				}else if(state == CallState.CallEnd ||
						state == CallState.Error ||
						state == CallState.CallReleased){
				}else if(state == CallState.Connected){
				}else if(state == CallState.StreamsRunning){
				}
			}

			@Override
			public void onMessage(int code, String des) {
				// Messages are only passed through and change no cached state.
				if(_callBackEvent != null){
					_callBackEvent.onMessage(code,des);
				}
			}
		});

		// Permits all operations on the thread that constructs the controller, so network or disk
		// work there raises no StrictMode penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}
	
	private boolean IsVersionValidate(){
		// The current time uses the same pattern as the expiry stamp so both parse alike in
		// GetTimerInterval.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String strCurrentTime = formatter.format(curDate);
		long nTimer = GetTimerInterval(strCurrentTime,_strEndData);
		// Valid only while strictly before the stamp: one second before gives 1 and true, while
		// exactly at the stamp gives 0 and false.
		if(nTimer > 0 ){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the seconds from strBgn to strEnd, negative when the end is earlier. A parse failure
	 * yields 0, which IsVersionValidate treats as expired.
	 */
	private long GetTimerInterval(String strBgn, String strEnd)
	{
		long nReturn = 0;
		try
		{
			SimpleDateFormat sDate = new SimpleDateFormat("yyyyMMddHHmmss");
			Date dateBgn = sDate.parse(strBgn);
			Date dateEnd = sDate.parse(strEnd);
			
			long diff = dateEnd.getTime() - dateBgn.getTime();
			
			// Integer division truncates toward zero, so 1500 ms becomes 1 and -500 ms becomes 0.
			nReturn = diff / 1000;
		}
		catch (Exception e)
		{
			nReturn = 0;
		}
		return nReturn;
	}

	/**
	 * Implemented by the app to receive the same three events the core sends, after the controller
	 * has filtered them.
	 */
	public interface IEvent{
		public void onRegistrationStateChanged(SipCoreEvent.RegistrationState state, String message);

		public void onCallStateChanged(SipCoreCall call,SipCoreEvent.CallState state,String info);
		public void onMessage(int code, String des);
	}

	/**
	 * Holds a single listener: RegisterEvent replaces it, and null stops forwarding. Events
	 * arriving before registration are not replayed but still update the cached states.
	 */
	private IEvent _callBackEvent = null;
	public void RegisterEvent(IEvent ie)
	{
		_callBackEvent = ie;
	}
	
	private class ServiceStartThread extends Thread
	{
		public void run()
		{
			// Polls every 30 ms with no timeout until the service instance exists.
			while(SipCoreService.getInstance() ==  null)
			{
				try
				{
					sleep(30);
				}
				catch (InterruptedException e)
				{
			        // An interrupt ends the thread with an exception, so OnServiceComplete is
			        // never posted.
			        throw new RuntimeException("waiting thread sleep() has been interrupted");
				}
			}

			// Posting moves core initialization back to the thread that called Initial.
			_mHandler.post(new Runnable(){
			public void run()
			{
				OnServiceComplete();
			}});
			// Cleared right after posting, possibly before OnServiceComplete has run.
			_mThread = null;
		}
	}

	private void OnServiceComplete()
	{
		// The service is checked again, then the core is initialized with the stored context and
		// registered; both results are ignored.
		if(SipCoreService.getInstance() != null){
			oCenter.Initial(oCenter.GetSipConfig().getContext());

			oCenter.Register();
		}
	}
}
