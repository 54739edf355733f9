package com.bravezo.cinavccbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bravezo.cinvccbar.VccBarCtrl;
import com.bravezo.cinvccbar.VccBarPublic;

public class AVccBarCenter
{

	// 单例模式
	private static AVccBarCenter instance = null; // 唯一单例实例

	public static final AVccBarCenter instance()
	{
		if (instance == null)
		{
			instance = new AVccBarCenter();
		}
		return instance;
	}

	CINVccBarWebView _webView = null;
	Context _mainView = null;
	CINVccBarWebView.IEvent _callBackEvent = null;
	AVccBarAssist _oAppAssist = new AVccBarAssist();
	AVccBarAssist.sParam _oParam = new AVccBarAssist.sParam("\\|");
	VccBarCtrl _mVccBarCtrl = VccBarCtrl.instance();
	String _strBtnIds = "";
	boolean _bInitialed = false; // 是否初始化

	public AVccBarCenter()
	{
		VccBarCtrl.IEvent mVccBarEventHandler = new VccBarCtrl.IEvent()
		{

			@Override
			public void OnPrompt(int code, String description)
			{
				InvokeJsFunction(
						3,
						String.format("%d,%s", code,
								GetJSString(description)));

			}

			@Override
			public void OnInitalSuccess()
			{
				_bInitialed = true;
				InvokeJsFunction(5, "");
			}

			@Override
			public void OnInitalFailure(int code, String description)
			{
				_bInitialed = false;
				InvokeJsFunction(
						6,
						String.format("%d,%s", code,
								GetJSString(description)));
			}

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
				_bInitialed = false;
				InvokeJsFunction(
						9,
						String.format("%d,%s", nErrorCode,
								GetJSString(strErrorDesc)));

			}

			@Override
			public void OnAgentWorkReport(int code, String description)
			{
				InvokeJsFunction(
						7,
						String.format("%d,%s", code,
								GetJSString(description)));

			}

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
						0,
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

				if (_callBackEvent != null)
				{
					_callBackEvent.WakeUpApp();
				}

			}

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
						2,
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
				InvokeJsFunction(8,
						GetJSString(strCallData));

			}

			@Override
			public void OnCallConnectd(String UserNo, String AnswerTime,
					String SerialID, int ServiceDirect, String CallID,
					String UserParam, String TaskID)
			{
				// 重载回调函数，用户可在其中实现相应业务处理
				InvokeJsFunction(1, String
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
				InvokeJsFunction(10,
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
				_strBtnIds = strBtnStatus;
				InvokeJsFunction(4,
						GetJSString(strBtnStatus));
				InvokeJsFunction(11,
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
		_mVccBarCtrl.SetVccBarEventEntrence(mVccBarEventHandler);
	}

	public void SetWebView(CINVccBarWebView webView, Context ct)
	{
		_webView = webView;
		_mainView = ct;
		VccBarPublic.instance().Init(ct);
		VccBarPublic.instance().GetConfig(ct);
		VccBarCtrl.instance().GetAttributeCollection().setAcpTraceFlag(15);
	}

	public void SetEventEntrance(CINVccBarWebView.IEvent e)
	{
		_callBackEvent = e;
	}

	public void SetAttribute(String sName, String sValue)
	{
		int lType = _oAppAssist._oMethodVector.GetIndexValueByKey(sName);
		switch (lType)
		{
			case 0:
				_mVccBarCtrl.GetAttributeCollection().setMainIP(sValue);
				break;
			case 1:
				_mVccBarCtrl.GetAttributeCollection().setBackIP(sValue);
				break;
			case 2:
				_mVccBarCtrl.GetAttributeCollection().setMainPortID(
						AVccBarAssist.StringToInt(sValue));
				break;
			case 3:
				_mVccBarCtrl.GetAttributeCollection().setBackPortID(
						AVccBarAssist.StringToInt(sValue));
				break;
			case 4:
				_mVccBarCtrl.GetAttributeCollection().setVccID(sValue);
				break;
			case 5:
				_mVccBarCtrl.GetAttributeCollection().setPassWord(sValue);
				break;
			case 6:
				_mVccBarCtrl.GetAttributeCollection().setAgentID(sValue);
				break;
			case 7:
				_mVccBarCtrl.GetAttributeCollection().setDn(sValue);
				break;
			case 8:
				_mVccBarCtrl.GetAttributeCollection().setPhoneType(
						AVccBarAssist.StringToInt(sValue));
				break;
			case 9:
				_mVccBarCtrl.GetAttributeCollection().setSipServerIP(sValue);
				break;
			case 10:
				_mVccBarCtrl.GetAttributeCollection().setSipPassWord(sValue);
				break;
			case 11:
				_mVccBarCtrl.GetAttributeCollection().setSipServerPort(
						AVccBarAssist.StringToInt(sValue));
				break;
			case 12:
				_mVccBarCtrl.GetAttributeCollection().setTaskId(sValue);
				break;
			case 13:
				_mVccBarCtrl.GetAttributeCollection().setAutoAnswer(
						AVccBarAssist.StringToInt(sValue));
				break;
			case 16:
				SetConfigString(_mainView, "HostURL", sValue);
				break;
			case 17:
				SetConfigString(_mainView, "AppLoginName", sValue);
				break;
			case 18:
				SetConfigString(_mainView, "AppPassWord", sValue);
				break;
			case 19:
				SetConfigString(_mainView, "AppAutoLogin", sValue);
				break;
			case 20:
				_mVccBarCtrl.GetAttributeCollection().setAcpTraceFlag(
						AVccBarAssist.StringToInt(sValue));
				break;
			case 21:
				_mVccBarCtrl.GetAttributeCollection().setSipTraceFlag(
						AVccBarAssist.StringToInt(sValue));
				break;
			case 22:
				_mVccBarCtrl.GetAttributeCollection().setLogFileEnable(
						AVccBarAssist.StringToInt(sValue));
				break;
			default:
				break;
		}
	}

	public String GetAttribute(String sName)
	{
		String strValue = "";
		int lType = _oAppAssist._oMethodVector.GetIndexValueByKey(sName);
		switch (lType)
		{
			case 0:
				strValue = _mVccBarCtrl.GetAttributeCollection().getMainIP();
				break;
			case 1:
				strValue = _mVccBarCtrl.GetAttributeCollection().getBackIP();
				break;
			case 2:
				strValue = String.format("%d", _mVccBarCtrl
						.GetAttributeCollection().getMainPortID());
				break;
			case 3:
				strValue = String.format("%d", _mVccBarCtrl
						.GetAttributeCollection().getBackPort());
				break;
			case 4:
				strValue = _mVccBarCtrl.GetAttributeCollection().getVccID();
				break;
			case 5:
				strValue = _mVccBarCtrl.GetAttributeCollection().getPassWord();
				break;
			case 6:
				strValue = _mVccBarCtrl.GetAttributeCollection().getAgentID();
				break;
			case 7:
				strValue = _mVccBarCtrl.GetAttributeCollection().getDn();
				break;
			case 8:
				strValue = String.format("%d", _mVccBarCtrl
						.GetAttributeCollection().getPhoneType());
				break;
			case 9:
				strValue = _mVccBarCtrl.GetAttributeCollection()
						.getSipServerIP();
				break;
			case 10:
				strValue = _mVccBarCtrl.GetAttributeCollection()
						.getSipPassWord();
				break;
			case 11:
				strValue = String.format("%d", _mVccBarCtrl
						.GetAttributeCollection().getSipServerPort());
				break;
			case 12:
				strValue = _mVccBarCtrl.GetAttributeCollection().getTaskId();
				break;
			case 13:
				strValue = String.format("%d", _mVccBarCtrl
						.GetAttributeCollection().getAutoAnswer());
				break;
			case 16:
				strValue = GetConfigString(_mainView, "HostURL", "");
				break;
			case 17:
				strValue = GetConfigString(_mainView, "AppLoginName", "");
				break;
			case 18:
				strValue = GetConfigString(_mainView, "AppPassWord", "");
				break;
			case 19:
				strValue = GetConfigString(_mainView, "AppAutoLogin", "0");
				break;
		}
		return strValue;
	}

	public String InvokeResultMethod(String sName, String sParam1)
	{
		int lType = _oAppAssist._oMethodVector.GetIndexValueByKey(sName);
		_oParam.Init(sParam1);
		String sReturn = "";
		switch (lType)
		{
			case 53:
				sReturn = _mVccBarCtrl.GetMethodCollection().GetVersion();
				break;
			case 69:
				sReturn = _mVccBarCtrl.GetMethodCollection().GetCallID();
				break;
			case 71:
				sReturn = String.format("%s", _mVccBarCtrl
						.GetMethodCollection().GetAgentStatus());
				break;
			case 72:
				sReturn = _mVccBarCtrl.GetMethodCollection().GetBusySubStatus();
				break;
			case 74:
				sReturn = String.format("%s", _mVccBarCtrl
						.GetMethodCollection().GetAgentSubBusyStatus());
				break;
			default:
				break;
		}
		return sReturn;
	}

	public void InvokeMethod(String sName, String sParam1)
	{
		int lType = _oAppAssist._oMethodVector.GetIndexValueByKey(sName);
		 _oParam.Init(sParam1);
		 // 未签入时只允许初始化类的方法
		 boolean bIntialFlag = (lType == 50 || lType == 51 || lType == 200);
		 if(!bIntialFlag && !_bInitialed)
		 {
			 InvokeJsFunction( 
					 3,
					 String.format("%d,%s", -1,
								GetJSString( 
										String.format("座席没有签入，不能执行方法[%s]", sName) 
										)));
				return;
		 }
		 switch (lType)
		{
		 	case 50:
			{
				if(!_bInitialed)
					_mVccBarCtrl.GetMethodCollection().Initial(_mainView);
				else
					InvokeJsFunction(5, "");
				break;
			}
		 	case 51:
			{
				_mVccBarCtrl.GetMethodCollection().SerialBtn(_oParam.GetStringByIndex(0, ""), _oParam.GetStringByIndex(1, ""));
				break;
			}
		 	case 52:
			{
				_mVccBarCtrl.GetMethodCollection().UnInitial();
				break;
			}
		 	case 54:
			{
				_mVccBarCtrl.GetMethodCollection().GetCoreStatus();
			 	break;
			}
			case 60:
			{
				if(IsBtnUserful(1))
					_mVccBarCtrl.GetMethodCollection().SetBusy(_oParam.GetIntByIndex(0, 0));				
				else
					MethodUnUsePrompt( "SetBusy", "-1" );
				break;
			}
		 	case 61:
			{
				if(IsBtnUserful(2))
					_mVccBarCtrl.GetMethodCollection().SetIdle();				
				else
					MethodUnUsePrompt( "SetIdle", "-1" );	
				break;
			}
 			case 62:
			{
 				if(IsBtnUserful(2) || IsBtnUserful(1))
 					_mVccBarCtrl.GetMethodCollection().SetWrapUp();				
				else
					MethodUnUsePrompt( "SetWrapUp", "-1" );
			 	break;
			}
 			case 63:
			{ 
				_mVccBarCtrl.GetMethodCollection().SetCTICalloutTask(_oParam.GetStringByIndex(0));
			 	break;
			}
			case 64:
			{
				_mVccBarCtrl.GetMethodCollection().GetCTICalloutTask();
				break;
			}
 			case 65:
			{
				_mVccBarCtrl.GetMethodCollection().GetCallData(_oParam.GetStringByIndex(0));
			 	break;
			}
			case 66:
			{
				_mVccBarCtrl.GetMethodCollection().SetCallData(_oParam.GetStringByIndex(0), _oParam.GetStringByIndex(1));
				break;
			}
 			case 67:
			{
				_mVccBarCtrl.GetMethodCollection().GetTransfer();
			 	break;
			}
			case 68:
			{
				_mVccBarCtrl.GetMethodCollection().SetTransfer(_oParam.GetStringByIndex(0), _oParam.GetIntByIndex(1, 0), _oParam.GetIntByIndex(2, 0));
				break;
			}
			case 70:
			{
				_mVccBarCtrl.GetMethodCollection().SetCTICalloutTask(_oParam.GetStringByIndex(0));
				break;
			}
 			case 92:
 			{
 				if(IsBtnUserful(10))
 					_mVccBarCtrl.GetMethodCollection().TransferOut(_oParam.GetIntByIndex(0, 0), _oParam.GetStringByIndex(1));
 				else
 					MethodUnUsePrompt( "TransferOut", "-1" );
			 	break;
			}
			case 90:
			{if(IsBtnUserful(3))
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
			case 91:
			{	if(IsBtnUserful(3))
				_mVccBarCtrl.GetMethodCollection().CallIn(_oParam.GetStringByIndex(0),
																_oParam.GetIntByIndex(1, 2),
																_oParam.GetStringByIndex(2),
																_oParam.GetStringByIndex(3)
																);	
				else
					MethodUnUsePrompt( "CallIn", "-1" );
				break;
			}
			case 93:
			{if(IsBtnUserful(4))
				_mVccBarCtrl.GetMethodCollection().Hold();
				else
					MethodUnUsePrompt( "Hold", "-1" );
				break;
			}
			case 94:
			{if(IsBtnUserful(5))
				_mVccBarCtrl.GetMethodCollection().RetrieveHold();
				else
					MethodUnUsePrompt( "RetrieveHold", "-1" );
				break;
			}
			case 95:
			{if(IsBtnUserful(6))
				_mVccBarCtrl.GetMethodCollection().Disconnect(_oParam.GetIntByIndex(0, 0));
				else
					MethodUnUsePrompt( "Disconnect", "-1" );
				break;
			}
			case 96:
			{if(IsBtnUserful(9))
				_mVccBarCtrl.GetMethodCollection().Answer();
				else
					MethodUnUsePrompt( "Answer", "-1" );
				break;
			}
			case 97:
			{ if(IsBtnUserful(11))
				_mVccBarCtrl.GetMethodCollection().Consult(_oParam.GetIntByIndex(0, 0), _oParam.GetStringByIndex(1));
				else
					MethodUnUsePrompt( "Consult", "-1" );
				break;
			}
			case 98:
			{ 
				if(IsBtnUserful(7))
					_mVccBarCtrl.GetMethodCollection().Transfer();
				else
					MethodUnUsePrompt( "Transfer", "-1" ); 
				break;
			}
			case 99:
			{if(IsBtnUserful(8))
				_mVccBarCtrl.GetMethodCollection().Conference();
				else
					MethodUnUsePrompt( "Conference", "-1" );
				break;
			}
			case 100:
			{if(IsBtnUserful(12))
				_mVccBarCtrl.GetMethodCollection().SendDTMF(_oParam.GetStringByIndex(0));
				else
					MethodUnUsePrompt( "SendDTMF", "-1" );
				break;
			}
			case 101:
			{if(IsBtnUserful(13))
				_mVccBarCtrl.GetMethodCollection().Bridge(_oParam.GetStringByIndex(0),_oParam.GetIntByIndex(1, 0));
				else
					MethodUnUsePrompt( "Bridge", "-1" );
				break;
			}
			case 102:
			{if(IsBtnUserful(27))
				_mVccBarCtrl.GetMethodCollection().Mute(_oParam.GetIntByIndex(0, 0));
				else
					MethodUnUsePrompt( "Mute", "-1" );
				break;
			}
			case 103:
			{if(IsBtnUserful(6))
				_mVccBarCtrl.GetMethodCollection().ReleaseThirdOne(_oParam.GetIntByIndex(0, 0));
				else
					MethodUnUsePrompt( "ReleaseThirdOne", "-1" );
				break;				
			}
			case 73:
			{
			 	InvokeJsFunction( 
			 			3,
			 			String.format("%d,%s", -1,
								GetJSString( 
										"还没有实现本方法!" 
										)));
				break;
			} 			
			case 200:
			{
				VccBarCtrl.destroy();
				if(_callBackEvent != null)
					_callBackEvent.ExitApp();
				break;
			}
		}
	}
	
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
		InvokeJsFunction(
 				10,
 				String.format("%s,%s",
						GetJSString(strCmd),
						GetJSString(strParam)));
		InvokeJsFunction( 
				3,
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
		try
		{
			String strReturn = mPerferences.getString(strName, strDefault);
			return strReturn;
		}
		catch (ClassCastException e)
		{
			return strDefault;
		}
	}
}
