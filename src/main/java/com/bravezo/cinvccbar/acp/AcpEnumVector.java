/*
 * Collects the integer codes the ACP classes use, grouped into nested classes for initialisation
 * results, socket modes and statuses, call scenes, CTI result codes, command outcomes, agent,
 * phone and VccBar states, event types, event classes and service IDs. Each group is a set of
 * public static final int constants, so values are compared with == and a value from one group is
 * accepted anywhere an int is expected. AcpCallInfo reads several groups: GetCallScene returns
 * CallScene values, GetHoldDevice and GetAlertDevice test leg statuses against PhoneState and
 * VccBarStatus, and GetPartenerNum switches on ServiceID.
 */
package com.bravezo.cinvccbar.acp;

/**
 * The nested classes are non-static, but their constants are compile-time values, so code reads
 * them as AcpEnumVector.Group.NAME without creating any instance.
 */
public class AcpEnumVector {
	public class InitStatus
	{
		/**
		 * Codes run -1, 0, 1, 2, 4, 5 and skip 3, so range checks must not assume consecutive
		 * values.
		 */
		public final static int EMINIT_Null=-1;
		/**
		 * Success is 1, not 0, so a zero result here means a parameter error.
		 */
		public final static int EMINIT_ParamError = 0;
		public final static int EMINIT_Success = 1;
		public final static int EMINIT_SipError = 2; //SIP initial error
		public final static int EMINIT_CTIError = 4; //CTI ERROR
		public final static int EMINIT_MonitorError = 5; //Monitor ERROR
	}
	public class SocketMode
	{
		public final static int SOCKETMODE_TCP = 0; //ACP TCP协议
		public final static int SOCKETMODE_SOCKETIO = 1; //SocketIO协议
		public final static int SOCKETMODE_HTTPJSON = 2; //HTTPJSON协议
	}
	/*Socket 状态*/
	public class  SocketStatus
	{
		/**
		 * Statuses fall into blocks: the 200s for connection progress and completion, 300 for a
		 * message and 400 for disconnect.
		 */
		public final static int SOCKET_Connected=200;
		public final static int SOCKET_Connecting=201;
		public final static int SOCKET_ConnectError=202;
		public final static int SOCKET_ConnectTimeoutError=203;
		public final static int SOCKET_Http_Complete=204;
		public final static int SOCKET_Message=300;
		public final static int SOCKET_Disconnect=400;
	}
	public class CallScene
	{
		/**
		 * GetCallScene returns this for zero legs or more than six.
		 */
		public final static int CST_NULL = -1;
		public final static int CST_ONE      = 0; //普通单呼
		public final static int CST_IVR      = 1; //IVR呼入
		public final static int CST_INVITED  = 2; //被呼
		public final static int CST_MAKECALL = 3; //主呼
		/**
		 * GetCallScene never returns CST_HOLD; scenes with a held leg map to CST_CONSULT or
		 * CST_CONSULTBEFORE instead.
		 */
		public final static int CST_HOLD     = 4; //保持
		public final static int CST_CONSULT  = 5; //正在咨询
		/**
		 * GetCallScene picks this when three to six legs include both a held leg and an alerting
		 * leg.
		 */
		public final static int CST_CONSULTBEFORE = 6; //咨询前
		public final static int CST_CONFERENCE    = 7; //会议
	}
	public class CTIResultCode
	{
		/**
		 * Success is 0, and the error codes run without gaps from 10000 to 10012.
		 */
		public final static int CTIRCSuccess = 0;                     //消息发送成功
		public final static int CTIRCSystemError = 10000;             //系统错误                                             
		public final static int CTIRCAgentStatusError = 10001;        //用户状态错误                                      
		public final static int CTIRCPassWordError = 10002;           //密码错误                                          
		public final static int CTIRCDeviceError = 10003;             //设备错误                                          
		public final static int CTIRCACDResultError = 10004;          //ACD服务错误                                       
		public final static int CTIRCParamError = 10005;              //参数错误                                          
		public final static int CTIRCRecordBegin = 10006;             //已经开始录音                                      
		public final static int CTIRCRecordStop = 10007;              //已停止录音                                        
		public final static int CTIRCLockedError = 10008;             //坐席已经被监控锁住                                
		public final static int CTIRCLicenseError = 10009;            //License中VccBar君同时在线数错误或者该功能模块没有开通
		public final static int CTIRCReSignInError = 10010;           //重复长签错误                                      
		public final static int CTIRCExpiredError = 10011;            //License过期错误                                   
		public final static int CTIRCNoDefinedError = 10012;             //CTI其他错误                   

	}
	public class AcpCmdCode
	{
		/**
		 * The sense is the reverse of CTIResultCode: here 1 means success and 0 failure, so the
		 * two kinds of result cannot be tested with the same comparison.
		 */
		public final static int ACC_CMD_SUCCESS = 1;
		public final static int ACC_CMD_FAILUER = 0;
	}
	public class AgentState
	{
		/**
		 * Agent states run from 0 to 4 with no negative value.
		 */
		public final static int AG_NULL    = 0; //未签入
		public final static int AG_NOT_READY = 1; //先占
		public final static int AG_READY = 2;
		public final static int AG_BUSY = 3;
		public final static int AG_WORKING_AFTER_CALL = 4; //整理
	}
	//Phone状态
	public class PhoneState
	{
		/**
		 * Leg statuses run from 0 to 8; GetHoldDevice compares Device_t.phonestatus against
		 * CS_HELD from this group.
		 */
		public final static int CS_IDLE = 0; //空闲                                    
		public final static int CS_ORIGATED = 1; //正在发起呼叫                         
		public final static int CS_INITIATED = 2; //主叫通路刚建立                      
		public final static int CS_QUEUED = 3; //排队                                  
		public final static int CS_DELIVERED = 4; //外部被叫号码出局                  
		/**
		 * Value 5 equals VccBarStatus.PhoneAlerting, which is the constant GetAlertDevice compares
		 * against.
		 */
		public final static int CS_ALERTING = 5; //放音未接                             
		public final static int CS_CONNECTED = 6; //二方通话                           
		public final static int CS_CONFERENCED = 7;  //三方共存状态，对方电话只能处于此状态或结束状态 
		/**
		 * A leg in this status makes GetCallScene report a consultation scene for a call with
		 * three to six legs.
		 */
		public final static int CS_HELD = 8;   
	}
	public class VccBarStatus
	{
	     /**
	      * VccBar statuses run from -1 to 25 with no gaps.
	      */
	     public final static int PhoneNULL = -1; //未获取电话状态
	     public final static int PhoneLogin = 0;               //登录
	     public final static int PhoneLogout = 1;              //登出
	     public final static int PhoneIdle = 2;                //空闲
	     public final static int PhoneBusy = 3;                //忙碌
	     public final static int PhoneOrigated = 4;
	     /**
	      * GetAlertDevice compares each leg's phonestatus with this value.
	      */
	     public final static int PhoneAlerting = 5;            //振铃                                   
	     public final static int PhoneOnLineOut = 6;           //摘机，会话拆线     
	     public final static int PhoneOnLineOutIdle = 7;       //摘机空闲                              
	     public final static int PhoneOnLineOutBusy = 8;       //摘机忙碌                              
	     public final static int PhoneOnLine = 9;              //二方通话                              
	     public final static int PhoneOnLineIVR = 10;            //e-IVR会话                             
	     public final static int PhoneOnLineCallout = 11;        //主动呼出                              
	     public final static int PhoneOnLineConsult = 12;        //咨询选择                                 
	     public final static int PhoneOnLineConference = 13;     //三方                                     
	     /**
	      * PhoneHold is 14, while the held-leg status GetHoldDevice tests is PhoneState.CS_HELD at
	      * 8, so the two must not be swapped.
	      */
	     public final static int PhoneHold = 14;                   //保持呼叫，Hold                            
	     public final static int PhoneRetrive = 15;               //取回保持                                  
	     public final static int PhoneListen = 16;                //监听                                      
	     public final static int PhoneHelp = 17;                  //求助                                      
	     public final static int PhoneInsert = 18;                //强插                                      
	     public final static int PhoneIncept = 19;                //拦截                                      
	     public final static int PhoneOnCalloutMid = 20;          //主动呼出中间状态，等待用户输入号码，可切换话后座席台           
	     public final static int PhoneOnConsultMid = 21;       //咨询中间状态，等待用户输入号码，可切换话后座席台，可用于转接IVR
	     public final static int PhoneOnBridge = 22;         //播放放音，等待客户挂机，此时不能咨询，呼出，会议等
	     public final static int PhoneOnCallouting = 23;      //已发起呼叫
	     public final static int PhoneOnCallining = 24;        //已收到呼入
	     /**
	      * Highest VccBar status; these are plain ints, so renumbering an existing entry changes
	      * the meaning of codes already stored or exchanged.
	      */
	     public final static int PhoneOnConsultFailuer = 25;  //咨询失败
	}
	public class EventType
	{
		/**
		 * Event types fall into bands: 0 and 1, then 2 to 60 for the _CONF codes, then 80 to 169
		 * for the On events and a few others; 61 to 79 are unassigned.
		 */
		public final static int ACP_UNKNOWN=0;
		public final static int ACP_HEART_BEAT = 1;
		/**
		 * The _CONF codes run without gaps from here to ACP_SendMessage_CONF at 60.
		 */
		public final static int ACP_Initial_CONF = 2;
		public final static int ACP_SignIn_CONF = 3;
		public final static int ACP_SignOut_CONF = 4;
		public final static int ACP_SetBusy_CONF = 5;
		public final static int ACP_SetIdle_CONF = 6;
		public final static int ACP_AgentReport_CONF = 7;
		public final static int ACP_SetAgentAutoEnterIdle_CONF = 8;
		public final static int ACP_AgentEnterIdle_CONF = 9;
		public final static int ACP_SetWrapUp_CONF = 10;
		public final static int ACP_ForceIdle_CONF = 11;
		public final static int ACP_ForceBusy_CONF = 12;
		public final static int ACP_ForceOut_CONF = 13;
		public final static int ACP_Lock_CONF = 14;
		public final static int ACP_UnLock_CONF = 15;
		public final static int ACP_ReleaseCall_CONF = 16;
		public final static int ACP_ReleaseCallByCallID_CONF = 17;
		public final static int ACP_SendDTMF_CONF = 18;
		public final static int ACP_CallInside_CONF = 19;
		public final static int ACP_Consultation_CONF = 20;
		public final static int ACP_CallOutside_CONF = 21;
		public final static int ACP_SingleStepTransfer_CONF = 22;
		public final static int ACP_Transfer_CONF = 23;
		public final static int ACP_SetTransfer_CONF = 24;
		public final static int ACP_Hold_CONF = 25;
		public final static int ACP_RetrieveHold_CONF = 26;
		public final static int ACP_Conference_CONF = 27;
		public final static int ACP_Alternate_CONF = 28;
		public final static int ACP_DoReplyMultimeAndHangUpCall_CONF = 29;
		public final static int ACP_Listen_CONF = 30;
		public final static int ACP_Help_CONF = 31;
		public final static int ACP_Intercept_CONF = 32;
		public final static int ACP_Insert_CONF = 33;
		public final static int ACP_StopInsert_CONF = 34;
		public final static int ACP_BeginRecord_CONF = 35;
		public final static int ACP_StopRecord_CONF = 36;
		public final static int ACP_BeginPlay_CONF = 37;
		public final static int ACP_StopPlay_CONF = 38;
		public final static int ACP_BeginCollect_CONF = 39;
		public final static int ACP_StopCollect_CONF = 40;
		public final static int ACP_Bridge_CONF = 41;
		public final static int ACP_SMMsg_CONF = 42;
		public final static int ACP_Answer_CONF = 43;
		public final static int ACP_Mute_CONF = 44;
		public final static int ACP_SetCallData_CONF = 45;
		public final static int ACP_GetCallData_CONF = 46;
		public final static int ACP_QueryTotalQueueWaitNum_CONF = 47;
		public final static int ACP_QueryQueueWaitNum_CONF = 48;
		public final static int ACP_QueryAgentStatus_CONF = 49;
		public final static int ACP_GetAccessNo_CONF = 50;
		public final static int ACP_QueryAgentCallInfo_CONF = 51;
		public final static int ACP_SetCTIParam_CONF = 52;
		public final static int ACP_GetCTIParam_CONF = 53;
		public final static int ACP_GetCTITime_CONF = 54;
		public final static int ACP_QuerySpAgentList_CONF = 55;
		public final static int ACP_ChangeCallQueue_CONF = 56;
		public final static int ACP_AgentReconnect_CONF = 57;
		public final static int ACP_WorkReport_CONF = 58;
		public final static int ACP_SendWeiboMsg_CONF = 59;
		public final static int ACP_SendMessage_CONF = 60;
		
		/**
		 * The event band starts at 80, leaving 61 to 79 free.
		 */
		public final static int ACP_OnOrigated = 80;
		public final static int ACP_OnAnswerRequest = 81;
		public final static int ACP_OnAnswerSuccess = 82;
		public final static int ACP_OnAnswerFailure = 83;
		public final static int ACP_OnUserHangupBeforeResponse = 84;
		public final static int ACP_OnRequestRelease = 85;
		public final static int ACP_OnReleaseSuccess = 86;
		public final static int ACP_OnReleaseFailure = 87;
		public final static int ACP_OnLongNoAnswer = 88;
		public final static int ACP_OnConsultationBack = 89;
		public final static int ACP_OnConsultationSuccess = 90;
		public final static int ACP_OnConsultationFailure = 91;
		public final static int ACP_OnTransSuccess = 92;
		public final static int ACP_OnTransFailure = 93;
		public final static int ACP_OnTransferred = 94;
		public final static int ACP_OnReturnFromIVR = 95;
		public final static int ACP_OnReturnFromPhone = 96;
		public final static int ACP_OnBridgeSuccess = 97;
		public final static int ACP_OnBridgeFailure = 98;
		public final static int ACP_OnBeginSendDTMFSuccess = 99;
		/**
		 * As with most operations in this band, DTMF sending has separate success and failure
		 * codes for its begin and stop steps.
		 */
		public final static int ACP_OnBeginSendDTMFFailure = 100;
		public final static int ACP_OnStopSendDTMFSuccess = 101;
		public final static int ACP_OnStopSendDTMFFailure = 102;
		public final static int ACP_OnSingleTransferSuccess = 103;
		public final static int ACP_OnSingleTransferFailure = 104;
		public final static int ACP_OnCallInsideSuccess = 105;
		public final static int ACP_OnCallInsideFailure = 106;
		/**
		 * SuccTalk codes follow the success and failure pair for inside calls, outside calls (110)
		 * and conference (118, spelled SucTalk).
		 */
		public final static int ACP_OnCallInsideSuccTalk = 107;
		public final static int ACP_OnCallOutsideSuccess = 108;
		public final static int ACP_OnCallOutsideFailure = 109;
		public final static int ACP_OnCallOutsideSuccTalk = 110;
		public final static int ACP_OnHoldSuccess = 111;
		public final static int ACP_OnHoldFailure = 112;
		public final static int ACP_OnRetrieveHoldSuccess = 113;
		public final static int ACP_OnRetrieveHoldFailure = 114;
		public final static int ACP_OnHoldCallRelease = 115;
		public final static int ACP_OnConferenceSuccess = 116;
		public final static int ACP_OnConferenceFailure = 117;
		public final static int ACP_OnConferenceSucTalk = 118;
		public final static int ACP_OnHangupCallInConf = 119;
		public final static int ACP_OnAlternateSuccess = 120;
		public final static int ACP_OnAlternated = 121;
		public final static int ACP_OnAlternateFailure = 122;
		public final static int ACP_OnListenSuccess = 123;
		public final static int ACP_OnListenFailure = 124;
		public final static int ACP_OnHelpSuccess = 125;
		public final static int ACP_OnHelpFailure = 126;
		public final static int ACP_OnInsertSuccess = 127;
		public final static int ACP_OnInsertFailure = 128;
		public final static int ACP_OnStopInsertSuccess = 129;
		public final static int ACP_OnStopInsertFailure = 130;
		public final static int ACP_OnInterceptSuccess = 131;
		public final static int ACP_OnInterceptFailure = 132;
		public final static int ACP_OnForceIdleSuccess = 133;
		public final static int ACP_OnForceIdleFailure = 134;
		public final static int ACP_OnForceBusySuccess = 135;
		public final static int ACP_OnForceBusyFailure = 136;
		public final static int ACP_OnForceOutSuccess = 137;
		public final static int ACP_OnForceOutFailure = 138;
		public final static int ACP_OnBeginRecordSuccess = 139;
		public final static int ACP_OnBeginRecordFailure = 140;
		public final static int ACP_OnStopRecordSuccess = 141;
		public final static int ACP_OnStopRecordFailure = 142;
		/**
		 * Codes 143 to 145 reuse the names of the ForceIdle, ForceBusy and ForceOut pairs at 133
		 * to 138, but without Success or Failure.
		 */
		public final static int ACP_OnForceIdle = 143;
		public final static int ACP_OnForceBusy = 144;
		public final static int ACP_OnForceOut = 145;
		public final static int ACP_OnSignOuted = 146;
		public final static int ACP_OnSystemIdle = 147;
		public final static int ACP_OnLocked = 148;
		public final static int ACP_OnUnLocked = 149;
		public final static int ACP_OnForceRelease = 150;
		public final static int ACP_OnAgentAllBusy = 151;
		public final static int ACP_OnIntercepted = 152;
		public final static int ACP_OnInserted = 153;
		public final static int ACP_OnStopListenSuccess = 154;
		public final static int ACP_OnStopListenFailure = 155;
		public final static int ACP_OnListened = 156;
		public final static int ACP_OnBeginPlaySuccess = 157;
		public final static int ACP_OnBeginPlayFailure = 158;
		public final static int ACP_OnStopPlaySuccess = 159;
		public final static int ACP_OnStopPlayFailure = 160;
		public final static int ACP_OnBeginCollectSuccess = 161;
		public final static int ACP_OnBeginCollectFailure = 162;
		public final static int ACP_OnStopCollectSuccess = 163;
		public final static int ACP_OnStopcollectFailure = 164;
		/**
		 * ACP_GetLog has no On prefix yet sits in the event band between 80 and 169.
		 */
		public final static int ACP_GetLog = 165;
		public final static int ACP_OnCallQueueQuery = 166;
		public final static int ACP_OnQueueReport = 167;
		public final static int ACP_OnSystemMessage = 168;
		/**
		 * Highest event type code, 169.
		 */
		public final static int ACP_OnRecvWeiboMsg = 169;

	}
	public class EventClass
	{
		/**
		 * Three message classes, numbered 0 to 2.
		 */
		public final static int EC_REQUEST = 0;
		public final static int EC_RESPONSE = 1;
		public final static int EC_EVENT = 2;
	}
	public class ServiceID
	{
		 /**
		  * Service IDs run without gaps from 0 to 14, then jump to 19 and 20; GetPartenerNum maps
		  * each to either the calling number or the original called number.
		  */
		 public final static int CD_IVR_CALLIN=0; //呼入，直接弹屏、新开
		 public final static int CD_SERVRE_EXACT_CALLOUT = 1; //按照坐席工作描述的号码呼出，客户已确认过的号码。
		 public final static int CD_PREVIEW_CALLOUT = 2;//预览外呼 free-preview
		 public final static int CD_AGENT_OUTSIDE_CALLOUT=3;//坐席一方向外呼出，发到坐席做外呼。
		 /**
		  * CD_IVR_CALLOUT and CD_BRIDGE_CALLOUT (8) have their own branch in GetPartenerNum, which
		  * returns the calling number just as the default branch does.
		  */
		 public final static int CD_IVR_CALLOUT = 4;//坐席二方呼出或保持后外呼
		 public final static int CD_AGENT_INSIDE_CALLOUT = 5;//坐席到坐席呼出
		 public final static int CD_CONSULT_CALLOUT = 6;//咨询或转接会发送这条消息
		 public final static int CD_SINGLE_CALLOUT = 7;//单步转接或单步咨询
		 public final static int CD_BRIDGE_CALLOUT = 8;//已桥接放音后，继续IVR会收到这条消息
		 public final static int CD_MONITOR_CALLIN = 9;//监听，弹屏专用
		 public final static int CD_INTERCEPT_CALLIN = 10;//拦截，弹屏专用
		 public final static int CD_INSERT_CALLIN = 11;//强插，弹屏专用
		 public final static int CD_STEPBYSTEP_CALLOUT = 12;//分步外呼
		 public final static int CD_FORECAST_CALLOUT = 13;//一呼一应预测外呼，也就是请勿打扰，发到坐席做外呼。
		 public final static int CD_EXACT_PREVIEW_CALLOUT = 14;	//精确到电话号码的预览式外呼（点击表格弹屏）
		 /**
		  * GetPartenerNum handles 19 in a case of its own and returns the original called number;
		  * 15 to 18 are not defined.
		  */
		 public final static int CD_HELP_CALLIN = 19;
		 /**
		  * CD_NOTDEFINE has no case in GetPartenerNum, so it falls to the default and gives the
		  * calling number.
		  */
		 public final static int CD_NOTDEFINE = 20;//没有定义
		 
	}
	
}
