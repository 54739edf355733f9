/*
 * Bridges a web page's JavaScript calls to the shared SipPhoneCtrl and reports controller events
 * back to the page as JavaScript calls. A name sent by the page is looked up in ASipAssist's
 * method table to get an integer code, and the code picks a setter, getter or action on the
 * controller. Registration and call state changes arrive through the IEvent callback registered in
 * the constructor. Each one becomes a call of the page function stored for that event in the event
 * table. SetWebView must run before any event can reach the page, and the Context it stores is
 * what Method_Initial hands to the controller.
 */
package com.bravezo.siphone.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravezo.siphone.core.SipCoreCall;
import com.bravezo.siphone.core.SipCoreConfig;
import com.bravezo.siphone.core.SipCoreEvent.CallState;
import com.bravezo.siphone.core.SipCoreEvent.RegistrationState;
import com.bravezo.siphone.core.SipPhoneCtrl;
import com.bravezo.siphone.web.ASipAssist.ASipEvent;
import com.bravezo.siphone.web.ASipAssist.ASipMethod;

public class ASipCenter {
	private static ASipCenter instance = null;
	/**
	 * Returns the one shared instance, creating it on the first call.
	 */
	public static final ASipCenter instance() 
    {
		if (instance== null){
			instance= new ASipCenter();
		}
		return instance;
	}	
	
	public ASipCenter(){
		_webView=null;
		_mainView=null;
		_callBackEvent=null;
		_oAppAssist=new ASipAssist();
		// Reused by both InvokeMethod and InvokeResultMethod, which re-initialise it with their
		// new parameter string on every call, so its contents only hold for the call in progress.
		_oParam=new ASipAssist.sParam("\\|");
		
		//初始化Call/UA
		_mSipCtrl=SipPhoneCtrl.Instance();
		// Events from the controller only reach the page through this callback, which turns each
		// state into an InvokeJsFunction call.
		_mSipCtrl.RegisterEvent(new SipPhoneCtrl.IEvent(){
			@Override
			public void onRegistrationStateChanged(RegistrationState cstate,String message)
			{
				//ignore repeated states
		    	if(_mUAState==cstate)
		    		return;
		    	
		    	// _mUAState starts as RegistrationNone, so a first report of RegistrationNone is
		    	// dropped by the check above and does not trigger UnInitial or a failure event.
		    	_mUAState=cstate;
		    	Log.e(_tag,cstate.toString());
		    	
		    	// After a failure the controller is uninitialised, so the page must call Initial
		    	// again before it can register. The empty argument produces a call such as
		    	// onFail().
		    	if(cstate==RegistrationState.RegistrationNone
				   ||cstate==RegistrationState.RegistrationFailed ){
		    		_mSipCtrl.UnInitial();
		    		InvokeJsFunction(ASipEvent.Event_OnLoginFailure, "");//register failed
		    	}
				else if(cstate==RegistrationState.RegistrationCleared)
				{
					InvokeJsFunction(ASipEvent.Event_OnLogoutSuccess,"");//unregistered
				}
				else if(cstate==RegistrationState.RegistrationOk){
					InvokeJsFunction(ASipEvent.Event_OnLoginSuccess, "");//register ok
				}
			}
			@Override
			public void onCallStateChanged(SipCoreCall call,CallState cstate,String message)
			{
				if(cstate==CallState.IncomingReceived){
					// The call is stored before the null check, so a null call clears the stored
					// one and nothing is sent to the page.
					_mCall=call;
					if(_mCall==null)
						return;
					
					InvokeJsFunction(ASipEvent.Event_OnRing, GetJSString(call.sNum));//incoming call
					// The app is woken only after the page has been told about the ring.
					if(_callBackEvent!=null){
						_callBackEvent.WakeUpApp();
					}
				}
				else if(cstate==CallState.OutgoingInit){
					_mCall=call;
					if(_mCall==null)
						return;
					InvokeJsFunction(ASipEvent.Event_OnOrigated, GetJSString(call.sNum));//outgoing call
				}

				else if( cstate==CallState.CallEnd 
					|| cstate==CallState.Error
					|| cstate==CallState.CallReleased){
					// All three end states give the same event, and the stored call is left as it
					// was.
					InvokeJsFunction(ASipEvent.Event_OnDisconnected, "");//call released
				}
				else if(cstate==CallState.Connected){
					InvokeJsFunction(ASipEvent.Event_OnConnected, "");//call connected
				}

			}
			@Override
			public void onMessage(int cstate,String message)
			{

			}
		});//注册回调函数
    	_mSipCtrl.SetWakeUpApp(true);
	}
	static String _tag = "ASipCenter"; 
	SipPhoneWebView _webView=null;
	Context _mainView=null;
	SipPhoneWebView.IEvent _callBackEvent=null;
	ASipAssist _oAppAssist=null;
	ASipAssist.sParam _oParam=null;
	SipPhoneCtrl _mSipCtrl=null;
	private SipCoreCall _mCall=null;
	/**
	 * Last registration state reported to the page, used only to drop repeated reports.
	 */
	private RegistrationState _mUAState=RegistrationState.RegistrationNone;

	
	
	public void SetWebView(SipPhoneWebView webView,Context ct){
		_webView=webView;
		_mainView=ct;
	}
	
	public void SetEventEntrance(SipPhoneWebView.IEvent e)
	{
		_callBackEvent=e;
	}	
	//接口实现
	 public void SetAttribute(String sName, String sValue)
     {
    	 // A name missing from the method table yields -1, which falls to the default case, so
    	 // unknown attributes are ignored without any error.
    	 int lType = _oAppAssist._oMethodVector.GetIndexValueByKey(sName);
    	 switch (lType)
         {
    	 	case ASipMethod.Attribute_Server:
    	 		
                	_mSipCtrl.SetServer(sValue);
                	
                break;
            case ASipMethod.Attribute_Domain:
                
                	_mSipCtrl.SetDomain(sValue);

                break;
            case ASipMethod.Attribute_Number:
                	_mSipCtrl.SetNumber(sValue);
                break;
            case ASipMethod.Attribute_PassWord:
				
					_mSipCtrl.SetPassWord(sValue);
                    
                break;
            case ASipMethod.Attribute_AuthName:
				
					_mSipCtrl.SetAuthName(sValue);
					
                break;
	        case ASipMethod.Attribute_AuthType:
	           
					_mSipCtrl.SetAuthType(ASipAssist.StringToInt(sValue));
  
					
	            break;
	        case ASipMethod.Attribute_ServerPort:
	            	_mSipCtrl.SetServerPort(ASipAssist.StringToInt(sValue));
		            	
	            break;
	        case ASipMethod.Attribute_MeidaType:
	        	// A value of 0 selects GaltaLio and any other integer selects RTP. GetAttribute
	        	// reports the enum ordinal instead.
	        	_mSipCtrl.SetMeidaType(ASipAssist.StringToInt(sValue) == 0 ? SipCoreConfig.MediaType.GaltaLio : SipCoreConfig.MediaType.RTP);
	        	break;
	        case ASipMethod.Attribute_TraceFlag:
	            	
						_mSipCtrl.SetTraceFlag(ASipAssist.StringToInt(sValue));
						
	            break;
	        case ASipMethod.Attribute_SipService:
	        	// Only the value 1 enables the service; every other value disables it.
	        	_mSipCtrl.SetSipService(ASipAssist.StringToInt(sValue)==1);
	        	
	        	break;
	        case ASipMethod.Attribute_LogFileEnable:
	        	_mSipCtrl.SetFileFlag(ASipAssist.StringToInt(sValue));
	        	break;
          default:
              break;
         }//end of switch()
     }//end of SetAttribute
	 public String GetAttribute(String sName)
     {
    	 // Unknown names return this empty string. Numeric attributes are formatted as decimal
    	 // text, and SipService is reported as 1 or 0.
    	 String strValue="";
    	 int lType = _oAppAssist._oMethodVector.GetIndexValueByKey(sName);
    	 switch (lType)
         {
    	 	case ASipMethod.Attribute_Server:
                strValue = _mSipCtrl.GetServer();
                break;
            case ASipMethod.Attribute_Domain:
                strValue = _mSipCtrl.GetDomain();
                 break;
            case ASipMethod.Attribute_Number:
                 strValue = _mSipCtrl.GetNumber();
                 break;
            case ASipMethod.Attribute_PassWord:
                 strValue = _mSipCtrl.GetPassWord();
                 break;
            case ASipMethod.Attribute_AuthName:
                 strValue = _mSipCtrl.GetAuthName();
                 break;
	        case ASipMethod.Attribute_AuthType:
	            strValue = String.format("%d", _mSipCtrl.GetAuthType());
	            	
	            break;
	        case ASipMethod.Attribute_ServerPort:
	            
		            	
			            strValue = String.format("%d", _mSipCtrl.GetServerPort());
	            break;
	        case ASipMethod.Attribute_MeidaType:
	        	strValue = String.format("%d", _mSipCtrl.GetMeidaType().ordinal());
	        	break;
	        case ASipMethod.Attribute_TraceFlag:
	           
	            	
		            	strValue = String.format("%d", _mSipCtrl.GetTraceFlag());
		            	
	            break;
	        case ASipMethod.Attribute_SipService:
	        	strValue = String.format("%d", _mSipCtrl.GetSipService() ? 1 : 0);
        	
	        	break;	         
	        case ASipMethod.Attribute_LogFileEnable:
	        	strValue = String.format("%d", _mSipCtrl.GetFileFlag());
	        	break;
          default:
              break;
         }//end of switch()
    	 return strValue;
     }
	 public String InvokeResultMethod(String sName, String sParam1)
     {
    	 // Only Method_GetVersion yields a value; any other name returns an empty string.
    	 String sReturn="";
    	 int lType = _oAppAssist._oMethodVector.GetIndexValueByKey(sName);
    	 _oParam.Init(sParam1);
         switch (lType)
         {
             case ASipMethod.Method_GetVersion:
         		sReturn = _mSipCtrl.GetVersion();
         		break;       		
         		
              default:
                  break;
         }//end of switch()
         return sReturn;
     }
	    public void InvokeMethod(String sName, String sParam1)
	    {
	        int lType = _oAppAssist._oMethodVector.GetIndexValueByKey(sName);
	        _oParam.Init(sParam1);
	        switch (lType)
	        {
	            case ASipMethod.Method_Initial:
	            	// Uses the Context stored by SetWebView, which is null if SetWebView has not
	            	// run yet.
	            	_mSipCtrl.Initial(_mainView);
	                break;
	            case ASipMethod.Method_UnInitial:
	            	_mSipCtrl.UnInitial();
	                break;
	            case ASipMethod.Method_ReleasePA:
	            	_mSipCtrl.UnRegister();
	                break;
	            case ASipMethod.Method_RegisterPA:
	            	
	            	_mSipCtrl.Register();
	            	
	            	break;
	            // Lets a freshly loaded page catch up on state it missed. Nothing at all is sent
	            // unless registration is OK, so an unregistered core gives no failure event here,
	            // and a registered core with no active call sends only the login event.
	            case ASipMethod.Method_GetCoreStatus:
        	    {
        	    	//replay the current registration and call state to the page
	        	    SipCoreCall sipCall = _mSipCtrl.GetSipCall();
        	    	if(sipCall.regState==RegistrationState.RegistrationOk)
        	    	{
        	    		InvokeJsFunction(ASipEvent.Event_OnLoginSuccess, "");
        	    		if(sipCall.callState== CallState.IncomingReceived){
        	    			InvokeJsFunction(ASipEvent.Event_OnRing, GetJSString(sipCall.sNum));
        	    		}
        	    		else if(sipCall.callState==CallState.OutgoingInit){
        	    			InvokeJsFunction(ASipEvent.Event_OnOrigated, GetJSString(sipCall.sNum));
        	    		}
        	    		else if(sipCall.callState==CallState.Connected){
        	    			InvokeJsFunction(ASipEvent.Event_OnConnected, "");
        	    		}
        	    		
        	    		
        	    	}
        		 }
	                break;
	            case ASipMethod.Method_DoCall:
	            	// A bare number such as 1001 becomes "1001@" followed by the configured
	            	// server. A target that already contains @ is used unchanged, and an empty
	            	// parameter becomes "@" followed by the server.
	            	String sDestNum = _oParam.GetStringByIndex(0, "");
	            	if(sDestNum.indexOf("@")<0)
	            		sDestNum += "@" + _mSipCtrl.GetServer();
	            	
	            	_mSipCtrl.DoCall(sDestNum, null);
	                break;
	            case ASipMethod.Method_Pickup:
	            	_mSipCtrl.Answer();
	            		
	                break;
	            // Rejecting a ringing call and hanging up an active one both go through
	            // Disconnect.
	            case ASipMethod.Method_Reject:
	            case ASipMethod.Method_Disconnect:
	            	_mSipCtrl.Disconnect();
	                break;	                
	            case ASipMethod.Method_SendDTMF:  
	            	
	            	// The first parameter is read as an integer, with 0 as the default.
	            	_mSipCtrl.SendDtmf( _oParam.GetIntByIndex(0, 0));
	            	
	            	break;
	            case ASipMethod.Method_ExitApp:
	            	// The controller is uninitialised before the host app is asked to exit, even
	            	// if no exit callback is set.
	            	_mSipCtrl.UnInitial();
	            	if(_callBackEvent != null)
	            		_callBackEvent.ExitApp();
	            	break;
	              default:
	                  break;
	        }//end of switch()      
	    }//end of InvokeMethod

	    public void RegisterEvent(String eventKey,String eventFun){
	    	// SetItemValue only updates keys already in the event table, and -1 keeps each key's
	    	// event index. A name the table does not know is therefore ignored and the false
	    	// result is discarded.
	    	_oAppAssist._oEventVector.SetItemValue(eventKey, eventFun, -1);
	    }
	    
	    private  String GetJSString(String strValue){
	    	return GetJSString(strValue,true);
	    }
	    
	    /**
	     * Both branches wrap the value in double quotes so it can be placed in a JavaScript call.
	     * Only the first branch escapes the content first.
	     */
	    private String GetJSString(String strValue,boolean bFormatString){
	    	if(bFormatString){
	    		strValue=GetValidFormatString(strValue);
	    		return String.format("\"%s\"", strValue);
	    	}
	    	else
	    		return String.format("\"%s\"", strValue);
	    }
	    
	    private String GetValidFormatString(String strValue){
	    	strValue=strValue.replaceAll("\"", "'");
	    	StringBuilder sb=new StringBuilder(strValue.length());
	    	for(int i=0;i<strValue.length();i++){
	    		char c=strValue.charAt(i);
	    		if(c<0x20||c>0x7e||c=='\\'||c=='\''||c=='%'||c=='<'||c=='>'||c=='&')
	    			sb.append(String.format("\\u%04x",(int)c));
	    		else
	    			sb.append(c);
	    	}
	    	return sb.toString();
	    }
	    
	    
	    private void InvokeJsFunction(int nIndex,String strParams){
	    	// Finds the page function registered for this event code; the lookup gives an empty
	    	// name if none is set.
	    	String strJsFunName=_oAppAssist._oEventVector.GetFunValueByIndex(nIndex);
	    	if(strJsFunName=="")
	    		return;
	    	if(_webView!=null){
	    		// A function registered as onRing, given the argument "1001", runs as
	    		// onRing("1001"). ExecuteJs posts it to the view's thread, and it is silently
	    		// dropped if no view is bound.
	    		_webView.ExecuteJs(strJsFunName+"("+strParams+")");
	    	}
	    }
	private void SetConfigString(Context ct, String strName, String strValue){
		SharedPreferences mPerferences;
		mPerferences = PreferenceManager.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor mEditor = mPerferences.edit();
		mEditor.putString(strName, strValue);
		// commit writes synchronously before returning.
		mEditor.commit();
	}
	
	private String GetConfigString(Context ct, String strName, String strDefault){
		SharedPreferences mPerferences;
		mPerferences = PreferenceManager.getDefaultSharedPreferences(ct);
		try{
			String strReturn = mPerferences.getString(strName, strDefault);
			return strReturn;
		}
		catch(ClassCastException e){
			return strDefault;
		}
	}
}//End of class
