/*
 * Wraps the SipPhoneCtrl engine so an app can register a SIP account, place and answer calls, hang
 * up and send DTMF, and it turns the engine's registration and call-state callbacks into IEvent
 * calls. getInstance creates one shared object on first use, and its constructor hooks the engine
 * listener. SipRegister stores the server that DoCall later appends to the dialed number.
 * Registration state is cached in _mUAState and the current call in _mCall. Events reach the app
 * through the single IEvent set by SetEventEntrance and are skipped while it is null.
 */
package com.bravezo.cinvccbar;

import android.content.Context;

import com.bravezo.cinvccbar.acp.AcpPublic;
import com.bravezo.siphone.core.SipCoreCall;
import com.bravezo.siphone.core.SipCoreEvent;
import com.bravezo.siphone.core.SipPhoneCtrl;

public class CINSipUtils {
	private String TAG = "SipUtils";
	private static CINSipUtils instance;
	private SipPhoneCtrl _sipCtrl = null;
	private SipCoreCall _mCall=null;
	private SipCoreEvent.RegistrationState _mUAState=SipCoreEvent.RegistrationState.RegistrationNone;
	
	//voip事件接口
	public interface IEvent{
		void OnSipPhoneRegister();
		void OnSipPhoneUnRegiser();
		void OnCallOrigate(String strPhoneNumber);
		void OnCallRing(String strPhoneNumber);
		void OnCallConnected();
		void OnCallEnd();
		void OnError(int nErrCode,String strErrMsg);
	}	
	public CINSipUtils(){
		_sipCtrl = SipPhoneCtrl.Instance();
		_sipCtrl.RegisterEvent(new SipPhoneCtrl.IEvent(){

			@Override
			public void onRegistrationStateChanged(
					SipCoreEvent.RegistrationState state, String message) {
				// The state is cached before the branches, so SipRegister's guard sees the latest
				// state even when it is one not handled below.
				_mUAState = state;
				if(state==SipCoreEvent.RegistrationState.RegistrationNone||state==SipCoreEvent.RegistrationState.RegistrationFailed||state==SipCoreEvent.RegistrationState.RegistrationCleared)
				{
					// When registration ends or fails, the engine is also uninitialised, so the
					// next SipRegister repeats the whole set-up, including Initial.
					_sipCtrl.UnInitial();
					if(_CallBackEvent!=null)
						_CallBackEvent.OnSipPhoneUnRegiser();
				}
				else if(state==SipCoreEvent.RegistrationState.RegistrationOk){
					if(_CallBackEvent!=null)
						_CallBackEvent.OnSipPhoneRegister();
				}	
			}

			@Override
			public void onCallStateChanged(SipCoreCall call,
					SipCoreEvent.CallState state, String message) {
				if(state==SipCoreEvent.CallState.IncomingReceived)
				{
					// The call is stored before the null check, so a null call overwrites any
					// earlier reference.
					_mCall = call;
					if(_mCall==null)
						return;
					if(_CallBackEvent!=null)
						_CallBackEvent.OnCallRing(call.sNum);
					
				}
				else if(state==SipCoreEvent.CallState.OutgoingInit){
					_mCall = call;
					if(_mCall==null)
						return;
					if(_CallBackEvent!=null)
						_CallBackEvent.OnCallOrigate(call.sNum);
				}
				else if(state==SipCoreEvent.CallState.CallEnd||state==SipCoreEvent.CallState.Error||state==SipCoreEvent.CallState.CallReleased){
					if(_CallBackEvent!=null)
						_CallBackEvent.OnCallEnd();
					
				}			
				else if(state==SipCoreEvent.CallState.Connected){
					if(_CallBackEvent!=null)
						_CallBackEvent.OnCallConnected();
				}
			}

			@Override
			public void onMessage(int type, String message) {
			}
			
		});		
	}
	
	//注册SIP服务
	public boolean SipRegister(Context context,String strServer,int nServerPort,String strNumber,String strPassWord)
	{
		// Returns false without touching the engine only when already registered; any other cached
		// state, including a failure, allows a new attempt.
		if(_mUAState==SipCoreEvent.RegistrationState.RegistrationOk)
			return false;
		_sipServer = strServer;
		_sipCtrl.SetAuthName(strNumber);
		_sipCtrl.SetNumber(strNumber);
		_sipCtrl.SetPassWord(strPassWord);
		_sipCtrl.SetDomain(strServer);
		_sipCtrl.SetServer(strServer);
		_sipCtrl.SetTraceFlag(3);
		_sipCtrl.SetServerPort(nServerPort);
		_sipCtrl.SetAuthType(1);		
		_sipCtrl.Initial(context);
		AcpPublic.log(2, TAG, "SipRegister");
		return _sipCtrl.Register();
	}
	
	//解注册
	public boolean SipUnRegister()
	{
		AcpPublic.log(2, TAG, "SipUnRegister");
		return _sipCtrl.UnRegister();
	}

	//释放
	public boolean UnIntial()
	{
		AcpPublic.log(2, TAG, "UnIntial");
		return _sipCtrl.UnInitial();
	}

	public boolean DoCall(String strNum)
	{
		AcpPublic.log(2, TAG, String.format("DoCall:%s@%s",strNum,_sipServer));
		return _sipCtrl.DoCall(String.format("%s@%s",strNum,_sipServer),"");
	}
	
	public boolean Answer()
	{
		AcpPublic.log(2, TAG, "Answer");
		return _sipCtrl.Answer();
	}
	
	public boolean Disconnect()
	{
		AcpPublic.log(2, TAG, "Disconnect");
		return _sipCtrl.Disconnect();
	}

	
	public boolean SendDtmf(int nTapKey){
		AcpPublic.log(2, TAG, "SendDtmf");
		return _sipCtrl.SendDtmf(nTapKey);
	}
	
	//voip事件回调
	private CINSipUtils.IEvent _CallBackEvent = null;
	//设置事件接口入口
	public void SetEventEntrance(CINSipUtils.IEvent callback)
	{
		// Replaces any earlier listener; passing null silences every event.
		_CallBackEvent = callback;
	}
	
	//获取服务实例
	public static CINSipUtils getInstance() {
		if (instance == null) {
			instance = new CINSipUtils();
		}
		return instance;
	}

	/**
	 * Set only by SipRegister and read by DoCall as the domain part of the dialed address.
	 */
	private String _sipServer="";
}
