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

public class ASipCenter {
	private static ASipCenter instance = null;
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
		_oParam=new ASipAssist.sParam("\\|");
		
		//初始化Call/UA
		_mSipCtrl=SipPhoneCtrl.Instance();
		_mSipCtrl.RegisterEvent(new SipPhoneCtrl.IEvent(){
			@Override
			public void onRegistrationStateChanged(RegistrationState cstate,String message)
			{
				//ignore repeated states
		    	if(_mUAState==cstate)
		    		return;
		    	
		    	_mUAState=cstate;
		    	Log.e(_tag,cstate.toString());
		    	
		    	if(cstate==RegistrationState.RegistrationNone
				   ||cstate==RegistrationState.RegistrationFailed ){
		    		_mSipCtrl.UnInitial();
		    		InvokeJsFunction(6, "");//register failed
		    	}
				else if(cstate==RegistrationState.RegistrationCleared)
				{
					InvokeJsFunction(7,"");//unregistered
				}
				else if(cstate==RegistrationState.RegistrationOk){
					InvokeJsFunction(5, "");//register ok
				}
			}
			@Override
			public void onCallStateChanged(SipCoreCall call,CallState cstate,String message)
			{
				if(cstate==CallState.IncomingReceived){
					_mCall=call;
					if(_mCall==null)
						return;
					
					InvokeJsFunction(0, GetJSString(call.sNum));//incoming call
					if(_callBackEvent!=null){
						_callBackEvent.WakeUpApp();
					}
				}
				else if(cstate==CallState.OutgoingInit){
					_mCall=call;
					if(_mCall==null)
						return;
					InvokeJsFunction(1, GetJSString(call.sNum));//outgoing call
				}

				else if( cstate==CallState.CallEnd 
					|| cstate==CallState.Error
					|| cstate==CallState.CallReleased){
					InvokeJsFunction(2, "");//call released
				}
				else if(cstate==CallState.Connected){
					InvokeJsFunction(3, "");//call connected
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
    	 int lType = _oAppAssist._oMethodVector.GetIndexValueByKey(sName);
    	 switch (lType)
         {
    	 	case 0:
    	 		
                	_mSipCtrl.SetServer(sValue);
                	
                break;
            case 1:
                
                	_mSipCtrl.SetDomain(sValue);

                break;
            case 2:
                	_mSipCtrl.SetNumber(sValue);
                break;
            case 3:
				
					_mSipCtrl.SetPassWord(sValue);
                    
                break;
            case 4:
				
					_mSipCtrl.SetAuthName(sValue);
					
                break;
	        case 5:
	           
					_mSipCtrl.SetAuthType(ASipAssist.StringToInt(sValue));
  
					
	            break;
	        case 6:
	            	_mSipCtrl.SetServerPort(ASipAssist.StringToInt(sValue));
		            	
	            break;
	        case 7:
	        	_mSipCtrl.SetMeidaType(ASipAssist.StringToInt(sValue) == 0 ? SipCoreConfig.MediaType.GaltaLio : SipCoreConfig.MediaType.RTP);
	        	break;
	        case 8:
	            	
						_mSipCtrl.SetTraceFlag(ASipAssist.StringToInt(sValue));
						
	            break;
	        case 9:
	        	_mSipCtrl.SetSipService( (ASipAssist.StringToInt(sValue)==1)? true:false);
	        	
	        	break;
	        case 10:
	        	_mSipCtrl.SetFileFlag(ASipAssist.StringToInt(sValue));
	        	break;
          default:
              break;
         }//end of switch()
     }//end of SetAttribute
	 public String GetAttribute(String sName)
     {
    	 String strValue="";
    	 int lType = _oAppAssist._oMethodVector.GetIndexValueByKey(sName);
    	 switch (lType)
         {
    	 	case 0:
                strValue = _mSipCtrl.GetServer();
                break;
            case 1:
                strValue = _mSipCtrl.GetDomain();
                 break;
            case 2:
                 strValue = _mSipCtrl.GetNumber();
                 break;
            case 3:
                 strValue = _mSipCtrl.GetPassWord();
                 break;
            case 4:
                 strValue = _mSipCtrl.GetAuthName();
                 break;
	        case 5:
	            strValue = String.format("%d", _mSipCtrl.GetAuthType());
	            	
	            break;
	        case 6:
	            
		            	
			            strValue = String.format("%d", _mSipCtrl.GetServerPort());
	            break;
	        case 7:
	        	strValue = String.format("%d", _mSipCtrl.GetMeidaType().ordinal());
	        	break;
	        case 8:
	           
	            	
		            	strValue = String.format("%d", _mSipCtrl.GetTraceFlag());
		            	
	            break;
	        case 9:
	        	strValue = String.format("%d", _mSipCtrl.GetSipService() ? 1 : 0);
        	
	        	break;	         
	        case 10:
	        	strValue = String.format("%d", _mSipCtrl.GetFileFlag());
	        	break;
          default:
              break;
         }//end of switch()
    	 return strValue;
     }
	 public String InvokeResultMethod(String sName, String sParam1)
     {
    	 String sReturn="";
    	 int lType = _oAppAssist._oMethodVector.GetIndexValueByKey(sName);
    	 _oParam.Init(sParam1);
         switch (lType)
         {
             case 52:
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
	            case 50:
	            	_mSipCtrl.Initial(_mainView);
	                break;
	            case 51:
	            	_mSipCtrl.UnInitial();
	                break;
	            case 61:
	            	_mSipCtrl.UnRegister();
	                break;
	            case 60:
	            	
	            	_mSipCtrl.Register();
	            	
	            	break;
	            case 53:
        	    {
        	    	//replay the current registration and call state to the page
	        	    SipCoreCall sipCall = _mSipCtrl.GetSipCall();
        	    	if(sipCall.regState==RegistrationState.RegistrationOk)
        	    	{
        	    		InvokeJsFunction(5, "");
        	    		if(sipCall.callState== CallState.IncomingReceived){
        	    			InvokeJsFunction(0, GetJSString(sipCall.sNum));
        	    		}
        	    		else if(sipCall.callState==CallState.OutgoingInit){
        	    			InvokeJsFunction(1, GetJSString(sipCall.sNum));
        	    		}
        	    		else if(sipCall.callState==CallState.Connected){
        	    			InvokeJsFunction(3, "");
        	    		}
        	    		
        	    		
        	    	}
        		 }
	                break;
	            case 65:
	            	String sDestNum = _oParam.GetStringByIndex(0, "");
	            	if(sDestNum.indexOf("@")<0)
	            		sDestNum += "@" + _mSipCtrl.GetServer();
	            	
	            	_mSipCtrl.DoCall(sDestNum, null);
	                break;
	            case 62:
	            	_mSipCtrl.Answer();
	            		
	                break;
	            case 63:
	            case 64:
	            	_mSipCtrl.Disconnect();
	                break;	                
	            case 66:  
	            	
	            	_mSipCtrl.SendDtmf( _oParam.GetIntByIndex(0, 0));
	            	
	            	break;
	            case 200:
	            	_mSipCtrl.UnInitial();
	            	if(_callBackEvent != null)
	            		_callBackEvent.ExitApp();
	            	break;
	              default:
	                  break;
	        }//end of switch()      
	    }//end of InvokeMethod

	    public void RegisterEvent(String eventKey,String eventFun){
	    	_oAppAssist._oEventVector.SetItemValue(eventKey, eventFun, -1);
	    }
	    
	    private  String GetJSString(String strValue){
	    	return GetJSString(strValue,true);
	    }
	    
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
	    	String strJsFunName=_oAppAssist._oEventVector.GetFunValueByIndex(nIndex);
	    	if(strJsFunName=="")
	    		return;
	    	if(_webView!=null){
	    		_webView.ExecuteJs(strJsFunName+"("+strParams+")");
	    	}
	    }
	private void SetConfigString(Context ct, String strName, String strValue){
		SharedPreferences mPerferences;
		mPerferences = PreferenceManager.getDefaultSharedPreferences(ct);
		SharedPreferences.Editor mEditor = mPerferences.edit();
		mEditor.putString(strName, strValue);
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
