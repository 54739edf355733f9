/*
 * Connects a JavaScript page shown in a CINVccBarWebView to the VccBarCtrl singleton. The page
 * sets and reads attributes and calls methods by name, and it registers JS function names for
 * events. The control's callbacks are turned back into calls to those JS functions. Names become
 * integer codes through _oAppAssist's method vector, and event indexes map to the registered
 * function names through its event vector. _bInitialed blocks most methods until initialisation
 * succeeds, and _strBtnIds, the last reported button list, blocks call-control methods whose
 * button is not offered. SetWebView must run before Initial and before any app-setting attribute,
 * because both use _mainView.
 */
package com.bravezo.cinavccbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravezo.cinavccbar.AVccBarAssist.BraveZoBarEvent;
import com.bravezo.cinavccbar.AVccBarAssist.BraveZoBarMethod;
import com.bravezo.cinvccbar.VccBarCtrl;
import com.bravezo.cinvccbar.VccBarPublic;
import com.bravezo.cinvccbar.VccBarPublic.BtnStatus;

/**
 * Shared hub reached through instance(); building it registers one event handler with the
 * VccBarCtrl singleton.
 */
public class AVccBarCenter
{

	// 单例模式
	private static AVccBarCenter instance = null; // 唯一单例实例

	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static final AVccBarCenter instance()
	{
		if (instance == null)
		{
			instance = new AVccBarCenter();
		}
		return instance;
	}

	/**
	 * Receives every generated JS call; it stays null until SetWebView, and while it is null
	 * InvokeJsFunction drops events.
	 */
	CINVccBarWebView _webView = null;
	/**
	 * Passed to Initial and used to reach the default shared preferences for the App* and HostURL
	 * settings; it is null until SetWebView.
	 */
	Context _mainView = null;
	/**
	 * Host hooks for waking the app on an incoming ring and for exiting; each use checks for null
	 * first.
	 */
	CINVccBarWebView.IEvent _callBackEvent = null;
	AVccBarAssist _oAppAssist = new AVccBarAssist();
	/**
	 * One parser reused by every call, re-initialised from each call's parameter string, so its
	 * fields hold only the most recent call's arguments.
	 */
	AVccBarAssist.sParam _oParam = new AVccBarAssist.sParam("\\|");
	VccBarCtrl _mVccBarCtrl = VccBarCtrl.instance();
	/**
	 * Last button-status list from OnReportBtnStatus; it is empty until the first report, and
	 * IsBtnUserful reads it on every gated method.
	 */
	String _strBtnIds = "";
	/**
	 * Set by OnInitalSuccess and cleared by initial failure or bar exit; while it is false,
	 * InvokeMethod rejects all but three methods.
	 */
	boolean _bInitialed = false; // 是否初始化

	public AVccBarCenter()
	{
		// Each forwarded callback builds a comma-separated JS argument list: strings are quoted
		// and escaped by GetJSString, ints are written with %d, and the result goes to the
		// function registered for that event index.
		VccBarCtrl.IEvent mVccBarEventHandler = new VccBarCtrl.IEvent()
		{

			@Override
			public void OnPrompt(int code, String description)
			{
				// Example: code 3 with description ok becomes the argument text 3,"ok".
				InvokeJsFunction(
						BraveZoBarEvent.Event_OnPrompt,
						String.format("%d,%s", code,
								GetJSString(description)));

			}

			@Override
			public void OnInitalSuccess()
			{
				// The flag is set before the page is told, so the gate in InvokeMethod already
				// counts the bar as initialised when the page reacts.
				_bInitialed = true;
				InvokeJsFunction(BraveZoBarEvent.Event_OnInitalSuccess, "");
			}

			@Override
			public void OnInitalFailure(int code, String description)
			{
				// After a failure, only Initial, SerialBtn and ExitApp pass the gate until a later
				// success.
				_bInitialed = false;
				InvokeJsFunction(
						BraveZoBarEvent.Event_OnInitalFailure,
						String.format("%d,%s", code,
								GetJSString(description)));
			}

			// This callback and the debug, system-message, queue and work-statistics callbacks are
			// not forwarded to the page.
			@Override
			public void OnEventPrompt(int nPromptCode, String strPrompt)
			{
			}

			@Override
			public void OnDebugEvent(String currentTime, String tagName,
					String message)
			{
			}

			@Override
			public void OnBarExit(int nErrorCode, String strErrorDesc)
			{
				// Exit clears the flag, so the page must call Initial again before the other
				// methods run.
				_bInitialed = false;
				InvokeJsFunction(
						BraveZoBarEvent.Event_OnBarExit,
						String.format("%d,%s", nErrorCode,
								GetJSString(strErrorDesc)));

			}

			@Override
			public void OnAgentWorkReport(int code, String description)
			{
				InvokeJsFunction(
						BraveZoBarEvent.Event_OnAgentWorkReport,
						String.format("%d,%s", code,
								GetJSString(description)));

			}

			// Sixteen arguments are sent in declared order; ServiceDirect is the only unquoted
			// number.
			@Override
			public void OnCallRing(String CallingNo, String CalledNo,
					String OrgCalledNo, String CallData, String SerialID,
					int ServiceDirect, String CallID, String UserParam,
					String TaskID, String UserDn, String AgentDn,
					String AreaCode, String Filename, String networkInfo,
					String queueTime, String opAgentID)
			{
				// 重载回调函数，用户可在其中实现相应业务处理
				InvokeJsFunction(
						BraveZoBarEvent.Event_OnCallRing,
						String.format(
								"%s,%s,%s,%s,%s,%d,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
								GetJSString(CallingNo), GetJSString(CalledNo),
								GetJSString(OrgCalledNo), GetJSString(CallData),
								GetJSString(SerialID), ServiceDirect,
								GetJSString(CallID), GetJSString(UserParam),
								GetJSString(TaskID), GetJSString(UserDn),
								GetJSString(AgentDn), GetJSString(AreaCode),
								GetJSString(Filename), GetJSString(networkInfo),
								GetJSString(queueTime),
								GetJSString(opAgentID)));

				// After the page is notified, the host is asked to wake the app, but only if an
				// entrance was registered.
				if (_callBackEvent != null)
				{
					_callBackEvent.WakeUpApp();
				}

			}

			// Fifteen arguments are sent in declared order; ServiceDirect and DisconnectType are
			// the only unquoted numbers.
			@Override
			public void OnCallEnd(String CallID, String SerialID,
					int ServiceDirect, String UserNo, String BgnTime,
					String EndTime, String AgentAlertTime, String UserAlertTime,
					String FileName, String Directory, int DisconnectType,
					String UserParam, String TaskID, String serverName,
					String netWorkInfo)
			{
				// 重载回调函数，用户可在其中实现相应业务处理
				InvokeJsFunction(
						BraveZoBarEvent.Event_OnCallEnd,
						String.format(
								"%s,%s,%d,%s,%s,%s,%s,%s,%s,%s,%d,%s,%s,%s,%s",
								GetJSString(CallID),
								GetJSString(SerialID), ServiceDirect,
								GetJSString(UserNo),
								GetJSString(BgnTime),
								GetJSString(EndTime), GetJSString(AgentAlertTime),
								GetJSString(UserAlertTime),
								GetJSString(FileName),
								GetJSString(Directory), DisconnectType,
								GetJSString(UserParam),
								GetJSString(TaskID), GetJSString(serverName),
								GetJSString(netWorkInfo)));

			}

			@Override
			public void OnCallDataChanged(String strCallData)
			{
				InvokeJsFunction(BraveZoBarEvent.Event_OnCallDataChanged,
						GetJSString(strCallData));

			}

			// A connected call is reported to the page under the answer-call event index.
			@Override
			public void OnCallConnectd(String UserNo, String AnswerTime,
					String SerialID, int ServiceDirect, String CallID,
					String UserParam, String TaskID)
			{
				// 重载回调函数，用户可在其中实现相应业务处理
				InvokeJsFunction(BraveZoBarEvent.Event_AnswerCall, String
						.format("%s,%s,%s,%d,%s,%s,%s",
								GetJSString(UserNo),
								GetJSString(AnswerTime),
								GetJSString(SerialID), ServiceDirect,
								GetJSString(CallID), GetJSString(UserParam),
								GetJSString(TaskID)));

			}

			@Override
			public void OnMethodResponseEvent(String strCmd, String strResponse)
			{
				InvokeJsFunction(BraveZoBarEvent.Event_OnMethodResponseEvent,
						String.format("%s,%s", GetJSString(strCmd),
								GetJSString(strResponse)));
			}

			@Override
			public void OnSystemMessage(int code, String description)
			{
			}

			@Override
			public void OnReportBtnStatus(String strBtnStatus)
			{
				// The list is stored before anything else, so IsBtnUserful already checks against
				// the new buttons when the page reacts to either event below.
				_strBtnIds = strBtnStatus;
				InvokeJsFunction(BraveZoBarEvent.Event_OnReportBtnStatus,
						GetJSString(strBtnStatus));
				// Every button report also sends the current agent status as a bare integer under
				// its own event.
				InvokeJsFunction(BraveZoBarEvent.Event_OnAgentStatus,
						String.format("%d", _mVccBarCtrl.GetMethodCollection()
								.GetAgentStatus()));
			}

			@Override
			public void OnQueueReport(String ServiceReportInfo)
			{
			}

			@Override
			public void OnWorkStaticInfoReport(String strWorkStaticInfo)
			{
			}

		};
		// The handler is registered once, when the object is built, so all control events flow
		// through this object.
		_mVccBarCtrl.SetVccBarEventEntrence(mVccBarEventHandler);
	}

	/**
	 * Initialises VccBarPublic with the context and loads its config, then sets the ACP trace flag
	 * to 15; a trace flag set earlier through SetAttribute is overwritten here.
	 */
	public void SetWebView(CINVccBarWebView webView, Context ct)
	{
		_webView = webView;
		_mainView = ct;
		VccBarPublic.instance().Init(ct);
		VccBarPublic.instance().GetConfig(ct);
		VccBarCtrl.instance().GetAttributeCollection().setAcpTraceFlag(15);
	}

	/**
	 * Passing null turns off the wake-up and exit notifications to the host.
	 */
	public void SetEventEntrance(CINVccBarWebView.IEvent e)
	{
		_callBackEvent = e;
	}

	/**
	 * Unknown names fall to the default case and are ignored without a prompt. Numeric values go
	 * through AVccBarAssist.StringToInt. HostURL and the App* settings are written to the default
	 * shared preferences through _mainView instead of to the control.
	 */
	public void SetAttribute(String sName, String sValue)
	{
		int lType = _oAppAssist._oMethodVector.GetIndexValueByKey(sName);
		switch (lType)
		{
			case BraveZoBarMethod.Attribute_MainIP:
				_mVccBarCtrl.GetAttributeCollection().setMainIP(sValue);
				break;
			case BraveZoBarMethod.Attribute_BackIP:
				_mVccBarCtrl.GetAttributeCollection().setBackIP(sValue);
				break;
			case BraveZoBarMethod.Attribute_MainPortID:
				_mVccBarCtrl.GetAttributeCollection().setMainPortID(
						AVccBarAssist.StringToInt(sValue));
				break;
			case BraveZoBarMethod.Attribute_BackPortID:
				_mVccBarCtrl.GetAttributeCollection().setBackPortID(
						AVccBarAssist.StringToInt(sValue));
				break;
			case BraveZoBarMethod.Attribute_VccID:
				_mVccBarCtrl.GetAttributeCollection().setVccID(sValue);
				break;
			case BraveZoBarMethod.Attribute_PassWord:
				_mVccBarCtrl.GetAttributeCollection().setPassWord(sValue);
				break;
			case BraveZoBarMethod.Attribute_AgentID:
				_mVccBarCtrl.GetAttributeCollection().setAgentID(sValue);
				break;
			case BraveZoBarMethod.Attribute_Dn:
				_mVccBarCtrl.GetAttributeCollection().setDn(sValue);
				break;
			case BraveZoBarMethod.Attribute_PhoneType:
				_mVccBarCtrl.GetAttributeCollection().setPhoneType(
						AVccBarAssist.StringToInt(sValue));
				break;
			case BraveZoBarMethod.Attribute_SipServerIP:
				_mVccBarCtrl.GetAttributeCollection().setSipServerIP(sValue);
				break;
			case BraveZoBarMethod.Attribute_SipPassWord:
				_mVccBarCtrl.GetAttributeCollection().setSipPassWord(sValue);
				break;
			case BraveZoBarMethod.Attribute_SipServerPort:
				_mVccBarCtrl.GetAttributeCollection().setSipServerPort(
						AVccBarAssist.StringToInt(sValue));
				break;
			case BraveZoBarMethod.Attribute_TaskId:
				_mVccBarCtrl.GetAttributeCollection().setTaskId(sValue);
				break;
			case BraveZoBarMethod.Attribute_AutoAnswer:
				_mVccBarCtrl.GetAttributeCollection().setAutoAnswer(
						AVccBarAssist.StringToInt(sValue));
				break;
			case BraveZoBarMethod.Attribute_HostURL:
				SetConfigString(_mainView, "HostURL", sValue);
				break;
			case BraveZoBarMethod.Attribute_AppLoginName:
				SetConfigString(_mainView, "AppLoginName", sValue);
				break;
			case BraveZoBarMethod.Attribute_AppPassWord:
				SetConfigString(_mainView, "AppPassWord", sValue);
				break;
			case BraveZoBarMethod.Attribute_AppAutoLogin:
				SetConfigString(_mainView, "AppAutoLogin", sValue);
				break;
			case BraveZoBarMethod.Attribute_AcpTraceFlag:
				_mVccBarCtrl.GetAttributeCollection().setAcpTraceFlag(
						AVccBarAssist.StringToInt(sValue));
				break;
			case BraveZoBarMethod.Attribute_SipTraceFlag:
				_mVccBarCtrl.GetAttributeCollection().setSipTraceFlag(
						AVccBarAssist.StringToInt(sValue));
				break;
			case BraveZoBarMethod.Attribute_LogFileEnable:
				_mVccBarCtrl.GetAttributeCollection().setLogFileEnable(
						AVccBarAssist.StringToInt(sValue));
				break;
			default:
				break;
		}
	}

	/**
	 * Names with no case return an empty string; this includes the trace and log-file attributes,
	 * which can only be set here. Numeric attributes are formatted with %d. AppAutoLogin returns
	 * "0" when it was never saved, and the other stored settings return "".
	 */
	public String GetAttribute(String sName)
	{
		String strValue = "";
		int lType = _oAppAssist._oMethodVector.GetIndexValueByKey(sName);
		switch (lType)
		{
			case BraveZoBarMethod.Attribute_MainIP:
				strValue = _mVccBarCtrl.GetAttributeCollection().getMainIP();
				break;
			case BraveZoBarMethod.Attribute_BackIP:
				strValue = _mVccBarCtrl.GetAttributeCollection().getBackIP();
				break;
			case BraveZoBarMethod.Attribute_MainPortID:
				strValue = String.format("%d", _mVccBarCtrl
						.GetAttributeCollection().getMainPortID());
				break;
			case BraveZoBarMethod.Attribute_BackPortID:
				strValue = String.format("%d", _mVccBarCtrl
						.GetAttributeCollection().getBackPort());
				break;
			case BraveZoBarMethod.Attribute_VccID:
				strValue = _mVccBarCtrl.GetAttributeCollection().getVccID();
				break;
			case BraveZoBarMethod.Attribute_PassWord:
				strValue = _mVccBarCtrl.GetAttributeCollection().getPassWord();
				break;
			case BraveZoBarMethod.Attribute_AgentID:
				strValue = _mVccBarCtrl.GetAttributeCollection().getAgentID();
				break;
			case BraveZoBarMethod.Attribute_Dn:
				strValue = _mVccBarCtrl.GetAttributeCollection().getDn();
				break;
			case BraveZoBarMethod.Attribute_PhoneType:
				strValue = String.format("%d", _mVccBarCtrl
						.GetAttributeCollection().getPhoneType());
				break;
			case BraveZoBarMethod.Attribute_SipServerIP:
				strValue = _mVccBarCtrl.GetAttributeCollection()
						.getSipServerIP();
				break;
			case BraveZoBarMethod.Attribute_SipPassWord:
				strValue = _mVccBarCtrl.GetAttributeCollection()
						.getSipPassWord();
				break;
			case BraveZoBarMethod.Attribute_SipServerPort:
				strValue = String.format("%d", _mVccBarCtrl
						.GetAttributeCollection().getSipServerPort());
				break;
			case BraveZoBarMethod.Attribute_TaskId:
				strValue = _mVccBarCtrl.GetAttributeCollection().getTaskId();
				break;
			case BraveZoBarMethod.Attribute_AutoAnswer:
				strValue = String.format("%d", _mVccBarCtrl
						.GetAttributeCollection().getAutoAnswer());
				break;
			case BraveZoBarMethod.Attribute_HostURL:
				strValue = GetConfigString(_mainView, "HostURL", "");
				break;
			case BraveZoBarMethod.Attribute_AppLoginName:
				strValue = GetConfigString(_mainView, "AppLoginName", "");
				break;
			case BraveZoBarMethod.Attribute_AppPassWord:
				strValue = GetConfigString(_mainView, "AppPassWord", "");
				break;
			case BraveZoBarMethod.Attribute_AppAutoLogin:
				strValue = GetConfigString(_mainView, "AppAutoLogin", "0");
				break;
		}
		return strValue;
	}

	/**
	 * Handles the query methods that return a value at once; an unknown name returns an empty
	 * string. sParam1 is still loaded into the shared parser, which replaces the previous call's
	 * arguments.
	 */
	public String InvokeResultMethod(String sName, String sParam1)
	{
		int lType = _oAppAssist._oMethodVector.GetIndexValueByKey(sName);
		_oParam.Init(sParam1);
		String sReturn = "";
		switch (lType)
		{
			case BraveZoBarMethod.Method_GetVersion:
				sReturn = _mVccBarCtrl.GetMethodCollection().GetVersion();
				break;
			case BraveZoBarMethod.Method_GetCallID:
				sReturn = _mVccBarCtrl.GetMethodCollection().GetCallID();
				break;
			case BraveZoBarMethod.Method_GetAgentStatus:
				sReturn = String.format("%s", _mVccBarCtrl
						.GetMethodCollection().GetAgentStatus());
				break;
			case BraveZoBarMethod.Method_GetBusySubStatus:
				sReturn = _mVccBarCtrl.GetMethodCollection().GetBusySubStatus();
				break;
			case BraveZoBarMethod.Method_GetAgentSubBusyStatus:
				sReturn = String.format("%s", _mVccBarCtrl
						.GetMethodCollection().GetAgentSubBusyStatus());
				break;
			default:
				break;
		}
		return sReturn;
	}

	/**
	 * Runs a method by name and reports results only through JS events, never through a return
	 * value. Names that match no case do nothing.
	 */
	public void InvokeMethod(String sName, String sParam1)
	{
		int lType = _oAppAssist._oMethodVector.GetIndexValueByKey(sName);
		 _oParam.Init(sParam1);
		 // 未签入时只允许初始化类的方法
		 boolean bIntialFlag = (lType == BraveZoBarMethod.Method_Initial || lType == BraveZoBarMethod.Method_SerialBtn || lType == BraveZoBarMethod.Method_ExitApp);
		 // Example: MakeCall before initialisation sends OnPrompt with code -1 and a message
		 // naming MakeCall, and nothing is run.
		 if(!bIntialFlag && !_bInitialed)
		 {
			 InvokeJsFunction( 
					 BraveZoBarEvent.Event_OnPrompt,
					 String.format("%d,%s", -1,
								GetJSString( 
										String.format("座席没有签入，不能执行方法[%s]", sName) 
										)));
				return;
		 }
		 switch (lType)
		{
		 	case BraveZoBarMethod.Method_Initial:
			{
				// A repeated Initial while already initialised does not initialise again; it
				// replays the success event so the page still gets its ready signal.
				if(!_bInitialed)
					_mVccBarCtrl.GetMethodCollection().Initial(_mainView);
				else
					InvokeJsFunction(BraveZoBarEvent.Event_OnInitalSuccess, "");
				break;
			}
		 	case BraveZoBarMethod.Method_SerialBtn:
			{
				// Missing fields become empty strings.
				_mVccBarCtrl.GetMethodCollection().SerialBtn(_oParam.GetStringByIndex(0, ""), _oParam.GetStringByIndex(1, ""));
				break;
			}
		 	case BraveZoBarMethod.Method_UnInitial:
			{
				_mVccBarCtrl.GetMethodCollection().UnInitial();
				break;
			}
		 	case BraveZoBarMethod.Method_GetCoreStatus:
			{
				_mVccBarCtrl.GetMethodCollection().GetCoreStatus();
			 	break;
			}
			case BraveZoBarMethod.Method_SetBusy:
			{
				// Gated methods run only when the button ID appears in the last reported list;
				// otherwise MethodUnUsePrompt sends a response and a prompt to the page.
				if(IsBtnUserful(BtnStatus.BtnSetBusy))
					_mVccBarCtrl.GetMethodCollection().SetBusy(_oParam.GetIntByIndex(0, 0));				
				else
					MethodUnUsePrompt( "SetBusy", "-1" );
				break;
			}
		 	case BraveZoBarMethod.Method_SetIdle:
			{
				if(IsBtnUserful(BtnStatus.BtnSetIdle))
					_mVccBarCtrl.GetMethodCollection().SetIdle();				
				else
					MethodUnUsePrompt( "SetIdle", "-1" );	
				break;
			}
 			case BraveZoBarMethod.Method_SetWrapUp:
			{
 				// Wrap-up is allowed when either the idle button or the busy button is offered.
 				if(IsBtnUserful(BtnStatus.BtnSetIdle) || IsBtnUserful(BtnStatus.BtnSetBusy))
 					_mVccBarCtrl.GetMethodCollection().SetWrapUp();				
				else
					MethodUnUsePrompt( "SetWrapUp", "-1" );
			 	break;
			}
 			case BraveZoBarMethod.Method_SetCTICalloutTask:
			{ 
				_mVccBarCtrl.GetMethodCollection().SetCTICalloutTask(_oParam.GetStringByIndex(0));
			 	break;
			}
			case BraveZoBarMethod.Method_GetCTICalloutTask:
			{
				_mVccBarCtrl.GetMethodCollection().GetCTICalloutTask();
				break;
			}
 			case BraveZoBarMethod.Method_GetCallData:
			{
				_mVccBarCtrl.GetMethodCollection().GetCallData(_oParam.GetStringByIndex(0));
			 	break;
			}
			case BraveZoBarMethod.Method_SetCallData:
			{
				_mVccBarCtrl.GetMethodCollection().SetCallData(_oParam.GetStringByIndex(0), _oParam.GetStringByIndex(1));
				break;
			}
 			case BraveZoBarMethod.Method_GetTransfer:
			{
				_mVccBarCtrl.GetMethodCollection().GetTransfer();
			 	break;
			}
			case BraveZoBarMethod.Method_SetTransfer:
			{
				// The first field is passed as a string and the next two as ints, each with 0
				// passed as the fallback.
				_mVccBarCtrl.GetMethodCollection().SetTransfer(_oParam.GetStringByIndex(0), _oParam.GetIntByIndex(1, 0), _oParam.GetIntByIndex(2, 0));
				break;
			}
			// Runs the same control call as SetCTICalloutTask, with the first field.
			case BraveZoBarMethod.Method_SetTransparentParameter:
			{
				_mVccBarCtrl.GetMethodCollection().SetCTICalloutTask(_oParam.GetStringByIndex(0));
				break;
			}
 			case BraveZoBarMethod.Method_TransferOut:
 			{
 				if(IsBtnUserful(BtnStatus.BtnTransferOut))
 					_mVccBarCtrl.GetMethodCollection().TransferOut(_oParam.GetIntByIndex(0, 0), _oParam.GetStringByIndex(1));
 				else
 					MethodUnUsePrompt( "TransferOut", "-1" );
			 	break;
			}
			// The call type comes from the second field, with 2 passed as its fallback; the other
			// four fields are passed as strings.
			case BraveZoBarMethod.Method_MakeCall:
			{if(IsBtnUserful(BtnStatus.BtnMakeCall))
				_mVccBarCtrl.GetMethodCollection().MakeCall(_oParam.GetStringByIndex(0),
																_oParam.GetIntByIndex(1, 2),
																_oParam.GetStringByIndex(2),
																_oParam.GetStringByIndex(3),
																_oParam.GetStringByIndex(4)
																);	
				else
					MethodUnUsePrompt( "MakeCall", "-1" );
				break;
			}
			// CallIn is checked against the make-call button, the same as MakeCall.
			case BraveZoBarMethod.Method_CallIn:
			{	if(IsBtnUserful(BtnStatus.BtnMakeCall))
				_mVccBarCtrl.GetMethodCollection().CallIn(_oParam.GetStringByIndex(0),
																_oParam.GetIntByIndex(1, 2),
																_oParam.GetStringByIndex(2),
																_oParam.GetStringByIndex(3)
																);	
				else
					MethodUnUsePrompt( "CallIn", "-1" );
				break;
			}
			case BraveZoBarMethod.Method_Hold:
			{if(IsBtnUserful(BtnStatus.BtnHold))
				_mVccBarCtrl.GetMethodCollection().Hold();
				else
					MethodUnUsePrompt( "Hold", "-1" );
				break;
			}
			case BraveZoBarMethod.Method_RetrieveHold:
			{if(IsBtnUserful(BtnStatus.BtnRetrieve))
				_mVccBarCtrl.GetMethodCollection().RetrieveHold();
				else
					MethodUnUsePrompt( "RetrieveHold", "-1" );
				break;
			}
			case BraveZoBarMethod.Method_Disconnect:
			{if(IsBtnUserful(BtnStatus.BtnEndCall))
				_mVccBarCtrl.GetMethodCollection().Disconnect(_oParam.GetIntByIndex(0, 0));
				else
					MethodUnUsePrompt( "Disconnect", "-1" );
				break;
			}
			case BraveZoBarMethod.Method_Answer:
			{if(IsBtnUserful(BtnStatus.BtnPickUp))
				_mVccBarCtrl.GetMethodCollection().Answer();
				else
					MethodUnUsePrompt( "Answer", "-1" );
				break;
			}
			case BraveZoBarMethod.Method_Consult:
			{ if(IsBtnUserful(BtnStatus.BtnConsult))
				_mVccBarCtrl.GetMethodCollection().Consult(_oParam.GetIntByIndex(0, 0), _oParam.GetStringByIndex(1));
				else
					MethodUnUsePrompt( "Consult", "-1" );
				break;
			}
			case BraveZoBarMethod.Method_Transfer:
			{ 
				if(IsBtnUserful(BtnStatus.BtnTransfer))
					_mVccBarCtrl.GetMethodCollection().Transfer();
				else
					MethodUnUsePrompt( "Transfer", "-1" ); 
				break;
			}
			case BraveZoBarMethod.Method_Conference:
			{if(IsBtnUserful(BtnStatus.BtnConference))
				_mVccBarCtrl.GetMethodCollection().Conference();
				else
					MethodUnUsePrompt( "Conference", "-1" );
				break;
			}
			case BraveZoBarMethod.Method_SendDTMF:
			{if(IsBtnUserful(BtnStatus.BtnSendDtmf))
				_mVccBarCtrl.GetMethodCollection().SendDTMF(_oParam.GetStringByIndex(0));
				else
					MethodUnUsePrompt( "SendDTMF", "-1" );
				break;
			}
			case BraveZoBarMethod.Method_Bridge:
			{if(IsBtnUserful(BtnStatus.BtnBridge))
				_mVccBarCtrl.GetMethodCollection().Bridge(_oParam.GetStringByIndex(0),_oParam.GetIntByIndex(1, 0));
				else
					MethodUnUsePrompt( "Bridge", "-1" );
				break;
			}
			case BraveZoBarMethod.Method_Mute:
			{if(IsBtnUserful(BtnStatus.BtnMute))
				_mVccBarCtrl.GetMethodCollection().Mute(_oParam.GetIntByIndex(0, 0));
				else
					MethodUnUsePrompt( "Mute", "-1" );
				break;
			}
			// ReleaseThirdOne is checked against the end-call button, the same as Disconnect.
			case BraveZoBarMethod.Method_ReleaseThirdOne:
			{if(IsBtnUserful(BtnStatus.BtnEndCall))
				_mVccBarCtrl.GetMethodCollection().ReleaseThirdOne(_oParam.GetIntByIndex(0, 0));
				else
					MethodUnUsePrompt( "ReleaseThirdOne", "-1" );
				break;				
			}
			case BraveZoBarMethod.Method_SetWeChatQueueFlag:
			{
			 	// Does nothing except send the page a -1 prompt saying the method is not
			 	// implemented.
			 	InvokeJsFunction( 
			 			BraveZoBarEvent.Event_OnPrompt,
			 			String.format("%d,%s", -1,
								GetJSString( 
										"还没有实现本方法!" 
										)));
				break;
			} 			
			case BraveZoBarMethod.Method_ExitApp:
			{
				// Tears down the control singleton first, then lets the host close the app if it
				// registered an entrance.
				VccBarCtrl.destroy();
				if(_callBackEvent != null)
					_callBackEvent.ExitApp();
				break;
			}
		}
	}
	
	/**
	 * Records which JS function receives the event named eventKey; InvokeJsFunction later finds
	 * that name by event index.
	 */
	public void RegisterEvent(String eventKey, String eventFun)
	{
		_oAppAssist._oEventVector.SetItemValue(eventKey, eventFun, -1);
	}
	
	/***
	 * 返回格式化后加引号的字符串
	 */
	private String GetJSString(String strValue)
	{
		return GetJSString(strValue,true);
	}
	
	/***
	 * 返回格式字符串
	 * strValue 待加引号的字符串
	 * bFormatString：是否格式化
	 */
	private String GetJSString(String strValue,boolean bFormatString)
	{		
		// Both branches wrap the value in double quotes, but only the true branch escapes it, so
		// the false branch needs text with no quotes, backslashes or line breaks to give a valid
		// JS string.
		if(bFormatString)
		{
			strValue = GetValidFormatString(strValue);
			return String.format("\"%s\"",strValue);
		}
		else
			return String.format("\"%s\"",strValue);
	}

	private String GetValidFormatString(String strValue)
	{
		strValue = strValue.replaceAll("\"", "'");		
		StringBuilder sb = new StringBuilder(strValue.length());
		for (int i = 0; i < strValue.length(); i++)
		{
			char c = strValue.charAt(i);
			if (c == '\\')
				sb.append("\\\\");
			else if (c == '\n')
				sb.append("\\n");
			else if (c == '\r')
				sb.append("\\r");
			else if (c == '\t')
				sb.append("\\t");
			else if (c < 0x20 || c == 0x2028 || c == 0x2029)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Builds name(params), for example a registered name f with params 3,"ok" gives f(3,"ok").
	 * Events with no registered function are skipped, and events are dropped when no web view is
	 * set.
	 */
	private void InvokeJsFunction(int nIndex, String strParams)
	{
		String strJsFunName = _oAppAssist._oEventVector
				.GetFunValueByIndex(nIndex);

		if (strJsFunName == "")
			return;

		if (_webView != null)
			_webView.ExecuteJs(strJsFunName + "(" + strParams + ")");
	}

	private boolean IsBtnUserful(int nBtnID)
	{
		// Splits on a literal pipe and compares each piece as an integer. Example: a list 3|7|12
		// with nBtnID 7 matches on the second piece and returns true.
		String[] arr = _strBtnIds.split("\\|");
		for(int i =0; i< arr.length; i++)
		{
			if(AVccBarAssist.StringToInt(arr[i]) == nBtnID)
				return true;
		}
		return false;
	}

	private void MethodUnUsePrompt(String strCmd, String strParam)
	{
		// First sends a method response carrying the command name and "-1", then a prompt with
		// code 4311 and the description VccBarPublic gives for that code.
		InvokeJsFunction(
 				BraveZoBarEvent.Event_OnMethodResponseEvent,
 				String.format("%s,%s",
						GetJSString(strCmd),
						GetJSString(strParam)));
		InvokeJsFunction( 
				BraveZoBarEvent.Event_OnPrompt,
				String.format("%d,%s", 4311,
						GetJSString( 
								VccBarPublic.instance().GetErrorDescByCode(
										4311)
								)));
	}
	
	/***
	 * 保存一些变量
	 */
	private void SetConfigString(Context ct, String strName,
			String strValue)
	{
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor mEditor = mPerferences.edit();
		mEditor.putString(strName, strValue);
		// commit writes the value to storage before it returns; its boolean result is not checked.
		mEditor.commit();
	}

	/***
	 * 返回保存的值
	 */
	private String GetConfigString(Context ct, String strName,
			String strDefault)
	{
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(ct);
		// getString throws ClassCastException when the key holds a value that is not a string; in
		// that case the default is returned instead.
		try
		{
			return mPerferences.getString(strName, strDefault);
		}
		catch (ClassCastException e)
		{
			return strDefault;
		}
	}
}
