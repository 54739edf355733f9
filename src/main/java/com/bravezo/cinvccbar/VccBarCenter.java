/*
 * Drives an agent's call-handling bar. Public commands check that start-up has finished and that
 * the matching button is enabled, then send a request through an AcpDevice. The device's callback
 * feeds server confirmations and call events back into OnRecieveAcpMessage, which turns them into
 * button-scene changes, ring, connect and end reports, and method responses, all relayed by
 * EventCallBackImp to the registered VccBarCtrl.IEvent. Start-up is a chain: Initial opens the
 * socket, the initial confirmation sends sign-in, sign-in runs RegisterPhone, and for SIP phones
 * the registration result in SetRegisterResult completes it. Only at the end of that chain does
 * _IsInitial become true. The agent settings, the current-call data, the last reported scene and
 * the wake lock are state shared by all these paths.
 */
package com.bravezo.cinvccbar;

import android.content.Context;
import android.os.PowerManager;
import android.os.StrictMode;

import com.bravezo.cinvccbar.VccBarPublic.AgentInitialStatus_t;
import com.bravezo.cinvccbar.VccBarPublic.BtnStatus;
import com.bravezo.cinvccbar.VccBarPublic.PhoneType_t;
import com.bravezo.cinvccbar.acp.ACPEvent_t;
import com.bravezo.cinvccbar.acp.AcpCallBack;
import com.bravezo.cinvccbar.acp.AcpCallInfo;
import com.bravezo.cinvccbar.acp.AcpDevice;
import com.bravezo.cinvccbar.acp.AcpEnumVector.AcpCmdCode;
import com.bravezo.cinvccbar.acp.AcpEnumVector.AgentState;
import com.bravezo.cinvccbar.acp.AcpEnumVector.CallScene;
import com.bravezo.cinvccbar.acp.AcpEnumVector.EventType;
import com.bravezo.cinvccbar.acp.AcpEnumVector.ServiceID;
import com.bravezo.cinvccbar.acp.AcpEnumVector.SocketMode;
import com.bravezo.cinvccbar.acp.AcpParser;
import com.bravezo.cinvccbar.acp.AcpPublic;
import com.bravezo.siphone.core.SipCoreCall;
import com.bravezo.siphone.core.SipCoreEvent;
import com.bravezo.siphone.core.SipPhoneCtrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers take the instance from getInstance, fill _agentInfo, set the event entrance and then
 * call Initial. Everything after that is driven by server events.
 */
public class VccBarCenter {
	
	
	
	static String _tag = "VccBarCenter";
	/**
	 * Results from AcpDevice are passed straight through, so callers can also see codes other than
	 * these two.
	 */
	final static int VccBarCenter_Success = 0;  
	final static int VccBarCenter_Failure = -1;
	
	
	/**
	 * Shared instance. The constructor also stores itself here, so building another VccBarCenter
	 * replaces what getInstance returns.
	 */
	static VccBarCenter _acpCenter = null;
	
	
	/**
	 * Creates the instance on the first call and returns the same object after that.
	 */
	public static VccBarCenter getInstance() {
        if (_acpCenter == null) {
            _acpCenter = new VccBarCenter();
        }
        
        return _acpCenter;
    }
	
    public void SetTraceFlag(int nValue)
    {
    	_agentInfo._traceFlag = nValue;
    }
    
    public int GetTraceFlag()
    {
    	return _agentInfo._traceFlag;
    }
    
    /**
     * Applied to the SIP controller at once if it already exists. Otherwise RegisterSipPhone
     * passes the stored value when it creates the controller.
     */
    public void SetSipTrace(int traceFlag)
    {
    	_agentInfo._siptraceFlag = traceFlag;
    	if (_sipCtrl!=null)
    	{
    		_sipCtrl.SetTraceFlag(_agentInfo._siptraceFlag);
    	}
    }
    
    public int GetSipTrace()
    {
    	return _agentInfo._siptraceFlag;
    }
    
    public int GetLogFileFlag()
    {
    	return _agentInfo._enableFileLog;
    }
	
	
	/**
	 * Field initialisers run before this body, so _agentInfo already exists here. The port chosen
	 * by socket mode is set again by Initial for the HTTP-JSON and Socket.IO modes. Only the plain
	 * socket mode keeps the value set here or by the caller.
	 */
	public VccBarCenter()
	{
		_acpCenter = this;	
		
		if (_agentInfo._socketMode==SocketMode.SOCKETMODE_SOCKETIO)
		{
			_agentInfo._mainPort = 14812;
		}
		else
		{
			_agentInfo._mainPort = 14800;
		}
	}	
	
	/**
	 * Agent settings that the host app fills in before Initial. They also hold the values the
	 * server returns at sign-in and the per-button enable flags that gate most commands.
	 */
	public class AgentInfo_t {
		
		
		/**
		 * Gives one flag for each button ID from 0 to 30, all starting at 0. No button-gated
		 * command is enabled until the first button report arrives. A list that already has
		 * entries is left as it is.
		 */
		public AgentInfo_t(){
			
			
			if (_arrBtnIds.size()>0 ) 
			{
				return;
			}
			
			for (int i=0;i< 31 ; i++)
			{
				_arrBtnIds.add(0);
			}
		}	
		
		public String GetBtnIds()
		{
			return _userBtnID;
		}
		
		/**
		 * Called with each button report from FireOnReportBtnStatus. All flags are cleared first,
		 * then each '|'-separated ID is set to 1. For example, "0|2|5" enables IDs 0, 2 and 5 and
		 * disables the rest. An ID outside 0 to 30 makes List.set throw IndexOutOfBoundsException.
		 */
		public void SetBtnIds(String strBtnIds)
		{
			for(int i=0 ;i< _arrBtnIds.size();i++)
			{
				_arrBtnIds.set(i, 0);
			}
			
			_userBtnID = strBtnIds;
			String[] arr = strBtnIds.split("\\|");
			
			for (int i = 0 ;i< arr.length;i++)
			{
				_arrBtnIds.set(AcpPublic.StringToInt(arr[i]),1);
			}
		}
		
		/**
		 * True only for an ID in 0 to 30 whose flag is 1. Out-of-range IDs give false instead of
		 * throwing.
		 */
		public boolean IsBtnUserfull(int btnID)
		{
			if (btnID >=0 && btnID <= 30 )
			{			
				if ( _arrBtnIds.get(btnID) == 1 )
				{
					return true;
				}
			}
			
			return false;
		}
		
		
		public String _agentID = "";
		public int _agentType = 0;
		public String _dn = "";
		public String _vccId = "100004";
		public String _password = "111111";
		
		public String _mainIP ="192.168.2.136";
		/**
		 * Set again by the constructor and by Initial, depending on _socketMode.
		 */
		public int _mainPort = 14800;
		public String _backIP = "192.168.2.136";
		public int _backPort = 14801;
		
		
		/**
		 * Compared with PhoneType_t values. RegisterPhone, Answer, the sign-out handling and the
		 * auto-answer path all branch on it.
		 */
		public int _phoneType = 1;
		public String _sipServer = "192.168.2.176";
		public String _sipPassword = "00000000";
		public int _sipPort = 5066;
		
		public int _appType = 2;
		/**
		 * Also set from sign-in data index 15. A value of 1 sends any ring on the agent's own
		 * device down the auto-answer path.
		 */
		public int _autoAnswer = 0;
		public int _enableFileLog = 0;
		
		public String _mainURL = "";
		
		
		public String _taskId = "0";
		
		public int _ready = 0;
		public String _phoneNum = "";
		
		public String _logHttpCfg = "";
		
		/**
		 * Last scene passed to FireAgentWorkStatus. It is -1 until the first report, and
		 * GetCoreStatus then has nothing to replay.
		 */
		public  int _scenceid = -1;
		/**
		 * Master flag that went with that scene; GetCoreStatus replays it as well.
		 */
		public boolean _master = false;
		
		/**
		 * Compared with SocketMode constants in the constructor and in Initial to choose the
		 * transport and port.
		 */
		public int _socketMode = 2;
		
		
		/**
		 * Set by a successful sign-in confirmation. It is cleared on sign-in failure, sign-out,
		 * forced logout or session loss.
		 */
		public boolean _IsSignIn = false;
		/**
		 * Set true in this class only by FireOnInitalSuccess, the last step of start-up. IsInitial
		 * checks it. It is cleared on sign-out, session loss or initial failure.
		 */
		boolean _IsInitial = false;
		
		int _autoStatusInterval = 0;
		int _idleSubStatus = 0;
		
		
		/**
		 * The fields from here to _exitCause are filled by position from the sign-in
		 * confirmation's data array.
		 */
		public int _idleStatus;
		public String _groupID;
		public int _locked;
		public int _allTimeRecord;
		public int _deviceType;
		public String _forwardID;
		public int _forwardState;
		public int _answerType;
		public String _ctiEvent;
		public int _av;
		public String _substatus;
		public int _loginmode;
		public int _autoStatusInteval;
		public String _ctiVersion;
		public String _exitCause;
		
		/**
		 * Raw '|' list from the last button report, returned by GetBtnIds.
		 */
		public String _userBtnID = "";
		
		private int _traceFlag = 0;
		public int _siptraceFlag = 0;
		
		/**
		 * Indexed by button ID: 1 means enabled, 0 means disabled.
		 */
		public List<Integer> _arrBtnIds = new ArrayList<Integer>();
		
	}
	
	
	/**
	 * Data for the current call. It is filled from the originate, ring, answer, inside/outside
	 * call and record events. Connect and end reports read it, and ReleaseInfo resets it after
	 * each reported call end.
	 */
	public class ThisCallInfo {
		
		/**
		 * Set by the originate event. It lets answer success be reported in CST_MAKECALL scenes
		 * and decides the master flag passed with scene 9.
		 */
		public boolean _bOrigated = false;
		
		public String    _strRecordServer = "";
		public String    _strRecordFile = "";
		public String    _strNetworkInfo = "";
		public String    _alertTime = "";
		public String    _answerTimer = "";
		public String    _endTimer = "";
		/**
		 * The two ring times are the start points of the two alert durations in the call-end
		 * report.
		 */
		public String    _ringTime = ""; 
		public String    _userRingTime = ""; 
		
		public int _thisAutoStatusInteval;
		public int _thisIdleStatus;
		public int _thisIdleSubStatus;
		public String _alertingDevice ="";
		public String _taskID ="";
		public String _transParentParamet="";
		public String _authority ="";
		public String _areaCode ="";
		public String _fileName ="";
		public String _networkInfo ="";
		public String _queueTime ="";
		public int _thisAutoAnswer;
		
		public String    _userNo = "";
		
		
		/**
		 * Resets the strings and the originated flag. The int fields keep their values until the
		 * next ring event overwrites them.
		 */
		public void  ReleaseInfo()
		{
			_strRecordServer = "";
			_strRecordFile = "";
			_strNetworkInfo = "";
			_alertTime = "";
			_answerTimer = "";
			_endTimer = "";
			_ringTime = ""; 
			_userRingTime = "";
			_bOrigated = false;

			_alertingDevice = "";
			_taskID = "";
			_transParentParamet = "";
			_authority = "";
			_areaCode = "";
			_fileName = "";
			_networkInfo = "";
			_queueTime = "";
			_userNo = "";
			
			
		}
		
		
	}
	
	
	/**
	 * Created in Initial and set back to null when the session closes; the next Initial then
	 * builds a new one.
	 */
	private AcpDevice _acpDevice =  null;
	private EventCallBackImp _eventCallBack = new EventCallBackImp();
	public AgentInfo_t _agentInfo = new AgentInfo_t();
	
	//当前通话信息
	public ThisCallInfo _thisCallInfo = new ThisCallInfo();
	

	
	/**
	 * Start-up progress: Interfaced after the initial confirmation, SignIned after sign-in, and
	 * Completed once SIP registration succeeds. SetRegisterResult acts only in the SignIned state.
	 */
	private int _agentInitialStatus = AgentInitialStatus_t.AgentInitialNull;
	
	
	/**
	 * Created on the first SIP registration and reused after that.
	 */
	private SipPhoneCtrl _sipCtrl= null;
	/**
	 * Last SIP registration code. It is kept for the failure text sent if sign-out follows a
	 * failed registration.
	 */
	private int _sipCode = -1;
	

	/**
	 * Button lists last given to SerialBtn; this class only stores them.
	 */
	public String  _btnIds = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,15,16";
	public String  _btnHiddenIds = "0,15";
	
	
	/**
	 * Obtained in Initial. FireOnRingCallEvent needs it to create the wake lock.
	 */
	private PowerManager _mPowerManager;
	/**
	 * Partial wake lock, held from a ring on the agent's device until the call ends or the session
	 * closes.
	 */
	private PowerManager.WakeLock _mCallWakeLock;
	
	/**
	 * Returns success as soon as the socket opens. Start-up then continues asynchronously through
	 * the confirmations handled in OnRecieveAcpMessage. It fails at once if start-up has already
	 * completed.
	 */
	public int Initial()
	{
		if  (_agentInfo._IsInitial)
		{
			return  VccBarCenter_Failure;
		}
		
		
		OnPrompt(4407);
		

		
		if (_mPowerManager==null)
		{
				_mPowerManager = (PowerManager) VccBarPublic.instance().GetContext()
						   .getSystemService(Context.POWER_SERVICE);
		}
		
		 
		
	   
		if (_acpDevice==null) 
		{
			
			// The thread policy only logs disk and network use on this thread. The VM policy below
			// kills the process when a leaked SQLite object is detected (penaltyDeath).
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			
	  
	        .detectDiskReads()
	  
	        .detectDiskWrites()
	  
	        .detectNetwork()   // or .detectAll() for all detectable problems
	  
	        .penaltyLog()
	  
	        .build());
	
	        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
	  
	        .detectLeakedSqlLiteObjects()
	  
	        .penaltyLog()
	  
	        .penaltyDeath()
	  
	        .build());

			
			// All server traffic enters through this callback. msgType 0 goes to
			// OnRecieveAcpMessage, 1 to OnAcpMessageOutTime, and any other value to
			// OnAcpMessageInvoke.
			_acpDevice = new AcpDevice(new AcpCallBack.IAcpCallInfo() {
				
				@Override
				public void onNotify(AcpCallInfo callInfo, int msgType ) {
					// 0: response, 1: timeout, other: exception notification
					if (msgType == 0)
					{
						VccBarCenter.this.OnRecieveAcpMessage(callInfo);
					}
					else
					{
						if (msgType == 1)
						{
							VccBarCenter.this.OnAcpMessageOutTime(callInfo);
						}
						else
						{
							VccBarCenter.this.OnAcpMessageInvoke(callInfo);
						}
					}
				}
			});
		}
		
	
		// The transport follows _socketMode. Each of the two special modes forces its own port
		// over the configured one; for example, HTTP-JSON always connects to 15100.
		if (_agentInfo._socketMode==SocketMode.SOCKETMODE_HTTPJSON)
		{
			_agentInfo._mainPort = 15100;
			
			_acpDevice.SetAgentInfo(_agentInfo);
			
			int lReturn = _acpDevice.OpenSocketHttpJson(_agentInfo._mainIP, _agentInfo._mainPort );
			
			if (lReturn==AcpCmdCode.ACC_CMD_SUCCESS)
			{	
				return VccBarCenter_Success;
			}
			else
			{
				// In the two special modes a failure code is returned without a prompt. Only the
				// plain socket path below also prompts.
				return lReturn;
			}
		}
		else
		{
			if (_agentInfo._socketMode==SocketMode.SOCKETMODE_SOCKETIO)
			{
				_agentInfo._mainPort = 14812;
				
				_acpDevice.SetAgentInfo(_agentInfo);
				
				int lReturn = _acpDevice.OpenSocketIO(_agentInfo._mainIP, _agentInfo._mainPort );
				
				if (lReturn==AcpCmdCode.ACC_CMD_SUCCESS)
				{	
					return VccBarCenter_Success;
				}
				else
				{
					return lReturn;
				}
			}
		}
		
	
		
		// Plain socket mode connects to _mainIP and _mainPort as configured.
		_acpDevice.SetAgentInfo(_agentInfo);
		
		int lReturn = _acpDevice.OpenSocket(_agentInfo._mainIP, _agentInfo._mainPort );
		
		if (lReturn==AcpCmdCode.ACC_CMD_SUCCESS)
		{	
			return VccBarCenter_Success;
		}
		
		
		// The failure is shown to the app as a prompt with the code's description, and the same
		// code is returned.
		_eventCallBack.FireOnPrompt(lReturn, VccBarPublic.instance().GetErrorDescByCode(lReturn));
		return lReturn;
		
	}
	
	/**
	 * Only sends the sign-out request. Teardown happens when the sign-out confirmation arrives.
	 * The result is success whether or not the request was accepted.
	 */
	public int UnInitial()
	{
		
		if(!IsInitial("UnInitial"))
		{
			return VccBarCenter_Failure;
		}
		
		if (_acpDevice!=null)
		{
			if (_acpDevice.SignOut()==AcpCmdCode.ACC_CMD_SUCCESS)
			{
				
				return VccBarCenter_Success;
			}
		}
		
		
		
		return VccBarCenter_Success;
	}
	
	/**
	 * The lists are stored even when VccBarPublic has no BtnStatusConst yet. In that case success
	 * is returned without applying them.
	 */
	public int SerialBtn(String showIDS,String hiddenIDS)
	{
		_btnIds = showIDS;
		_btnHiddenIds = hiddenIDS;
		
		if (VccBarPublic.instance().GetBtnStatusConst()==null)
		{
			return VccBarCenter_Success;
		}
		else
		{
			return 	VccBarPublic.instance().GetBtnStatusConst().SetAgentBtns(showIDS,hiddenIDS);
		}
		
	}
	
	/**
	 * Replays the last reported scene: an init-success event, then the button and work reports for
	 * that scene. Nothing is replayed while _scenceid is -1.
	 */
	public int GetCoreStatus()
	{
		if  (!_agentInfo._IsInitial)
		{
			return VccBarCenter_Failure;
		}
		
		if (_agentInfo._scenceid != -1)
		{
			_eventCallBack.FireOnInitalSuccess();
			
			FireAgentWorkStatus(_agentInfo._scenceid, _agentInfo._master);
		}
		
		
		
		return VccBarCenter_Success;
        
	}
	
	/**
	 * The commands below share one gate. IsInitial is checked first, then the button flag from the
	 * last button report, and each refusal posts its own prompt. The value returned is the request
	 * result from AcpDevice; the outcome arrives later as a method-response event.
	 */
	public int SetIdle()
	{
		if (!IsInitial("SetIdle"))
		{
			return VccBarCenter_Failure;
		}
		
		if (!IsMethodEnable(BtnStatus.BtnSetIdle,"SetIdle"))
		{
			return VccBarCenter_Failure;
		}
		
		return _acpDevice.SetIdle();
	}
	
	public int SetBusy(int subStatus)
	{
		if (!IsInitial("SetBusy"))
		{
			return VccBarCenter_Failure;
		}
		
		if (! IsMethodEnable(BtnStatus.BtnSetBusy,"SetBusy"))
		{
			return VccBarCenter_Failure;
		}
		
		return _acpDevice.SetBusy(subStatus);
		
		
	}
	
	/**
	 * Uses no button flag. It is refused unless the agent status is AG_NOT_READY or AG_READY.
	 */
	public int SetWrapUp()
	{
		if (! IsInitial("SetWrapUp"))
		{
			return VccBarCenter_Failure;
		}
		
		if (_acpDevice.GetAgentStatus() !=  AgentState.AG_NOT_READY
				  && _acpDevice.GetAgentStatus() !=  AgentState.AG_READY)
		{
			return VccBarCenter_Failure;
		}
		
		return _acpDevice.SetWrapUp();
		
		
	}
	
	/**
	 * CTI parameter 4, the code that the set confirmation maps back to SetCTICallOutTask.
	 */
	public int SetCTICalloutTask(String TastNum)
	{
		if (!IsInitial("SetCTICalloutTask"))
		{
			return VccBarCenter_Failure;
		}
		
		return _acpDevice.SetCTIParam("", 4, TastNum, 0);
	}

	
	/**
	 * Sends a query only. The value comes back later through the GetCTICallOutTask method-response
	 * event, so the empty string returned here carries no result.
	 */
	public String  GetCTICalloutTask()
	{
		if (!IsInitial("GetCTICalloutTask"))
		{
			return  "";
		}
		
		_acpDevice.GetCTIParam("", 4, "", 0);
		
		return "";
	}

	/**
	 * Has no IsInitial check, so _acpDevice must exist. The data arrives in the GetCallData
	 * response.
	 */
	public String  GetCallData(String destAgentID)
	{
		_acpDevice.GetCTIParam(destAgentID, 2, "", 0);
		
		return "";
		
	}
	
	/**
	 * Parameter 2 sets the call data for destAgentID. The confirmation is reported as SetCallData.
	 */
	public int  SetCallData(String destAgentID,String calldata)
	{
		return _acpDevice.SetCTIParam(destAgentID, 2 , calldata,0);
	}

	public String GetTransfer()
	{
		_acpDevice.GetCTIParam("", 6, "", 0);
		   return "";
	}
	 
	/**
	 * Packs the three values as "device|state|type". For example, device 8002, state 1 and type 0
	 * give "8002|1|0".
	 */
	public int SetTransfer(String forwardDeviceID,int forwardState,int answerType)
	{
		String param = String.format("%s|%d|%d", forwardDeviceID,forwardState,answerType);
		
		return _acpDevice.SetCTIParam("",6, param, 0); 
	}
	 
	/**
	 * Read from the device's current call record, with no initialisation check.
	 */
	public String GetCallID()
	{
		return _acpDevice.GetCallID();
	}
	
	
	public String GetCallInfo()
	{
		return _acpDevice.GetCallInfo();
	}   

	/**
	 * Parameter 7, reported back as SetTransparentParameter.
	 */
	public int SetTransparentParameter(String transparentParam)
	{
		return _acpDevice.SetCTIParam("", 7, transparentParam,0);
		
	}
	
	/**
	 * Returns 0 before initialisation instead of asking the device.
	 */
	public int GetAgentStatus()
	{
		if (!_agentInfo._IsInitial)
		{
			return 0;
		}
		return _acpDevice.GetAgentStatus();
	}
	/**
	 * Gives a sub-status only while GetAgentStatus returns 1, and -1 otherwise, including before
	 * initialisation.
	 */
	public int GetAgentSubBusyStatus()
    {
        if (GetAgentStatus() == 1)
        {
            return _acpDevice.GetAgentSubBusyStatus();
        }

        return -1;
     }
	
	
    /**
     * Text taken from sign-in data index 12, not a live value.
     */
    public String GetBusySubStatus()
    {
        return _agentInfo._substatus;
    }
    
    /**
     * Set uses parameter 8, while GetDisplayNumber queries parameter 21.
     */
    public int SetDisplayNumber(String destNum)
    {
        
    	return _acpDevice.SetCTIParam("",8, destNum,0);
    }
    
    public String GetDisplayNumber()
    {
         
        _acpDevice.GetCTIParam("",21,"",0);
        return "";
    }
    
    public int  SetActiveService(String ServiceNum)
    {
      
        return _acpDevice.SetCTIParam("",26,ServiceNum,0);
    }
    
    public String GetActiveService()
    {
       
        _acpDevice.GetCTIParam("",26,"",0);
        return "";
    }
    
    
    /**
     * Text taken from sign-in data index 17.
     */
    public String GetExitCause()
    {
    	
    	return _agentInfo._exitCause;
    }
    
    /**
     * Packs "Num|State"; for example, number 8003 with state 1 gives "8003|1".
     */
    public int SetForwardNumber(String Num, int State)
    {
        String param = String.format("%s|%d", Num, State);
        return _acpDevice.SetCTIParam("", 25, param, 0);
    }
    
    public String GetForwardNumber()
    {
         
        _acpDevice.GetCTIParam("",25,"",0);
        return  "";
        
    }
    
    /**
     * Passes log-upload settings to the device. A type-4 system message also calls this.
     */
    public void SetUploadLogResponse(String strParam)
    {
    	_acpDevice.UploadLogResponse(strParam);
    	
    }
    
    
    /**
     * A blank DestNum gets prompt 4312 and failure; a null one throws. Any serviceDirect other
     * than 2 or 3 becomes 2, so 7 is sent as 2. The agent's _dn is passed along with the target.
     */
    public int CallOutSide(String DestNum,int serviceDirect,String taskID,String transParentParam,String phoneID )
    {
        if  (!IsInitial("CallOutSide"))
        {
            return  VccBarCenter_Failure;
        }

        if (!IsMethodEnable(BtnStatus.BtnMakeCall, "CallOutSide"))
        {
            return VccBarCenter_Failure;
        }

        if( DestNum.trim().equals("") )
        {
            OnPrompt(4312);
            return VccBarCenter_Failure;
        }

        if (serviceDirect != 2 
                && serviceDirect != 3)
        {
            serviceDirect = 2;
        }

        return _acpDevice.CallOutSide(DestNum, _agentInfo._dn, taskID, transParentParam, phoneID, serviceDirect);
    }
    
    /**
     * The serviceDirect argument is replaced: 5 is sent in every case.
     */
    public int CallIn(String DestAgentID,int serviceDirect,String taskID,String transParentParam )
    {
        if  (!IsInitial("CallIn"))
        {
            return  VccBarCenter_Failure;
        }

        if (!IsMethodEnable(BtnStatus.BtnMakeCall, "CallIn"))
        {
            return VccBarCenter_Failure;
        }

        if( DestAgentID.trim().equals("") )
        {
            OnPrompt(4312);
            return VccBarCenter_Failure;
        }

        
        serviceDirect = 5;
        
        return _acpDevice.CallInside(DestAgentID, taskID, transParentParam, serviceDirect);
        
    }
    
    
    /**
     * Needs at least two devices in the current call. The first device whose ID differs from the
     * agent's _dn is passed as callingDeviceID, or an empty ID if every device matches.
     */
    public int TransferOut(int lTransferType,String DestNum)
    {
        if  (!IsInitial("TransferOut"))
        {
            return  VccBarCenter_Failure;
        }

        if (!IsMethodEnable(BtnStatus.BtnTransferOut, "TransferOut"))
        {
            return VccBarCenter_Failure;
        }
        if( DestNum.trim().equals("") )
        {
       
        	OnPrompt(4312);
            return VccBarCenter_Failure;
        }

        AcpCallInfo callInfo = _acpDevice._callInfo;

        if ( callInfo.GetDeviceCount() < 2 )
        {
            return VccBarCenter_Failure;
        }
        
        String callingDeviceID = "";
        for (int j = 0;j < callInfo.acpEvent.body.callinfo.device.size();j++)
        {
        	if (! callInfo.acpEvent.body.callinfo.device.get(j).deviceID.equals(_agentInfo._dn) )
            {
        		callingDeviceID = callInfo.acpEvent.body.callinfo.device.get(j).deviceID;

                break;
            }
            
        }

        return _acpDevice.SingleStepTransfer(DestNum, lTransferType, callingDeviceID);
        
    }
    
    /**
     * Holds the device returned by GetUserDevice and fails when there is none.
     */
    public int Hold()
    {
        if  (!IsInitial("Hold"))
        {
            return  VccBarCenter_Failure;
        }

        if (!IsMethodEnable(BtnStatus.BtnHold, "Hold"))
        {
            return VccBarCenter_Failure;
        }

        AcpCallInfo callInfo =  _acpDevice._callInfo;

        ACPEvent_t.Device_t userdevice = callInfo.GetUserDevice();

        if ( userdevice != null )
        {
            return _acpDevice.Hold(userdevice.deviceID);

        }

        return VccBarCenter_Failure;
    }
    
    /**
     * Retrieves whichever device GetHoldDevice reports and fails when nothing is held.
     */
    public int RetrieveHold()
    {
        if  (!IsInitial("RetrieveHold"))
        {
            return  VccBarCenter_Failure;
        }

        if (!IsMethodEnable(BtnStatus.BtnRetrieve, "RetrieveHold"))
        {
            return VccBarCenter_Failure;
        }

        AcpCallInfo callInfo = _acpDevice._callInfo;

        ACPEvent_t.Device_t userdevice = callInfo.GetHoldDevice();
        
        if ( userdevice != null)
        {
           return  _acpDevice.RetrieveHold(userdevice.deviceID);
        }

        return VccBarCenter_Failure;
    }
    
    /**
     * callType 1, or a call with at most two devices, releases the call for this agent. With more
     * devices one other party is released instead, chosen by the call scene. If no device
     * qualifies, the result is failure.
     */
    public int Disconnect(int callType)
    {
        if  (!IsInitial("Disconnect"))
        {
            return  VccBarCenter_Failure;
        }

        if (!IsMethodEnable(BtnStatus.BtnEndCall, "Disconnect"))
        {
            return VccBarCenter_Failure;
        }

        if (callType ==1)
        {
            return _acpDevice.ReleaseCall(_agentInfo._agentID);
        }

        AcpCallInfo callInfo = _acpDevice._callInfo;

        if ( callInfo.GetDeviceCount() <=2 )
        {
            return _acpDevice.ReleaseCall(_agentInfo._agentID);
        }
        else
        {
            for (int i=0;i< callInfo.acpEvent.body.callinfo.device.size() ;i++)
            {
            	String device = callInfo.acpEvent.body.callinfo.device.get(i).deviceID;

                if( ! device.equals(_agentInfo._dn) )
                {
                    int nSceneType = callInfo.GetCallScene();                  

                    if (nSceneType == CallScene.CST_CONSULT || nSceneType == CallScene.CST_CONSULTBEFORE)
                    {
                        // This is a reference comparison with the list entry. In consult scenes it
                        // picks the first non-agent device that is not the held one. If no device
                        // is held, the first non-agent device qualifies.
                        if (callInfo.GetHoldDevice() != callInfo.acpEvent.body.callinfo.device.get(i))
                        {
                            return _acpDevice.ReleaseCallbyCallID(_agentInfo._agentID, device);                           
                        }
                        
                    }
                    else
                    {
                        // Outside consult scenes, the calling and called devices are kept and the
                        // first other party is released. For example, agent 8001 with calling
                        // 6000, called 8001 and an added 7000 releases 7000.
                        if ( device.equals( callInfo.acpEvent.body.callinfo.calledDevice) 
                        	|| device.equals( callInfo.acpEvent.body.callinfo.callingDevice))
                        {                         

                        }
                        else
                        {
                            return _acpDevice.ReleaseCallbyCallID(_agentInfo._agentID, device);
                        }
                       
                    }

                    
                }
            }
            
            return VccBarCenter_Failure;
        }
    }
    
    /**
     * Only a SIP phone is answered here, through FireOnSipPhoneAnswer. For every other phone type
     * the call returns success without acting.
     */
    public int Answer()
    {
    	
    	
        if  (!IsInitial("Answer"))
        {
            return  VccBarCenter_Failure;
        }

        if (!IsMethodEnable(BtnStatus.BtnPickUp, "Answer"))
        {
            return VccBarCenter_Failure;
        }

        if ( _agentInfo._phoneType == PhoneType_t.PhoneYealink  )
        {
            
        	return VccBarCenter_Success;
        }

        if (_agentInfo._phoneType == PhoneType_t.PhoneSip)
        {
        	_eventCallBack.FireOnSipPhoneAnswer();
            return VccBarCenter_Success;
        }
        return VccBarCenter_Success;
    } 
    
    /**
     * Consults from the other party of the current call: the calling device, or the called device
     * when the calling device is the agent's own.
     */
    public int Consult(int lConsultType,String ConsultNum)
    {
        if  (!IsInitial("CallOutSide"))
        {
            return  VccBarCenter_Failure;
        }

        if (!IsMethodEnable(BtnStatus.BtnConsult, "Consult"))
        {
            return VccBarCenter_Failure;
        }

        String callNum = _acpDevice._callInfo.acpEvent.body.callinfo.callingDevice;

        if( callNum.equals( _acpDevice._callInfo.acpEvent.body.agent.deviceID ) )
        {
            callNum = _acpDevice._callInfo.acpEvent.body.callinfo.calledDevice;
        }

        return _acpDevice.Consultation(ConsultNum,lConsultType ,callNum);
    }
    
    /**
     * Needs at least two devices. The target is the first device that is neither the agent nor the
     * hold side. The result is failure if no such device exists.
     */
    public int  Transfer()
    {
        if  (!IsInitial("Transfer"))
        {
            return  VccBarCenter_Failure;
        }

        if (!IsMethodEnable(BtnStatus.BtnTransfer, "Transfer"))
        {
            return VccBarCenter_Failure;
        }

        AcpCallInfo callInfo = _acpDevice._callInfo;

        if ( callInfo.GetDeviceCount() < 2 )
        {
            return VccBarCenter_Failure;
        }

        ACPEvent_t.Device_t   holddevice = callInfo.GetHoldDevice();

        // With nothing held, the hold side is chosen: device 0, or device 1 when device 0 is the
        // agent. It is then replaced by the last non-agent device whose ID does not start with
        // "000002". For example, [8001 agent, 0000021, 6000] picks 6000 as hold and 0000021 as
        // target.
        if (holddevice ==  null)
        {
            holddevice = callInfo.acpEvent.body.callinfo.device.get(0);

            if ( _agentInfo._dn .equals(holddevice.deviceID) )
            {
                holddevice = callInfo.acpEvent.body.callinfo.device.get(1);
            }


            for (int i = 0;i< callInfo.acpEvent.body.callinfo.device.size();i++)
            {
                if (! callInfo.acpEvent.body.callinfo.device.get(i).deviceID .equals( _agentInfo._dn) )
                {
                   String device = callInfo.acpEvent.body.callinfo.device.get(i).deviceID;

                    if ( !device.startsWith("000002")  )
                    {
                        holddevice =   callInfo.acpEvent.body.callinfo.device.get(i);
                    }
                  
                }
            }
        }

        for (int j = 0;j< callInfo.acpEvent.body.callinfo.device.size();j++)
        {
            if ( !callInfo.acpEvent.body.callinfo.device.get(j).deviceID.equals(_agentInfo._dn) 
            	&& !callInfo.acpEvent.body.callinfo.device.get(j).deviceID.equals( holddevice.deviceID))
            {
                return _acpDevice.Transfer(callInfo.acpEvent.body.callinfo.device.get(j).deviceID, holddevice.deviceID);
            } 
        }


        return VccBarCenter_Failure;
    }
    
    /**
     * Conferences in the held device; fails when nothing is held.
     */
    public int Conference()
    {
        if  (!IsInitial("Conference"))
        {
            return  VccBarCenter_Failure;
        }

        if (!IsMethodEnable(BtnStatus.BtnConference, "Conference"))
        {
            return VccBarCenter_Failure;
        }

        //获取hold掉的设备是哪一个
        AcpCallInfo callInfo = _acpDevice._callInfo;
        ACPEvent_t.Device_t holddevice = callInfo.GetHoldDevice();

        if (holddevice != null)
        {
            return _acpDevice.Conference(holddevice.deviceID);
        }

        return VccBarCenter_Failure;
    }
    
    /**
     * Gated by the SendDTMF button. It fails when no device other than the agent's own is found.
     */
    public int  SendDTMF(String TapKey)
    {
        if  (!IsInitial("SendDTMF"))
        {
            return  VccBarCenter_Failure;
        }

        if (!IsMethodEnable(BtnStatus.BtnSendDtmf, "SendDTMF"))
        {
            return VccBarCenter_Failure;
        }

        ACPEvent_t.Device_t device =null;

        AcpCallInfo callInfo = _acpDevice._callInfo;

        // Two-party call: the loop stops at the first device that is not the agent's.
        if ( callInfo.GetDeviceCount() ==  2)
        {           
            for (int i = 0;i< callInfo.acpEvent.body.callinfo.device.size();i++)
            {
                device = callInfo.acpEvent.body.callinfo.device.get(i);

                if (device.deviceID.equals(_agentInfo._dn) )
                {
                    
                }
                else
                {
                    break;
                }               
            }
            
            
        }
        else
        {

            // Larger call: keeps the last non-agent device seen, but stops early at the calling
            // device.
            for (int i = 0;i< callInfo.acpEvent.body.callinfo.device.size();i++)
            {
                ACPEvent_t.Device_t other = callInfo.acpEvent.body.callinfo.device.get(i);

                if (other.deviceID.equals( _agentInfo._dn ) )
                {
                   
                }
                else
                {
                    device = other;
                    if (device.deviceID.equals( callInfo.acpEvent.body.callinfo.callingDevice) )
                    {
                        break;
                    }
                    else
                    {
                       
                    }
                }
                
            }
            
        }

        // The tones go to a device other than the agent's own: in a two-party call the other
        // party, otherwise the calling device, or else the last other device listed.
        if (device == null || device.deviceID.equals(_agentInfo._dn))
        {
            return VccBarCenter_Failure;
        }
        return _acpDevice.SendDTMF(TapKey, device.deviceID);
    }
    
    /**
     * Works only in a two-party call. The other device is handed to IVRNum; every other device
     * count gives failure.
     */
    public int Bridge(String IVRNum,int bEndCall)
    {
        if  (!IsInitial("Bridge"))
        {
            return  VccBarCenter_Failure;
        }

        if (!IsMethodEnable(BtnStatus.BtnBridge, "Bridge"))
        {
            return VccBarCenter_Failure;
        }
        
        ACPEvent_t.Device_t device =null;

        AcpCallInfo callInfo = _acpDevice._callInfo;

        if ( callInfo.GetDeviceCount() ==  2)
        {           
            for (int i = 0;i< callInfo.acpEvent.body.callinfo.device.size();i++)
            {
                device = callInfo.acpEvent.body.callinfo.device.get(i);

                if (!device.deviceID.equals( _agentInfo._dn ) )
                {
                    return _acpDevice.Bridge(IVRNum,device.deviceID);
                }
            }
            
            return VccBarCenter_Failure;
     
        }

        return VccBarCenter_Failure;
    }
    
    /**
     * Parameter 3 with the flag as decimal text, so 1 is sent as "1". The confirmation is reported
     * as Mute.
     */
    public int Mute(int flag)
    {
        if  (!IsInitial("Mute"))
        {
            return  VccBarCenter_Failure;
        }

        if (!IsMethodEnable(BtnStatus.BtnMute, "Mute"))
        {
            return VccBarCenter_Failure;
        }

        return _acpDevice.SetCTIParam("", 3, String.format("%d",flag),0);
    }
    
    
    /**
     * Requires exactly three devices. It releases the first one that is neither the agent, the
     * calling device nor the called device.
     */
    public int ReleaseThirdOne(int retrieveCall)
    {

        if  (!IsInitial("ReleaseThirdOne"))
        {
            return  VccBarCenter_Failure;
        }

        AcpCallInfo callInfo = _acpDevice._callInfo;

        if ( callInfo.GetDeviceCount() !=  3)
        {
            return VccBarCenter_Failure;

        }

        for (int i = 0;i< callInfo.acpEvent.body.callinfo.device.size();i++)
        {
           
            if ( !callInfo.acpEvent.body.callinfo.device.get(i).deviceID.equals( _agentInfo._dn  ) )
            {
            	String device = callInfo.acpEvent.body.callinfo.device.get(i).deviceID;

                if ( !device.equals(callInfo.acpEvent.body.callinfo.calledDevice ) 
                    && !device.equals(callInfo.acpEvent.body.callinfo.callingDevice) )
                {
                    return _acpDevice.ReleaseCallbyCallID(_agentInfo._agentID, device);                    
                }
            }
        }

        return VccBarCenter_Failure;
    }

    
    public int BeginCollect(int retrieveCall)
    {

        if  (!IsInitial("BeginCollect"))
        {
            return  VccBarCenter_Failure;
        }

        return VccBarCenter_Failure;
    }

     public int StopCollect(int retrieveCall)
     {

         if  (!IsInitial("StopCollect"))
         {
             return  VccBarCenter_Failure;
         }

         return VccBarCenter_Failure;
     }

     public  int FroceReset()
     {
         
         if  (!IsInitial("FroceReset"))
         {
             return  VccBarCenter_Failure;
         }
         

         return VccBarCenter_Failure;
     }
      
    /**
     * With no entrance set, every event is logged and dropped, but button flags are still updated.
     */
    public void SetEventEntrance(VccBarCtrl.IEvent  callback)
    {
        _eventCallBack.SetCallBackEntrance(callback);
    }
    
    /**
     * Called by the SIP registration listener. Success completes start-up only in the SignIned
     * state, so a later registration success does nothing. Failure while SignIned sends sign-out,
     * and that confirmation reports the initial failure with the stored SIP code.
     */
    public void SetRegisterResult(boolean bRegistered)
    {
        if (bRegistered)
        {
            if (_agentInitialStatus == AgentInitialStatus_t.AgentInitialSignIned)
            {
                _agentInitialStatus = AgentInitialStatus_t.AgentInitialCompleted;

                AcpPublic.log(4,_tag,String.format("info:%s",VccBarPublic.instance().GetErrorDescByCode(4361)));

                FireOnInitalSuccess();

                OnPrompt(4410);

                ShowBarBtns(0, false);
            }
        }
        else
        {
            if ((_agentInitialStatus == AgentInitialStatus_t.AgentInitialSignIned) && _acpDevice!=null)
            {
                _acpDevice.SignOut();
            }
        }
    }

	
	/**
	 * Handles exception notifications. Error 30000 closes the session, clears the signed-in and
	 * initialised flags, unregisters SIP and reports bar exit. Any other code only becomes a
	 * prompt.
	 */
	private void OnAcpMessageInvoke(AcpCallInfo callInfo)
	{
		AcpPublic.log(2, _tag, String.format("OnAcpMessageInvoke(%d)",callInfo._errorCode));
		
		if (callInfo._errorCode==30000)
		{
			_acpDevice.CloseSocket();
			_acpDevice = null;
			// A call still ringing when the session ends gets no call end to release the lock
			if (_mCallWakeLock != null && _mCallWakeLock.isHeld())
			{
				_mCallWakeLock.release();
			}
			//设置为签退状态
			_agentInfo._IsSignIn = false;
			
			if ( _agentInfo._phoneType == PhoneType_t.PhoneSip )
			{
				_eventCallBack.FireOnSipPhoneUnRegister();
				
			}
			_agentInfo._IsInitial = false;
			_eventCallBack.FireOnBarExit(0, "");
		
		}
		else
		{		
			OnPrompt(callInfo._errorCode,"");
		}
	}
	
	/**
	 * Timeouts are only logged; no request type gets its own handling.
	 */
	private void OnAcpMessageOutTime(AcpCallInfo callInfo)
	{
		AcpPublic.log(2, _tag, String.format("OnAcpMessageOutTime(%d(%s)) out of time",callInfo.requestType,AcpParser.GetAcpMessageName(callInfo.requestType)));
		
		switch (callInfo.requestType)
		{
		default:
			break;
		}
	}
	
	/**
	 * HTTP-JSON form of sign-in handling. It marks the agent signed in and continues with
	 * RegisterPhone without reading the sign-in data array.
	 */
	private void OnRecieveHttpJson(AcpCallInfo callInfo)
	{
		AcpPublic.log(2,_tag,"OnRecieveHttpJson(" + AcpParser.GetAcpMessageName(callInfo.acpEvent.body.eventType) + ")");
		switch (callInfo.acpEvent.body.eventType)
		{
		case EventType.ACP_SignIn_CONF:
			if (callInfo.msgReceived == 2)
			{
				_agentInitialStatus = AgentInitialStatus_t.AgentInitialSignIned;
				_agentInfo._IsSignIn = true;
									
				OnPrompt(4400);

				RegisterPhone();
			}
			
			break;
		default:
			break;
		}
	}


	/**
	 * Dispatches on event type. Confirmations carry msgReceived, where 2 is handled as success
	 * and, for the start-up confirmations, 3 as failure.
	 */
	private void OnRecieveAcpMessage(AcpCallInfo callInfo)
	{
		
		String strMethodName = AcpParser.GetAcpMessageName(callInfo.acpEvent.body.eventType);
		AcpPublic.log(2,_tag,"VccBarCenter::OnRecieveAcpMessage(" + strMethodName + ")");
		
		
		switch (callInfo.acpEvent.body.eventType)
		{
			case EventType.ACP_Initial_CONF:
			{
				
				// First start-up step: a good initial confirmation sends sign-in.
				if (callInfo.msgReceived == 2)
				{
					_agentInitialStatus = AgentInitialStatus_t.AgentInitialInterfaced;
					_acpDevice.SignIn();
				}
				else
				{
					if (callInfo.msgReceived == 3)
					{
						OnPrompt(4004);
					}
				}
			}
				
			break;
			case EventType.ACP_SignIn_CONF:
			{
				if (callInfo.msgReceived == 2)
				{
					_agentInitialStatus = AgentInitialStatus_t.AgentInitialSignIned;
					_agentInfo._IsSignIn = true;
					// The sign-in data array must have at least 18 entries, read by fixed
					// position. Indexes 12 and 17 are text passed through UnicodeToGb2312.
					_agentInfo._idleStatus = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[0]);
					_agentInfo._idleSubStatus = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[1]);
					_agentInfo._groupID = callInfo.acpEvent.body.datas[2];
					
					_agentInfo._agentType = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[3]);
					_agentInfo._locked = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[4]);
					_agentInfo._allTimeRecord = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[5]);
					_agentInfo._deviceType = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[6]);
					_agentInfo._forwardID = callInfo.acpEvent.body.datas[7];
					_agentInfo._forwardState = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[8]);
					_agentInfo._answerType = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[9]);
					_agentInfo._ctiEvent = callInfo.acpEvent.body.datas[10];
					
					_agentInfo._av = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[11]);
					_agentInfo._substatus = AcpPublic.UnicodeToGb2312(callInfo.acpEvent.body.datas[12]);
					_agentInfo._loginmode = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[13]);
					_agentInfo._autoStatusInteval = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[14]);
					_agentInfo._autoAnswer = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[15]);
					_agentInfo._ctiVersion = callInfo.acpEvent.body.datas[16];
					_agentInfo._exitCause = AcpPublic.UnicodeToGb2312(callInfo.acpEvent.body.datas[17]);
										
					OnPrompt(4400);

					RegisterPhone();

					
				
				}
				else
				{
					if (callInfo.msgReceived == 3)
					{
						_agentInfo._IsSignIn = false;
						
						OnPrompt(4401);
						
						// Reports initial failure 4 with the server's cause code and its
						// description. The socket is closed so the next Initial starts over.
						FireOnInitalFailure(4,
							String.format("cause:%s  %s",
							callInfo.acpEvent.body.cause.code,
							VccBarPublic.instance().GetErrorDescByCode(AcpPublic.StringToInt(callInfo.acpEvent.body.cause.code))
																			));
						
						if (_acpDevice!=null)
						{
							_acpDevice.CloseSocket();
							_acpDevice = null;
						}
						
					}
				}
				
			}
			break;
			case EventType.ACP_SignOut_CONF:
			case EventType.ACP_OnForceOut:
			case EventType.ACP_OnSignOuted:
			{
				
				// Scene -1 is reported before either branch runs.
				ShowBarBtns(-1, false);
				// Signed in but never initialised with a SIP phone means SIP registration failed
				// after sign-in. The app then gets initial failure 2 with the stored SIP code, and
				// no bar-exit event.
				if (_agentInfo._IsSignIn && !_agentInfo._IsInitial 
					&& _agentInfo._phoneType == PhoneType_t.PhoneSip)
				{
					_agentInfo._IsSignIn = false;
					
					OnPrompt(4401);
					
					
					FireOnInitalFailure(2,
						String.format("cause:%d  sip register failure", _sipCode));
		
					_acpDevice.CloseSocket();
					_acpDevice = null;
					
					
				}
				else
				{
					// Full teardown for a completed session or a non-SIP phone: session, wake lock
					// and signed-in state are dropped, then a prompt and a bar exit follow.
					_agentInfo._IsInitial = false;
			
					_acpDevice.CloseSocket();
			
					_acpDevice = null;
					
					// A call still ringing when the session ends gets no call end to release the lock
					if (_mCallWakeLock != null && _mCallWakeLock.isHeld())
					{
						_mCallWakeLock.release();
					}
					
					_agentInfo._IsSignIn = false;
					
					if ( _agentInfo._phoneType == PhoneType_t.PhoneSip  )
					{
						
						_eventCallBack.FireOnSipPhoneUnRegister();
					}
					
				
					// A requested sign-out leaves the prompt code at 0 with empty text, which
					// FireOnPrompt passes on as is. That case instead gets a method response: "0"
					// on success, or the cause code.
					int code = 0;
					String des ="";
					
					if ( callInfo.acpEvent.body.eventType == EventType.ACP_OnSignOuted )
					{
						code = 4305;
						des = VccBarPublic.instance().GetErrorDescByCode(code);
					}
					else if ( callInfo.acpEvent.body.eventType == EventType.ACP_OnForceOut )
					{
						code =  4404;
						des = VccBarPublic.instance().GetErrorDescByCode(code);
					}
					else if (callInfo.msgReceived == 2)
					{
						FireOnMethodResponseEvent(strMethodName,"0");
					}
					else
					{
						
						FireOnMethodResponseEvent(strMethodName,callInfo.acpEvent.body.cause.code);
					}
					
					_eventCallBack.FireOnPrompt(code, des);
					_eventCallBack.FireOnBarExit(0, "");
				}
				
			}
			break;
			// Success also moves the bar to scene 3.
			case EventType.ACP_SetBusy_CONF:
			{
				if (callInfo.msgReceived == 2)
				{
					FireOnMethodResponseEvent(strMethodName,"0");
					
					ShowBarBtns(3, false);
				}
				else
				{
					FireOnMethodResponseEvent(strMethodName,"-1");
				}
				
			}
			break;
			
			// Success also moves the bar to scene 2.
			case EventType.ACP_SetIdle_CONF:
			{
				if (callInfo.msgReceived == 2)
				{
					FireOnMethodResponseEvent(strMethodName,"0");
					
					ShowBarBtns(2, false);
				}
				else
				{
					FireOnMethodResponseEvent(strMethodName,"-1");
				}
				
			}
			break;
			// These confirmations only produce a method response named after the event: "0" for
			// success and "-1" otherwise.
			case EventType.ACP_SetAgentAutoEnterIdle_CONF:
			case EventType.ACP_AgentEnterIdle_CONF:
			case EventType.ACP_SetWrapUp_CONF:
			case EventType.ACP_ForceIdle_CONF:
			case EventType.ACP_ForceBusy_CONF:
			case EventType.ACP_ForceOut_CONF:
			case EventType.ACP_Lock_CONF:
			case EventType.ACP_UnLock_CONF:
			case EventType.ACP_ReleaseCall_CONF:
			case EventType.ACP_ReleaseCallByCallID_CONF:
			case EventType.ACP_SendDTMF_CONF:
			case EventType.ACP_CallInside_CONF:
			case EventType.ACP_Consultation_CONF:
			case EventType.ACP_CallOutside_CONF:
			case EventType.ACP_SingleStepTransfer_CONF:
			case EventType.ACP_Transfer_CONF:
			case EventType.ACP_SetTransfer_CONF:
			case EventType.ACP_Hold_CONF:
			case EventType.ACP_RetrieveHold_CONF:
			case EventType.ACP_Conference_CONF:
			case EventType.ACP_Alternate_CONF:
			case EventType.ACP_DoReplyMultimeAndHangUpCall_CONF:
			case EventType.ACP_Listen_CONF:
			case EventType.ACP_Help_CONF:
			case EventType.ACP_Intercept_CONF:
			case EventType.ACP_Insert_CONF:
			case EventType.ACP_StopInsert_CONF:
			case EventType.ACP_BeginRecord_CONF:
			case EventType.ACP_StopRecord_CONF:
			case EventType.ACP_BeginPlay_CONF:
			case EventType.ACP_StopPlay_CONF:
			case EventType.ACP_BeginCollect_CONF:
			case EventType.ACP_StopCollect_CONF:
			case EventType.ACP_Bridge_CONF:
			case EventType.ACP_SMMsg_CONF:
			case EventType.ACP_Answer_CONF:
			case EventType.ACP_Mute_CONF:
			case EventType.ACP_SetCallData_CONF:
			case EventType.ACP_ChangeCallQueue_CONF:
			case EventType.ACP_AgentReconnect_CONF:
			case EventType.ACP_WorkReport_CONF:
			case EventType.ACP_SendWeiboMsg_CONF:
			case EventType.ACP_SendMessage_CONF:
			{
				if (callInfo.msgReceived == 2)
				{
					FireOnMethodResponseEvent(strMethodName,"0");
				}
				else
				{
					FireOnMethodResponseEvent(strMethodName,"-1");
				}
			}
			break;
			case EventType.ACP_SetCTIParam_CONF:
			{
				// datas[1] holds the parameter code, which picks the method name the app sees. An
				// unlisted code returns with no response event.
				strMethodName = "";
				switch (AcpPublic.StringToInt(callInfo.acpEvent.body.datas[1] ))
				{
					case 2:
					{
						strMethodName = "SetCallData";
					}
					break;
					case 3:
					{
						strMethodName = "Mute";
					}
					break;
					case 4:
					{
						
						strMethodName = "SetCTICallOutTask";
					}
					break;
					case 6:
					{
						strMethodName = "SetTransfer";
					}
					break;
					case 7:
					{
						strMethodName = "SetTransparentParameter";
					}
					break;
					case 8:
					{
						strMethodName = "SetDisplayNumber";
					}
					break;
					case 25:
					{
						strMethodName = "SetForwardNumber";
					}
					break;
					case 26:
					{
						strMethodName = "SetActiveService";
					}
					break;
					case 30:
					{
						strMethodName = "SetWeChatQueueFlag";
					}
					break;
					default:
					return;
				}
				
				if (callInfo.msgReceived == 2)
				{
					FireOnMethodResponseEvent(strMethodName,"0");
				}
				else
				{
					FireOnMethodResponseEvent(strMethodName,"-1");
				}
			}
			break;
			case EventType.ACP_GetCTIParam_CONF:
			{
				strMethodName = "";
				// datas[2] carries the value, sent as the response payload on success; failure
				// sends an empty string. Codes 8, 9 and 10 all report as QuerySPGroupList.
				String strCtiParam = callInfo.acpEvent.body.datas[2];
				switch ( AcpPublic.StringToInt(callInfo.acpEvent.body.datas[1] ))
				{
					
					case 2:
					{
						strMethodName = "GetCallData";
					}
					break;
					case 4:
					{
						strMethodName = "GetCTICallOutTask";
					}
					break;
					case 6:
					{
						strMethodName = "GetTransfer";
					}
					break;
					case 20:
					{
						strMethodName = "SynchronizeCTITime";
					}
					break;
					case 21:
					{
						strMethodName = "GetDisplayNumber";
					}
					break;
					case 25:
					{
						strMethodName = "GetForwardNumber";
					}
					break;
					case 26:
					{
						strMethodName = "GetActiveService";
					}
					break;
					case 30:
					{
						strMethodName = "GetWeChatQueueFlag";
					}
					break;
					case 8:
					case 9:
					case 10:
					{
						strMethodName = "QuerySPGroupList";
					}
					break;
					case 23:
					{
						strMethodName = "QueryPreViewCallOutNumbers";
					}
					break;
					case 22:
					{
						strMethodName = "QueryGroupAgentStatus";
					}
					break;
					default:
					return;
				}
				if (callInfo.msgReceived == 2)
				{
					FireOnMethodResponseEvent(strMethodName,strCtiParam);
				}
				else
				{
					FireOnMethodResponseEvent(strMethodName,"");
				}
			}
			break;
			case EventType.ACP_OnOrigated:
			{
				// Records that the call was originated here, with its alert and ring times, and
				// shows scene 4.
				_thisCallInfo._bOrigated = true;
				_thisCallInfo._alertTime = callInfo.acpEvent.head.curtime;
				_thisCallInfo._ringTime = callInfo.acpEvent.head.curtime;
				ShowBarBtns(4, false);
			}
			break;
			case EventType.ACP_OnAnswerRequest:
			{
				FireOnRingCallEvent(callInfo);
			}
			break;
			case EventType.ACP_OnAnswerSuccess:
			{
				// Needs at least three data entries. The answer time set here is the connect time
				// reported and the start time in the end report.
				_thisCallInfo._taskID = callInfo.acpEvent.body.datas[0];
				_thisCallInfo._transParentParamet = callInfo.acpEvent.body.datas[1];
				_thisCallInfo._authority = callInfo.acpEvent.body.datas[2];
				_thisCallInfo._answerTimer = callInfo.acpEvent.head.curtime;
				
				FireAnswerCallEvent(callInfo);
				
				// For the three callout services, the called device decides the scene. A
				// phonestatus other than 7 shows scene 23. Status 7 or an unknown device shows
				// scene 9, with master set when the call was not originated here.
				if (callInfo.acpEvent.head.serviceID == ServiceID.CD_PREVIEW_CALLOUT
					|| callInfo.acpEvent.head.serviceID == ServiceID.CD_AGENT_OUTSIDE_CALLOUT )
				{
					ACPEvent_t.Device_t device = callInfo.GetDeviceByDeviceID(callInfo.acpEvent.body.callinfo.calledDevice);

                    if (device !=  null)
					{						
						if ((device.phonestatus !=  7 ))
			    		{			    			
			    			ShowBarBtns(23, false);			    		
			    		}
			    		else
			    		{			    			
			    			ShowBarBtns(9, !_thisCallInfo._bOrigated);			    			
			    		}
						
					}
					else
					{
						ShowBarBtns(9, !_thisCallInfo._bOrigated);
					}
				}
				else if (callInfo.acpEvent.head.serviceID == ServiceID.CD_AGENT_INSIDE_CALLOUT)
				{
					ACPEvent_t.Device_t device = callInfo.GetDeviceByDeviceID(callInfo.acpEvent.body.callinfo.calledDevice);
					if (device !=  null)
					{
						
						if ((device.phonestatus !=  7 ))
			    		{			    			
			    			ShowBarBtns(23, false);			    		
			    		}
			    		else
			    		{
			    			ShowBarBtns(9, !_thisCallInfo._bOrigated);
			    			
			    		}
						
					}
					else
					{
						ShowBarBtns(9, !_thisCallInfo._bOrigated);
					}
				}
				else
				{
					ShowBarBtns(9, !_thisCallInfo._bOrigated);
				}                   
			}
			break;
			case EventType.ACP_OnAnswerFailure:
			{
				FireOnCallEndEvent(callInfo);
			}
			break;
			case EventType.ACP_OnReleaseSuccess:
			{
				// The call ends only when the released device is the agent's own; other parties
				// leaving do not end it.
				String releaseDevice = callInfo.acpEvent.body.datas[0];
				if (releaseDevice.equals(callInfo.acpEvent.body.agent.deviceID))
				{
					FireOnCallEndEvent(callInfo);
				}
			}
			break;
			case EventType.ACP_OnConsultationBack:
			case EventType.ACP_OnReturnFromIVR:
			case EventType.ACP_OnReturnFromPhone:
			{
				// If the agent's own device was released, the bar goes to scene 6. Otherwise it
				// shows scene 14 while something is held, or scene 9.
				String releaseDevice = callInfo.acpEvent.body.datas[0];
				if (releaseDevice.equals(callInfo.acpEvent.body.agent.deviceID))
				{
					ShowBarBtns(6, false);
				}
				else
				{
					ACPEvent_t.Device_t holddevice = callInfo.GetHoldDevice();

	                if (holddevice != null)
					{					
						ShowBarBtns(14, false);					
					}
					else
					{
						ShowBarBtns(9, false);
					}
				}
			}
			break;
			case EventType.ACP_OnConsultationSuccess:
			{
				ShowBarBtns(12, true);
			}
			break;
			case EventType.ACP_OnTransSuccess:
			{
				FireOnCallEndEvent(callInfo);
			}
			break;
			case EventType.ACP_OnSingleTransferSuccess:
			{
				FireOnCallEndEvent(callInfo);
			}
			break;
			case EventType.ACP_OnCallInsideSuccess:
			{
				// The user ring time is the start point of the second alert duration in the end
				// report.
				_thisCallInfo._userRingTime = callInfo.acpEvent.head.curtime;
			}
			break;
			case EventType.ACP_OnCallInsideSuccTalk:
			{
				_thisCallInfo._answerTimer = callInfo.acpEvent.head.curtime;
				
				FireAnswerCallEvent(callInfo);
								
				ShowBarBtns(9, true);
				
			}
			break;
			case EventType.ACP_OnCallOutsideSuccess:
			{
				_thisCallInfo._userRingTime = callInfo.acpEvent.head.curtime;
			}
			break;
			case EventType.ACP_OnCallOutsideSuccTalk:
			{
				_thisCallInfo._answerTimer = callInfo.acpEvent.head.curtime;
				
				FireAnswerCallEvent(callInfo);
				
				ShowBarBtns(9, true);
				
				
			}
			break;
			case EventType.ACP_OnHoldSuccess:
			{
				ShowBarBtns(14,false);
			}
			break;
			case EventType.ACP_OnRetrieveHoldSuccess:
			{
				ShowBarBtns(9, true);
			}
			break;
			case EventType.ACP_OnConferenceSuccess:
			{
				ShowBarBtns(13, true);
			}
			break;
			case EventType.ACP_OnConferenceSucTalk:
			{
				ShowBarBtns(13, false);
			}
			break;
			case EventType.ACP_OnBeginRecordSuccess:
			{
				// File, server and network info are kept for the call-end report, which splits the
				// file path into directory and name.
				_thisCallInfo._strRecordFile = callInfo.acpEvent.body.datas[0];
				_thisCallInfo._strRecordServer = callInfo.acpEvent.body.datas[1];
				_thisCallInfo._strNetworkInfo = callInfo.acpEvent.body.datas[2];
				
			}
			break;
			case EventType.ACP_OnForceIdle:
			case EventType.ACP_OnForceBusy:
			{
				ShowBarBtns(6, false);
			}
			break;
			case EventType.ACP_OnSystemIdle:
			{
				ShowBarBtns(6, false);
			}
			break;
			case EventType.ACP_OnForceRelease:
			{
				FireOnCallEndEvent(callInfo);
			}
			break;
			
			case EventType.ACP_OnQueueReport:
			{
				_eventCallBack.FireOnQueueReport(callInfo.acpEvent.body.datas[0]);
			}
			break;
			
			case EventType.ACP_OnSystemMessage:
			{
				// datas[1] selects the kind: 1 is a call-data change, 2 a system message, and 4
				// log-upload settings that are stored and passed to the device. Other kinds are
				// ignored.
				int msgType = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[1]);
				if (msgType ==1)
				{
					_eventCallBack.FireOnCallDataChanged(callInfo.acpEvent.body.datas[0]);
				}
				else if (msgType == 2)
				{
					_eventCallBack.FireOnSystemMessage(2,callInfo.acpEvent.body.datas[0]);
				}
				else if (msgType == 4)
				{
					_agentInfo._logHttpCfg = callInfo.acpEvent.body.datas[0];
					
					SetUploadLogResponse(_agentInfo._logHttpCfg);
				}
			}
			
				break;
			
			default:
					break;
		}
		
		
	}
	
	/**
	 * Phone types 0 and 4 need no SIP registration. They set parameter 25 to "<dn>|,0|||", for
	 * example "8001|,0|||", and finish initialisation at once. Type 1 finishes only when SIP
	 * registration succeeds in SetRegisterResult. Any other type finishes at once.
	 */
	private void  RegisterPhone()
	{
		if ( _agentInfo._phoneType == PhoneType_t.PhoneMobile ||
        		_agentInfo._phoneType == PhoneType_t.PhoneSofeSwitch )
		{
			
			if (!_agentInfo._dn.equals(""))
			{
				_acpDevice.SetCTIParam(_agentInfo._agentID, 25, String.format( "%s|,0|||", _agentInfo._dn ), 0 );
				
			}
			
			else
			{
				// With no dn set, a fixed value is sent in its place.
				_acpDevice.SetCTIParam(_agentInfo._agentID, 25, "19900000001|1,0|||" , 0 );
			}
			
			
			FireOnInitalSuccess();
			OnPrompt(4410);
			ShowBarBtns(0, false);
		}
		else
		{  
			if (_agentInfo._phoneType == PhoneType_t.PhoneSip)
			{
				
				_eventCallBack.FireOnSipPhoneRegister();
			}
			else
			{
				
				FireOnInitalSuccess();
				OnPrompt(4410);
				ShowBarBtns(0, false);
			}
		}
	}
	
	/**
	 * Turns a requested scene into the one reported. Most IDs pass through unchanged, and 6
	 * becomes 8 while the agent is AG_WORKING_AFTER_CALL, or 7 otherwise. IDs 9, 15 and 19 come
	 * from the current call scene, and any other ID, such as 1, is reported as -1. For example,
	 * ShowBarBtns(9, false) during CST_CONSULT reports 12. These derived cases read _acpDevice, so
	 * it must exist.
	 */
	private  void ShowBarBtns(int sceneid, boolean master)
	{
		int realSceneid = -1;

		switch (sceneid)
		{
		case -1:
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 16:
		case 17:
		case 18:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
			realSceneid = sceneid;
			break;
		case 6:
			if (_acpDevice._callInfo.acpEvent.body.agent.agentStatus == AgentState.AG_WORKING_AFTER_CALL)
			{
				realSceneid = 8;
			}
			else
			{
				realSceneid = 7;
			}
			break;
		case 9:
		case 15:
		case 19:
		// the reported scene depends on the current call scene
		switch (_acpDevice._callInfo.GetCallScene())
		{
			// CST_ONE forces master to true and reports 13.
			case CallScene.CST_ONE:
				master = true;
				realSceneid = 13;
				break;
			
			case CallScene.CST_IVR:
				realSceneid = 10;
				break;
			// CST_INVITED uses the master flag passed in: 10 when it is set, 11 otherwise.
			case CallScene.CST_INVITED:
			{
				if (master)
				{
					realSceneid = 10;
				}
				else
				{
					realSceneid = 11;
				}
			}
			break;
			case CallScene.CST_MAKECALL:
			{
				// A CST_MAKECALL scene reports 10 for an intercept call-in and 11 for anything
				// else.
				if (_acpDevice._callInfo.acpEvent.head.serviceID == ServiceID.CD_INTERCEPT_CALLIN)
				{
					realSceneid = 10;
				}
				else
				{
					realSceneid = 11;
				}
			}
			break;
			case CallScene.CST_CONSULT:
			{
				realSceneid = 12;
			}
			break;
			case CallScene.CST_CONFERENCE:
			{
				realSceneid = 13;
			}
			break;
			
			// An unlisted call scene leaves the reported scene at -1.
			default:
			break;
		}
			break;
		default:
			break;
		}
		

		FireAgentWorkStatus(realSceneid, master);
		
		
	}

	/**
	 * Stores the scene and master flag for GetCoreStatus, then reports the button list for that
	 * scene. FireOnReportBtnStatus also updates the agent's button flags, and these flags enable
	 * or block the commands above. The work report carries the scene's description, or an empty
	 * string for an unknown scene. VccBarPublic must hold a BtnStatusConst.
	 */
	private void FireAgentWorkStatus(int realSceneid, boolean master) {
		
		 _agentInfo._scenceid = realSceneid;
		 _agentInfo._master = master;
		 
		//Report Agent Work Status(local)	
		 _eventCallBack.FireOnReportBtnStatus(VccBarPublic.instance().GetBtnStatusConst().GetReportBtns(realSceneid, master));
			
			
		VccBarPublic.BtnStatusConst.sScene_t pScene = VccBarPublic.instance().GetBtnStatusConst().GetSceneItems(realSceneid);

		if( pScene != null ){
			
			_eventCallBack.FireOnAgentWorkReport(realSceneid, pScene._description);
			 
		}else{
			 _eventCallBack.FireOnAgentWorkReport(realSceneid, "");
		}
	}
	
	/**
	 * Posts prompt 4310 with the method name when start-up has not completed.
	 */
	private boolean IsInitial(String sMethod)
	{
		if ( _agentInfo._IsInitial )
		{
			
			return true;
		}
		
		OnPrompt( 4310, String.format("命令[%s]不可用,请初始化控件!",sMethod));
		
		return false;
		
	}

	/**
	 * A refusal posts prompt 4311. The flag comes from the last button report.
	 */
	private boolean IsMethodEnable(int btnID,String sMethod)
	{
		if (!_agentInfo.IsBtnUserfull(btnID))
		{
			OnPrompt(4311, String.format("命令[%s]不可用,无法执行!",sMethod));
			return false;
		}
		
		return true;
	}
	
	private void OnPrompt(int code)
	{
		OnPrompt(code,VccBarPublic.instance().GetErrorDescByCode(code));
		
		
	}
	
	/**
	 * An empty description is replaced by the text looked up for the code; a null description
	 * throws.
	 */
	private void OnPrompt(int code,String des)
	{
			
		if (des.isEmpty())
		{
				
			_eventCallBack.FireOnPrompt(code, VccBarPublic.instance().GetErrorDescByCode(code));
		}
		else
		{
			_eventCallBack.FireOnPrompt(code, des);
		}
		
		
	}


	/**
	 * Relays events to the app's IEvent. Each method logs and forwards when an entrance is set,
	 * and drops the event otherwise. The three SIP methods drive the local SIP controller instead
	 * of the app.
	 */
	public class EventCallBackImp {
		
		private VccBarCtrl.IEvent  _vccBarCallBack = null;
				
		
		public EventCallBackImp()
		{
			
		}
		
		
		public void SetCallBackEntrance(VccBarCtrl.IEvent cb)
		{
			_vccBarCallBack = cb;
		}
		
		
		public void FireOnCallRing(String CallingNo,String CalledNo,String OrgCalledNo,String CallData,String SerialID,int ServiceDirect,String CallID,String UserParam,String TaskID,String UserDn,String AgentDn,String AreaCode,String Filename,
				String networkInfo,String queueTime,String opAgentID)
		{
			
			AcpPublic.log(2,VccBarCenter._tag,"AcpEventCallBack(FireOnCallRing)");
			if (_vccBarCallBack!=null)
			{					
				_vccBarCallBack.OnCallRing(CallingNo, CalledNo, OrgCalledNo, CallData, SerialID, ServiceDirect, CallID, UserParam, TaskID, UserDn, AgentDn, 
					                        AreaCode,Filename,networkInfo,queueTime,opAgentID);
			}
		}
		
		public void FireOnCallConnectd(String UserNo,String AnswerTime,String SerialID,int ServiceDirect,String CallID,String UserParam,String TaskID)
		{
			AcpPublic.log(2,VccBarCenter._tag,"AcpEventCallBack(FireOnCallConnectd)");
			if (_vccBarCallBack!=null)
			{					
				_vccBarCallBack.OnCallConnectd(UserNo, AnswerTime, SerialID, ServiceDirect, CallID, UserParam, TaskID);
			}
		}
		
		public void FireOnCallEnd(String CallID,String SerialID,int ServiceDirect,String UserNo,String BgnTime,String EndTime,String AgentAlertTime,String UserAlertTime,String FileName,String Directory,int DisconnectType,String UserParam,String TaskID,
				String serverName,String networkInfo)
		{
			
			AcpPublic.log(2,VccBarCenter._tag,"AcpEventCallBack(FireOnCallEnd)");
			if (_vccBarCallBack!=null)
			{					
				_vccBarCallBack.OnCallEnd(CallID, SerialID, ServiceDirect, UserNo, 
					BgnTime, 
					EndTime, 
					AgentAlertTime, 
					UserAlertTime, 
					FileName, 
					Directory, 
					DisconnectType, 
					UserParam, 
					TaskID,
					serverName,networkInfo 
					);
			}
		}
		
		public void FireOnPrompt(int code,String description)
		{
			
			AcpPublic.log(2,VccBarCenter._tag,String.format("AcpEventCallBack:FireOnPrompt(%d,%s)",code,description));
			
			if (_vccBarCallBack!=null)
			{		
				_vccBarCallBack.OnPrompt(code, description);
			}
		}
		
		/**
		 * Button flags are updated before the app is told, so a command issued from the app's
		 * handler already sees the new flags.
		 */
		public void FireOnReportBtnStatus(String btnIDS)
		{
			
			AcpPublic.log(2,VccBarCenter._tag,String.format("AcpEventCallBack:FireOnReportBtnStatus(%s)",btnIDS));
			
			_agentInfo.SetBtnIds(btnIDS);
			
			if (_vccBarCallBack!=null)
			{		
				_vccBarCallBack.OnReportBtnStatus(btnIDS);
			}
		}
		
		public void FireOnInitalSuccess()
		{
			AcpPublic.log(2,VccBarCenter._tag,"AcpEventCallBack(FireOnInitalSuccess)");
			if (_vccBarCallBack!=null)
			{					
				_vccBarCallBack.OnInitalSuccess();
			}
		}
		
		public void FireOnInitalFailure(int code,String description)
		{
			AcpPublic.log(2,VccBarCenter._tag,"AcpEventCallBack(FireOnInitalFailure)");
			if (_vccBarCallBack!=null)
			{					
				_vccBarCallBack.OnInitalFailure(code,description);
			}
		}

		public void FireOnEventPrompt(int eventIndex, String eventParam) {
			
			AcpPublic.log(2,VccBarCenter._tag,String.format("AcpEventCallBack:FireOnEventPrompt(%d,%s)",eventIndex,eventParam));
			
			if (_vccBarCallBack!=null)
			{		
				_vccBarCallBack.OnEventPrompt(eventIndex, eventParam);
			}
			
		}

		public void FireOnAgentWorkReport(int code, String description) {
			
			AcpPublic.log(2,VccBarCenter._tag,String.format("AcpEventCallBack:FireOnAgentWorkReport(%d,%s)",code,description));
			
			if (_vccBarCallBack!=null)
			{
				_vccBarCallBack.OnAgentWorkReport(code, description);
			}
			
		}

		public void FireOnCallDataChanged(String callData) {
			
			AcpPublic.log(2,VccBarCenter._tag,String.format("AcpEventCallBack:FireOnCallDataChanged(%s)",callData));
			
			if (_vccBarCallBack!=null)
			{
				_vccBarCallBack.OnCallDataChanged(callData);
			}	
			
		}

		public void FireOnQueueReport(String info) {
			
			AcpPublic.log(2,VccBarCenter._tag,String.format("AcpEventCallBack:FireOnQueueReport(%s)",info));
			
			if (_vccBarCallBack!=null)
			{
				_vccBarCallBack.OnQueueReport(info);
			}
			
		}

		/**
		 * The app receives an empty description whatever is passed in.
		 */
		public void FireOnBarExit(int code,String description) {
			AcpPublic.log(2,VccBarCenter._tag,"AcpEventCallBack:FireOnBarExit");
			
			if (_vccBarCallBack!=null)
			{
				_vccBarCallBack.OnBarExit(code, "");
			}
			
		}

		public void FireOnSystemMessage(int code, String param) {

			
			AcpPublic.log(2,VccBarCenter._tag,String.format("FireOnOnSystemMessage(%d,%s)",code,param));
			
			
			if (_vccBarCallBack!=null)
			{
				_vccBarCallBack.OnSystemMessage(code, param);
			}
			
		}

		public void FireOnMethodResponseEvent(String cmdName, String param) {

			
			AcpPublic.log(2,VccBarCenter._tag,String.format("AcpEventCallBack:FireOnMethodResponseEvent(%s,%s)",cmdName,param));
			
			
			if (_vccBarCallBack!=null)
			{
				_vccBarCallBack.OnMethodResponseEvent(cmdName, param);
			}
			
		}
		
		
		/**
		 * Forwarded without writing a log line.
		 */
		public void FireOnDebugEvent(String currentTime, String tagName, String message) {

			if (_vccBarCallBack!=null)
			{
				_vccBarCallBack.OnDebugEvent(currentTime, tagName, message);
			}
			
		}
		public void FireOnSipPhoneRegister() 
		{
			AcpPublic.log(2,VccBarCenter._tag,"AcpEventCallBack:FireOnSipPhoneRegister");
					
			RegisterSipPhone();
		    			
		}
		
		public void FireOnSipPhoneUnRegister() 
		{
			AcpPublic.log(2,VccBarCenter._tag,"AcpEventCallBack:FireOnSipPhoneUnRegister");
			
			UnRegisterSipPhone();
		}
		
		
		/**
		 * Does nothing until RegisterSipPhone has created the controller.
		 */
		public void FireOnSipPhoneAnswer() 
		{
			AcpPublic.log(2,VccBarCenter._tag,"AcpEventCallBack:FireOnSipPhoneAnswer");
			
			if (_sipCtrl != null)
			{
				_sipCtrl.Answer();
			}
			
		}

		
	}
	
	
	/**
	 * The controller and its listener are set up only once. Each call reapplies number, auth name,
	 * password, domain, server and port from the agent settings before starting and registering.
	 * Changed settings therefore take effect at the next registration.
	 */
	private void RegisterSipPhone()
	{
		
		if (_sipCtrl ==null)
		{
			_sipCtrl = SipPhoneCtrl.Instance();	
			_sipCtrl.SetTraceFlag(_agentInfo._siptraceFlag);
			_sipCtrl.SetSipService(false);
			
			SipPhoneCtrl.Instance().RegisterEvent(new SipPhoneCtrl.IEvent() {
	
				@Override
				public void onRegistrationStateChanged(final SipCoreEvent.RegistrationState state,final String message) {
					// None, Failed and Cleared all count as registration failure. The controller's
					// regCode is kept for the later failure report, and only Failed also posts a
					// prompt.
					if (state == SipCoreEvent.RegistrationState.RegistrationNone || state == SipCoreEvent.RegistrationState.RegistrationFailed ||  state == SipCoreEvent.RegistrationState.RegistrationCleared)
		            {
						if (state ==SipCoreEvent.RegistrationState.RegistrationFailed)
						{
							OnPrompt(4309);
						}
						
						
		              SipCoreCall mCall = _sipCtrl.GetSipCall();
		              
		              _sipCode = mCall.regCode;
		             
		              SetRegisterResult(false);

		               
		            }
		            else if (state ==SipCoreEvent.RegistrationState.RegistrationProgress)
		            {
		               
		           
		            }
		            else if (state == SipCoreEvent.RegistrationState.RegistrationOk)
		            {
		               
		            	// Ok posts a prompt and completes start-up through
		            	// SetRegisterResult(true).
		            	OnPrompt(4361);
						
						SetRegisterResult(true);
		            }
		
				}
	
	
				@Override
				public void onCallStateChanged(SipCoreCall call,final SipCoreEvent.CallState state,final String message) {
					
					
					if (state == SipCoreEvent.CallState.IncomingReceived ||  state ==  SipCoreEvent.CallState.OutgoingInit)
					{	
						
					}
					else if (state == SipCoreEvent.CallState.CallEnd ||  state ==  SipCoreEvent.CallState.Error  || state ==  SipCoreEvent.CallState.CallReleased)
					{
						
						
					}
					else if (state == SipCoreEvent.CallState.Connected || state ==  SipCoreEvent.CallState.StreamsRunning )
					{
					  
					}
				}
	
				@Override
				public void onMessage(int type, String text) {
						
				}
					
			});	
			
		}
		
		
		_sipCtrl.SetNumber(_agentInfo._dn);
		_sipCtrl.SetAuthName(_agentInfo._dn);
		_sipCtrl.SetPassWord(_agentInfo._sipPassword);
		_sipCtrl.SetDomain(_agentInfo._sipServer);
		_sipCtrl.SetServer(_agentInfo._sipServer);
		_sipCtrl.SetServerPort(_agentInfo._sipPort);
		_sipCtrl.SetAuthType(1);
		
		
		
		OnPrompt(4360);
		
		_sipCtrl.Initial(VccBarPublic.instance().GetContext());
		
		_sipCtrl.Register();
	}
	
	private void UnRegisterSipPhone()
	{
		if (_sipCtrl !=null)
		{
			_sipCtrl.UnRegister();
		}
	}

	/**
	 * Start-up counts as complete from here, so IsInitial passes for later commands.
	 */
	public void FireOnInitalSuccess()
	{
		_agentInfo._IsInitial = true;
		_eventCallBack.FireOnInitalSuccess();
	}
	
	/**
	 * Clears the initialised flag before telling the app, so commands are refused afterwards.
	 */
	public void FireOnInitalFailure(int code,String description)
	{
		_agentInfo._IsInitial = false;
		_eventCallBack.FireOnInitalFailure(code,description);
	}
	
	
	/**
	 * Copies the ring data, at least 12 entries read by fixed position, into the call info. The
	 * ring is reported only when the alerting device is the agent's own dn. In that case the wake
	 * lock is taken, the ring and scene 5 are reported, and auto-answer may follow.
	 */
	private void FireOnRingCallEvent(AcpCallInfo callInfo)
	{
		_thisCallInfo._alertTime = callInfo.acpEvent.head.curtime;
			
		_thisCallInfo._thisAutoStatusInteval = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[0]);
		_thisCallInfo._thisIdleStatus = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[1]);
		_thisCallInfo._thisIdleSubStatus = AcpPublic.StringToInt(callInfo.acpEvent.body.datas[2]);
		_thisCallInfo._alertingDevice = callInfo.acpEvent.body.datas[3];
		_thisCallInfo._taskID = callInfo.acpEvent.body.datas[4];
		_thisCallInfo._transParentParamet = callInfo.acpEvent.body.datas[5];
		_thisCallInfo._authority = callInfo.acpEvent.body.datas[6];
		_thisCallInfo._areaCode = callInfo.acpEvent.body.datas[7];
		_thisCallInfo._fileName = callInfo.acpEvent.body.datas[8];
		_thisCallInfo._networkInfo = callInfo.acpEvent.body.datas[9];
		_thisCallInfo._queueTime = callInfo.acpEvent.body.datas[10];
		_thisCallInfo._thisAutoAnswer = AcpPublic.StringToInt( callInfo.acpEvent.body.datas[11]);
		
		{
			ACPEvent_t.Device_t alertDevice = callInfo.GetAlertDevice();
			
			if (alertDevice != null)
			{
				if ( _agentInfo._dn.equals(alertDevice.deviceID) )
				{
					if ( _mCallWakeLock == null )	
					{
					    // Created once and reused after that; _mPowerManager must have been set by
					    // Initial.
					    _mCallWakeLock = _mPowerManager.newWakeLock(
					            PowerManager.PARTIAL_WAKE_LOCK, "onRing");
					}
					
					
					// A second ring while the lock is held does not acquire it again, so a single
					// release at call end frees it.
					if (!_mCallWakeLock.isHeld()) 
					{
						AcpPublic.log(2, _tag,"info:New call active : acquiring incall (CPU only) wake lock");
						_mCallWakeLock.acquire();
					}
					else
					{
						AcpPublic.log(2, _tag,"info:New call active while incall (CPU only) wake lock already active");
					}
					
				
					_thisCallInfo._ringTime = callInfo.acpEvent.head.curtime;
					
					_eventCallBack.FireOnCallRing(
							callInfo.acpEvent.body.callinfo.callingDevice, 
							callInfo.acpEvent.body.callinfo.calledDevice,
							callInfo.acpEvent.body.callinfo.orgCalledDevice,
							callInfo.acpEvent.body.callinfo.callData,
							callInfo.acpEvent.head.serialID ,
							callInfo.acpEvent.head.serviceID ,
							callInfo.acpEvent.head.sessionID ,
							_thisCallInfo._transParentParamet ,
							_thisCallInfo._taskID ,
							callInfo.GetPartenerNum() ,
							_agentInfo._dn,
						    _thisCallInfo._areaCode,
						    _thisCallInfo._fileName,
						    _thisCallInfo._networkInfo,
						    _thisCallInfo._queueTime,
							callInfo.acpEvent.body.callinfo.opAgentID
							);
					
					ShowBarBtns(5, false);
					
					//auto answer
					int ServiceDirect = callInfo.acpEvent.head.serviceID;
					
					
					// Auto-answer applies when the ring data or the agent settings ask for it. It
					// also applies to the three agent/preview callout services when GetDirection
					// is 1, and to the four other listed services whatever the direction.
					if (_thisCallInfo._thisAutoAnswer == 1 || _agentInfo._autoAnswer == 1
						|| (ServiceDirect == ServiceID.CD_AGENT_OUTSIDE_CALLOUT  && callInfo.GetDirection()==1)
						|| (ServiceDirect == ServiceID.CD_AGENT_INSIDE_CALLOUT && callInfo.GetDirection()==1)
						|| (ServiceDirect == ServiceID.CD_PREVIEW_CALLOUT && callInfo.GetDirection()==1)
						|| ServiceDirect == ServiceID.CD_SERVRE_EXACT_CALLOUT
						|| ServiceDirect == ServiceID.CD_STEPBYSTEP_CALLOUT
						|| ServiceDirect == ServiceID.CD_FORECAST_CALLOUT
						|| ServiceDirect == ServiceID.CD_EXACT_PREVIEW_CALLOUT 
						)
					{
						// Services other than the three agent/preview ones and
						// CD_EXACT_PREVIEW_CALLOUT wait one second before answering. The sleep
						// blocks the thread that delivered the event.
						if (ServiceDirect != ServiceID.CD_AGENT_OUTSIDE_CALLOUT
							&&   ServiceDirect != ServiceID.CD_AGENT_INSIDE_CALLOUT
							&&   ServiceDirect != ServiceID.CD_PREVIEW_CALLOUT
							&&   ServiceDirect != ServiceID.CD_EXACT_PREVIEW_CALLOUT
							)
						{
							try {
								Thread.sleep(1000, 0);
							} catch (InterruptedException e) {
								
							}
						}
						
						// SIP phones answer through the controller. Yealink phones go through
						// Answer(), which checks initialisation and the pick-up button flag again.
						if (_agentInfo._phoneType == PhoneType_t.PhoneSip)
						{
							_eventCallBack.FireOnSipPhoneAnswer();
						}
						else
						{
							if (_agentInfo._phoneType == PhoneType_t.PhoneYealink)
							{
								Answer();
							}
						}
					}
					
						

				}
			}
			
		}

		
	}
	
	
	/**
	 * Reports a connected call for answer success and for the inside and outside talk events; any
	 * other event returns without a report. In a CST_MAKECALL scene, answer success is reported
	 * only when the call was originated here or the service is a monitor, intercept, insert or
	 * help call-in.
	 */
	private void FireAnswerCallEvent(AcpCallInfo callInfo)
	{
		_thisCallInfo._userNo = callInfo.GetUserNo();
		
		switch (callInfo.acpEvent.body.eventType)
		{
			case EventType.ACP_OnAnswerSuccess:
			{
				if (_acpDevice._callInfo.GetCallScene() == CallScene.CST_MAKECALL )
	            {

	                boolean bAnswerCall = _thisCallInfo._bOrigated ||
	                    callInfo.acpEvent.head.serviceID == ServiceID.CD_MONITOR_CALLIN ||
	                    callInfo.acpEvent.head.serviceID == ServiceID.CD_INTERCEPT_CALLIN ||
	                    callInfo.acpEvent.head.serviceID == ServiceID.CD_INSERT_CALLIN ||
	                    callInfo.acpEvent.head.serviceID == ServiceID.CD_HELP_CALLIN;

	                if (!bAnswerCall)
	                {
	                    return;
	                }
	            }
			}
				break;
			case EventType.ACP_OnCallInsideSuccTalk:
			case EventType.ACP_OnCallOutsideSuccTalk:
			break;
			default:
			{
				
			}
			return;
		}
		
		_eventCallBack.FireOnCallConnectd(
			_thisCallInfo._userNo,
			_thisCallInfo._answerTimer, 
			callInfo.acpEvent.head.serialID ,
			callInfo.acpEvent.head.serviceID,
			callInfo.acpEvent.head.sessionID ,
			_thisCallInfo._transParentParamet,
			_thisCallInfo._taskID
			);
		
	}
	
	
	/**
	 * Only the five event types below produce a report; other types just update the end time. The
	 * record path is split at its last '/': "/rec/a/f.wav" gives file "f.wav" and directory
	 * "/rec/a/". A path with no '/', or with '/' only at the start, leaves both empty.
	 */
	private void FireOnCallEndEvent(AcpCallInfo callInfo)
	{
		
		_thisCallInfo._endTimer = callInfo.acpEvent.head.curtime;
		
		String strDir ="";
		String strFileName = "";
		int nPos = _thisCallInfo._strRecordFile.lastIndexOf('/');
		if (nPos > 0)
		{
			strFileName = _thisCallInfo._strRecordFile.substring(nPos+1);
			strDir = _thisCallInfo._strRecordFile.substring(0,nPos+1);
		}
			
		
		switch (callInfo.acpEvent.body.eventType)
		{
			
			case EventType.ACP_OnAnswerFailure:
			case EventType.ACP_OnReleaseSuccess:
			case EventType.ACP_OnTransSuccess:
			case EventType.ACP_OnSingleTransferSuccess:
			case EventType.ACP_OnForceRelease:
			{
				
				if (_mCallWakeLock != null && _mCallWakeLock.isHeld())
				{
					_mCallWakeLock.release();
					AcpPublic.log(2, _tag,"info:Last call ended: releasing incall (CPU only) wake lock");
				}
				else
				{
					AcpPublic.log(2, _tag,"info:Last call ended: no incall (CPU only) wake lock were held");
				}
				
				// The end time is blank for an unanswered call. The two alert durations run from
				// the agent ring time and from the user ring time to the answer time. The
				// disconnect type is always 0.
				_eventCallBack.FireOnCallEnd(
							callInfo.acpEvent.head.sessionID,
							callInfo.acpEvent.head.serialID,
							callInfo.acpEvent.head.serviceID,
							_thisCallInfo._userNo, 
							_thisCallInfo._answerTimer,
							"".equals(_thisCallInfo._answerTimer) ? "" : _thisCallInfo._endTimer,//not answer 
							AcpPublic.GetStringTimerInterval(_thisCallInfo._ringTime, _thisCallInfo._answerTimer),
							AcpPublic.GetStringTimerInterval(_thisCallInfo._userRingTime, _thisCallInfo._answerTimer),
							strFileName,
							strDir,
							0,
							_thisCallInfo._transParentParamet,
							_thisCallInfo._taskID,
							_thisCallInfo._strRecordServer,
							_thisCallInfo._strNetworkInfo);
				
				// Cleared before the scene change so that the next call starts with empty data.
				_thisCallInfo.ReleaseInfo();
				
				// Scene 6 resolves to 8 or 7, depending on whether the agent is in after-call
				// work.
				ShowBarBtns(6, false);
				
			}
				
			break;
			
			default:
				break;
		}
	}
	
	
	private void FireOnMethodResponseEvent(String strName,String strParam)
	{
		_eventCallBack.FireOnMethodResponseEvent(strName,strParam);
	}

	public void FireOnDebugEvent(String currentTime, String tagName, String message) {


		_eventCallBack.FireOnDebugEvent(currentTime,tagName,message);

	}

	
	
}
