/*
 * Turns a JSON text whose root holds an "acpMessage" object into an ACPEvent_t. ParseMsg reads the
 * header and classifies the message as request, response or event. It then maps the message name
 * to a numeric event type through a name table and fills agent, cause, call and extra data fields
 * according to that type. The name table lives in two parallel static lists that the constructor
 * fills, so lookups see it only after an instance has been built, and all instances share it. The
 * Build helpers write into the caller's msg in place and read through the GetSon helpers, which
 * turn missing keys into empty strings, zero or null instead of failing. BuildCallinfo needs
 * BuildAgentInfo to have run first, because it seeds the device list from the agent fields.
 */
package com.bravezo.cinvccbar.acp;

import com.bravezo.cinvccbar.acp.AcpEnumVector.EventClass;
import com.bravezo.cinvccbar.acp.AcpEnumVector.EventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields of its own beyond the shared static table, so one instance can parse any number
 * of messages, each into an ACPEvent_t supplied by the caller.
 */
public class HttpJsonParse {
	
	/**
	 * Names of commands and events. Entry i pairs with entry i of _arrCmdIndex, so both lists must
	 * grow together and in the same order.
	 */
	static List<String> _arrCmd = new ArrayList<String>();
	/**
	 * Numeric codes for _arrCmd, by position. Commands use 1 to 60 and events 80 to 169, leaving
	 * 61 to 79 unused. These values become msg.body.eventType and are matched against the
	 * EventType case constants in ParseMsg.
	 */
	static List<Integer> _arrCmdIndex = new ArrayList<Integer>();
	
	/**
	 * Appends every name/code pair to the static lists. Because the lists are static, each new
	 * instance appends the whole table again. Lookups stop at the first match, so the codes
	 * returned stay the same.
	 */
	public HttpJsonParse() {
		_arrCmd.add("heartBeat");_arrCmdIndex.add(1);
		_arrCmd.add("Initial");_arrCmdIndex.add(2);
		_arrCmd.add("SignIn");_arrCmdIndex.add(3);
		_arrCmd.add("SignOut");_arrCmdIndex.add(4);
		_arrCmd.add("SetBusy");_arrCmdIndex.add(5);
		_arrCmd.add("SetIdle");_arrCmdIndex.add(6);
		_arrCmd.add("AgentReport");_arrCmdIndex.add(7);
		_arrCmd.add("SetAgentAutoEnterIdle");_arrCmdIndex.add(8);
		_arrCmd.add("AgentEnterIdle");_arrCmdIndex.add(9);
		_arrCmd.add("SetWrapUp");_arrCmdIndex.add(10);
		_arrCmd.add("ForceIdle");_arrCmdIndex.add(11);
		_arrCmd.add("ForceBusy");_arrCmdIndex.add(12);
		_arrCmd.add("ForceOut");_arrCmdIndex.add(13);
		_arrCmd.add("Lock");_arrCmdIndex.add(14);
		_arrCmd.add("UnLock");_arrCmdIndex.add(15);
		_arrCmd.add("ReleaseCall");_arrCmdIndex.add(16);
		_arrCmd.add("ReleaseCallByCallID");_arrCmdIndex.add(17);
		_arrCmd.add("SendDTMF");_arrCmdIndex.add(18);
		_arrCmd.add("CallInside");_arrCmdIndex.add(19);
		_arrCmd.add("Consultation");_arrCmdIndex.add(20);
		_arrCmd.add("CallOutside");_arrCmdIndex.add(21);
		_arrCmd.add("SingleStepTransfer");_arrCmdIndex.add(22);
		_arrCmd.add("Transfer");_arrCmdIndex.add(23);
		_arrCmd.add("SetTransfer");_arrCmdIndex.add(24);
		_arrCmd.add("Hold");_arrCmdIndex.add(25);
		_arrCmd.add("RetrieveHold");_arrCmdIndex.add(26);
		_arrCmd.add("Conference");_arrCmdIndex.add(27);
		_arrCmd.add("Alternate");_arrCmdIndex.add(28);
		_arrCmd.add("DoReplyMultimeAndHangUpCall");_arrCmdIndex.add(29);
		_arrCmd.add("Listen");_arrCmdIndex.add(30);
		_arrCmd.add("Help");_arrCmdIndex.add(31);
		_arrCmd.add("Intercept");_arrCmdIndex.add(32);
		_arrCmd.add("Insert");_arrCmdIndex.add(33);
		_arrCmd.add("StopInsert");_arrCmdIndex.add(34);
		_arrCmd.add("BeginRecord");_arrCmdIndex.add(35);
		_arrCmd.add("StopRecord");_arrCmdIndex.add(36);
		_arrCmd.add("BeginPlay");_arrCmdIndex.add(37);
		_arrCmd.add("StopPlay");_arrCmdIndex.add(38);
		_arrCmd.add("BeginCollect");_arrCmdIndex.add(39);
		_arrCmd.add("StopCollect");_arrCmdIndex.add(40);
		_arrCmd.add("Bridge");_arrCmdIndex.add(41);
		_arrCmd.add("SMMsgReq");_arrCmdIndex.add(42);
		_arrCmd.add("Answer");_arrCmdIndex.add(43);
		_arrCmd.add("Mute");_arrCmdIndex.add(44);
		_arrCmd.add("SetCallData");_arrCmdIndex.add(45);
		_arrCmd.add("GetCallData");_arrCmdIndex.add(46);
		_arrCmd.add("QueryTotalQueueWaitNum");_arrCmdIndex.add(47);
		_arrCmd.add("QueryQueueWaitNum");_arrCmdIndex.add(48);
		_arrCmd.add("QueryAgentStatus");_arrCmdIndex.add(49);
		_arrCmd.add("GetAccessNo");_arrCmdIndex.add(50);
		_arrCmd.add("QueryAgentCallInfo");_arrCmdIndex.add(51);
		_arrCmd.add("SetCTIParam");_arrCmdIndex.add(52);
		_arrCmd.add("GetCTIParam");_arrCmdIndex.add(53);
		_arrCmd.add("GetCTITime");_arrCmdIndex.add(54);
		_arrCmd.add("QuerySpAgentList");_arrCmdIndex.add(55);
		_arrCmd.add("ChangeCallQueue");_arrCmdIndex.add(56);
		_arrCmd.add("AgentReconnect");_arrCmdIndex.add(57);
		_arrCmd.add("WorkReport");_arrCmdIndex.add(58);
		_arrCmd.add("SendWeiboMsg");_arrCmdIndex.add(59);
		_arrCmd.add("SendMessage");_arrCmdIndex.add(60);
		_arrCmd.add("OnOrigated");_arrCmdIndex.add(80);
		_arrCmd.add("OnAnswerRequest");_arrCmdIndex.add(81);
		_arrCmd.add("OnAnswerSuccess");_arrCmdIndex.add(82);
		_arrCmd.add("OnAnswerFailure");_arrCmdIndex.add(83);
		_arrCmd.add("OnUserHangupBeforeResponse");_arrCmdIndex.add(84);
		_arrCmd.add("OnRequestRelease");_arrCmdIndex.add(85);
		_arrCmd.add("OnReleaseSuccess");_arrCmdIndex.add(86);
		_arrCmd.add("OnReleaseFailure");_arrCmdIndex.add(87);
		_arrCmd.add("OnLongNoAnswer");_arrCmdIndex.add(88);
		_arrCmd.add("OnConsultationBack");_arrCmdIndex.add(89);
		_arrCmd.add("OnConsultationSuccess");_arrCmdIndex.add(90);
		_arrCmd.add("OnConsultationFailure");_arrCmdIndex.add(91);
		_arrCmd.add("OnTransSuccess");_arrCmdIndex.add(92);
		_arrCmd.add("OnTransFailure");_arrCmdIndex.add(93);
		_arrCmd.add("OnTransferred");_arrCmdIndex.add(94);
		_arrCmd.add("OnReturnFromIVR");_arrCmdIndex.add(95);
		_arrCmd.add("OnReturnFromPhone");_arrCmdIndex.add(96);
		_arrCmd.add("OnBridgeSuccess");_arrCmdIndex.add(97);
		_arrCmd.add("OnBridgeFailure");_arrCmdIndex.add(98);
		_arrCmd.add("OnBeginSendDTMFSuccess");_arrCmdIndex.add(99);
		_arrCmd.add("OnBeginSendDTMFFailure");_arrCmdIndex.add(100);
		_arrCmd.add("OnStopSendDTMFSuccess");_arrCmdIndex.add(101);
		_arrCmd.add("OnStopSendDTMFFailure");_arrCmdIndex.add(102);
		_arrCmd.add("OnSingleTransferSuccess");_arrCmdIndex.add(103);
		_arrCmd.add("OnSingleTransferFailure");_arrCmdIndex.add(104);
		_arrCmd.add("OnCallInsideSuccess");_arrCmdIndex.add(105);
		_arrCmd.add("OnCallInsideFailure");_arrCmdIndex.add(106);
		_arrCmd.add("OnCallInsideSuccTalk");_arrCmdIndex.add(107);
		_arrCmd.add("OnCallOutsideSuccess");_arrCmdIndex.add(108);
		_arrCmd.add("OnCallOutsideFailure");_arrCmdIndex.add(109);
		_arrCmd.add("OnCallOutsideSuccTalk");_arrCmdIndex.add(110);
		_arrCmd.add("OnHoldSuccess");_arrCmdIndex.add(111);
		_arrCmd.add("OnHoldFailure");_arrCmdIndex.add(112);
		_arrCmd.add("OnRetrieveHoldSuccess");_arrCmdIndex.add(113);
		_arrCmd.add("OnRetrieveHoldFailure");_arrCmdIndex.add(114);
		_arrCmd.add("OnHoldCallRelease");_arrCmdIndex.add(115);
		_arrCmd.add("OnConferenceSuccess");_arrCmdIndex.add(116);
		_arrCmd.add("OnConferenceFailure");_arrCmdIndex.add(117);
		_arrCmd.add("OnConferenceSucTalk");_arrCmdIndex.add(118);
		_arrCmd.add("OnHangupCallInConf");_arrCmdIndex.add(119);
		_arrCmd.add("OnAlternateSuccess");_arrCmdIndex.add(120);
		_arrCmd.add("OnAlternated");_arrCmdIndex.add(121);
		_arrCmd.add("OnAlternateFailure");_arrCmdIndex.add(122);
		_arrCmd.add("OnListenSuccess");_arrCmdIndex.add(123);
		_arrCmd.add("OnListenFailure");_arrCmdIndex.add(124);
		_arrCmd.add("OnHelpSuccess");_arrCmdIndex.add(125);
		_arrCmd.add("OnHelpFailure");_arrCmdIndex.add(126);
		_arrCmd.add("OnInsertSuccess");_arrCmdIndex.add(127);
		_arrCmd.add("OnInsertFailure");_arrCmdIndex.add(128);
		_arrCmd.add("OnStopInsertSuccess");_arrCmdIndex.add(129);
		_arrCmd.add("OnStopInsertFailure");_arrCmdIndex.add(130);
		_arrCmd.add("OnInterceptSuccess");_arrCmdIndex.add(131);
		_arrCmd.add("OnInterceptFailure");_arrCmdIndex.add(132);
		_arrCmd.add("OnForceIdleSuccess");_arrCmdIndex.add(133);
		_arrCmd.add("OnForceIdleFailure");_arrCmdIndex.add(134);
		_arrCmd.add("OnForceBusySuccess");_arrCmdIndex.add(135);
		_arrCmd.add("OnForceBusyFailure");_arrCmdIndex.add(136);
		_arrCmd.add("OnForceOutSuccess");_arrCmdIndex.add(137);
		_arrCmd.add("OnForceOutFailure");_arrCmdIndex.add(138);
		_arrCmd.add("OnBeginRecordSuccess");_arrCmdIndex.add(139);
		_arrCmd.add("OnBeginRecordFailure");_arrCmdIndex.add(140);
		_arrCmd.add("OnStopRecordSuccess");_arrCmdIndex.add(141);
		_arrCmd.add("OnStopRecordFailure");_arrCmdIndex.add(142);
		_arrCmd.add("OnForceIdle");_arrCmdIndex.add(143);
		_arrCmd.add("OnForceBusy");_arrCmdIndex.add(144);
		_arrCmd.add("OnForceOut");_arrCmdIndex.add(145);
		_arrCmd.add("OnSignOuted");_arrCmdIndex.add(146);
		_arrCmd.add("OnSystemIdle");_arrCmdIndex.add(147);
		_arrCmd.add("OnLocked");_arrCmdIndex.add(148);
		_arrCmd.add("OnUnLocked");_arrCmdIndex.add(149);
		_arrCmd.add("OnForceRelease");_arrCmdIndex.add(150);
		_arrCmd.add("OnAgentAllBusy");_arrCmdIndex.add(151);
		_arrCmd.add("OnIntercepted");_arrCmdIndex.add(152);
		_arrCmd.add("OnInserted");_arrCmdIndex.add(153);
		_arrCmd.add("OnStopListenSuccess");_arrCmdIndex.add(154);
		_arrCmd.add("OnStopListenFailure");_arrCmdIndex.add(155);
		_arrCmd.add("OnListened");_arrCmdIndex.add(156);
		_arrCmd.add("OnBeginPlaySuccess");_arrCmdIndex.add(157);
		_arrCmd.add("OnBeginPlayFailure");_arrCmdIndex.add(158);
		_arrCmd.add("OnStopPlaySuccess");_arrCmdIndex.add(159);
		_arrCmd.add("OnStopPlayFailure");_arrCmdIndex.add(160);
		_arrCmd.add("OnBeginCollectSuccess");_arrCmdIndex.add(161);
		_arrCmd.add("OnBeginCollectFailure");_arrCmdIndex.add(162);
		_arrCmd.add("OnStopCollectSuccess");_arrCmdIndex.add(163);
		_arrCmd.add("OnStopcollectFailure");_arrCmdIndex.add(164);
		_arrCmd.add("GetLog");_arrCmdIndex.add(165);
		_arrCmd.add("OnCallQueueQuery");_arrCmdIndex.add(166);
		_arrCmd.add("OnQueueReport");_arrCmdIndex.add(167);
		_arrCmd.add("OnSystemMessage");_arrCmdIndex.add(168);
		_arrCmd.add("OnRecvWeiboMsg");_arrCmdIndex.add(169);
	}
	
	/**
	 * Strips a fixed prefix from a device identifier. Strings shorter than 8 characters come back
	 * unchanged. Otherwise, when the first 7 characters are "cinss10", the first 8 are dropped, so
	 * the character after the prefix goes too: "cinss10_8001" becomes "8001", while "8001" stays
	 * "8001". A null argument throws NullPointerException at length().
	 */
	String GetSourceDevice(String deviceID)
	{
		String strTemp = deviceID;
		if(strTemp.length() < 8){
			return strTemp;
		}

		if(strTemp.substring(0,7).equals("cinss10")){
			strTemp = strTemp.substring(8, strTemp.length());
		}
		return strTemp;
	}
	
	/**
	 * Fills the agent fields, then the cause fields. Every branch of ParseMsg except heartbeat,
	 * Initial and types without a case calls this, and BuildCallinfo depends on the agent fields
	 * it sets.
	 */
	void BuildGeneralConf(ACPEvent_t msg, JSONObject oRoot) {
		BuildAgentInfo(msg, oRoot);
		BuildCauseInfo(msg, oRoot);
	}
	
	/**
	 * Copies code and desc from the "cause" object. When "cause" is absent, the cause fields keep
	 * whatever values msg already held.
	 */
	void BuildCauseInfo(ACPEvent_t msg, JSONObject oRoot) {
		JSONObject oCause = GetSonObj(oRoot, "cause");
		if (oCause != null ) {
			msg.body.cause.code = GetSonString(oCause,"code");
			msg.body.cause.desc = GetSonString(oCause,"desc");
		}
	}
	
	/**
	 * Copies the "agent" object; absent string keys become "" and absent numeric keys become 0
	 * through the GetSon helpers. Without an "agent" object nothing is written, so later steps see
	 * the agent fields msg held before.
	 */
	void BuildAgentInfo(ACPEvent_t msg, JSONObject oRoot) {
		JSONObject oAgent = GetSonObj(oRoot, "agent");
		if (oAgent != null ) {
			msg.body.agent.vccID = GetSonString(oAgent,"vccID");
			msg.body.agent.agentID = GetSonString(oAgent,"agentID");
			msg.body.agent.deviceID = GetSonString(oAgent,"deviceID");
			msg.body.agent.agentStatus = GetSonInt(oAgent,"agentStatus");
			msg.body.agent.phoneStatus = GetSonInt(oAgent,"phoneStatus");
			msg.body.agent.master = GetSonInt(oAgent,"master");
		}
	}
	
	/**
	 * Reads the "callinfo" object and passes every string through GetSourceDevice, so ids with the
	 * "cinss10" prefix arrive stripped and missing keys yield "". A JSONException ends the method
	 * quietly and keeps the fields set before it.
	 */
	void BuildCallinfo(ACPEvent_t msg, JSONObject oRoot) {
		try 
		{
			JSONObject oCallInfo = GetSonObj(oRoot, "callinfo");
			if (oCallInfo == null){return;}
			msg.body.callinfo.calledDevice = GetSourceDevice(GetSonString(oCallInfo,"calledDevice"));
			msg.body.callinfo.orgCalledDevice = GetSourceDevice(GetSonString(oCallInfo,"origCalledDevice"));
			msg.body.callinfo.callingDevice = GetSourceDevice(GetSonString(oCallInfo,"callingDevice"));
			msg.body.callinfo.orgCallingDevice = GetSourceDevice(GetSonString(oCallInfo,"origCallingDevice"));
			msg.body.callinfo.callBackDevice = GetSourceDevice(GetSonString(oCallInfo,"callBackDevice"));
			msg.body.callinfo.callData = GetSourceDevice(GetSonString(oCallInfo,"callData"));
			msg.body.callinfo.opAgentID = GetSourceDevice(GetSonString(oCallInfo,"opAgentID"));
			
			
			// The device list is rebuilt on each call. Its first entry always describes the
			// agent's own phone, with the agent's phoneStatus, leg 4 and deviceID, which is why
			// BuildAgentInfo must run before this method.
			msg.body.callinfo.device.clear();
			msg.body.callinfo.device.add(new ACPEvent_t.Device_t(msg.body.agent.phoneStatus, 4, msg.body.agent.deviceID));
			// Each array element adds one device after the agent's, and an absent "devices" array
			// leaves only the agent entry. Element keys are read as "phonestatus", "legID" and
			// "deviceID", and a missing key becomes 0 or "". With two elements, the list ends with
			// three entries.
			JSONArray oDevices = GetSonArrayObj(oCallInfo,"devices");
			if ( oDevices != null )
			{ 
				for(int i = 0; i < oDevices.length(); i++)
				{ 
					// Each element must be a JSON object. Any other value fails the cast with
					// ClassCastException, which the JSONException handler here does not catch.
					JSONObject device = (JSONObject)oDevices.get(i); 
					msg.body.callinfo.device.add(new ACPEvent_t.Device_t(GetSonInt(device, "phonestatus"), GetSonInt(device, "legID"), GetSonString(device, "deviceID")));
				} 
			}
		} 
		catch (JSONException e) 
		{
		}
		
	}
	
	/**
	 * Copies twelve top-level fields into datas slots 0 to 11 in fixed order, so consumers read
	 * them by position, for example queueTime at 10 and autoAnswer at 11. BuildCallinfo runs last,
	 * and ParseMsg calls BuildGeneralConf first, so the agent entry seeded into the device list is
	 * current.
	 */
	void BuildAnswerRequestEventReport(ACPEvent_t msg, JSONObject oRoot) {
		msg.body.datas[0] = GetSonString(oRoot,"autoStatusInteval");
		msg.body.datas[1] = GetSonString(oRoot,"idleStatus");
		msg.body.datas[2] = GetSonString(oRoot,"idleSubStatus");
		msg.body.datas[3] = GetSonString(oRoot,"alertingDevice");
		msg.body.datas[4] = GetSonString(oRoot,"taskID");
		msg.body.datas[5] = GetSonString(oRoot,"transParentParamet");
		msg.body.datas[6] = GetSonString(oRoot,"authority");
		msg.body.datas[7] = GetSonString(oRoot,"areaCode");
		msg.body.datas[8] = GetSonString(oRoot,"fileName");
		msg.body.datas[9] = GetSonString(oRoot,"networkInfo");
		msg.body.datas[10] = GetSonString(oRoot,"queueTime");
		msg.body.datas[11] = GetSonString(oRoot,"autoAnswer");
		BuildCallinfo(msg, oRoot);
	}
	
	/**
	 * Returns -1 when the object itself is null and 0 when the key lookup throws JSONException. A
	 * present value of 0 and a missing key therefore look the same to callers.
	 */
	private int GetSonInt(JSONObject oJson, String strName) 
	{
		if ( oJson == null ) return -1;
		int oReturn = 0;
		try
		{
			 oReturn = oJson.getInt(strName);
		}
		catch (JSONException e) {
		}
		return oReturn;
	}
	
	/**
	 * Returns null only for a null object; a lookup that throws JSONException, such as a missing
	 * key, gives "". ParseMsg depends on that empty string when it calls isEmpty on the request,
	 * response and event names.
	 */
	private String GetSonString(JSONObject oJson, String strName) 
	{
		if ( oJson == null ) return null;
		String oReturn = "";
		try
		{
			 oReturn = oJson.getString(strName);
		}
		catch (JSONException e) {
		}
		return oReturn;
	}
	
	/**
	 * Returns the named child object, or null when the lookup throws JSONException, and callers
	 * test for null to skip a section. A value that is not an object fails the cast with
	 * ClassCastException instead.
	 */
	private JSONObject GetSonObj(JSONObject oJson, String strName) 
	{
		if ( oJson == null ) return null;
		JSONObject oReturn = null;
		try
		{
			 oReturn = (JSONObject) oJson.get(strName);
		}
		catch (JSONException e) {
		}
		return oReturn;
	}
	
	/**
	 * Returns null for a null parent or when getJSONArray throws JSONException, as it does for a
	 * missing key or a value that is not an array.
	 */
	private JSONArray GetSonArrayObj(JSONObject oJson, String strName) 
	{
		if ( oJson == null ) return null;
		JSONArray oReturn = null;
		try
		{
			 oReturn = oJson.getJSONArray(strName);
		}
		catch (JSONException e) {
		}
		return oReturn;
	}
	
	/**
	 * Scans the table linearly and returns the code of the first matching name, or 0 when none
	 * matches. The table is filled only once an instance has been constructed, and a null strName
	 * throws NullPointerException. Example: "Hold" gives 25 and "OnHoldSuccess" gives 111.
	 */
	public Integer GetEventTypeByName(String strName)
	{
		for(int i=0;i<_arrCmd.size();i++)
		{
			if(strName.equals(_arrCmd.get(i)))return _arrCmdIndex.get(i);
		}
		return 0;
	}

	/**
	 * Fills msg in place. Returns true when the text parsed and carried a request, response or
	 * event name. Returns false when none of those names is present, or on a JSONException such as
	 * invalid JSON, a missing "acpMessage" key, or a missing key in the CTI parameter branch.
	 * Fields set before a failure stay in msg.
	 */
	public boolean ParseMsg(ACPEvent_t msg, String jsonText)
	{
		// Set before parsing so that any early return leaves the type as unknown.
		msg.body.eventType = EventType.ACP_UNKNOWN;
		try
		{
			JSONObject jsonObject = new JSONObject(jsonText);
			// Everything else is read from this inner object; get throws JSONException when it is
			// absent.
			JSONObject oRoot = (JSONObject) jsonObject.get("acpMessage");
			
			// The first non-empty key among request, response and event decides the class, in that
			// order, so a message with both request and event counts as a request. With none of
			// them, the method returns false before any header field is written.
			if ( !GetSonString(oRoot, "request").isEmpty())
			{
				msg.body.eventTypeName = GetSonString(oRoot, "request");
				msg.body.eventClass = EventClass.EC_REQUEST;
			}
			else if ( !GetSonString(oRoot, "response").isEmpty() )
			{
				msg.body.eventTypeName = GetSonString(oRoot, "response");
				msg.body.eventClass = EventClass.EC_RESPONSE;
			}
			else if ( !GetSonString(oRoot, "event").isEmpty() )
			{
				msg.body.eventTypeName = GetSonString(oRoot, "event");
				msg.body.eventClass = EventClass.EC_EVENT;
			}
			else return false;
			
			// Header fields are read for every classified message; missing strings become "" and
			// missing numbers become 0.
			msg.head.curtime = GetSonString(oRoot, "time");
			msg.head.sessionID = GetSonString(oRoot, "sessionID");
			msg.head.serialID = GetSonString(oRoot, "serialID");
			msg.head.direction = GetSonInt(oRoot, "direction");
			msg.head.serviceID = GetSonInt(oRoot, "serviceID");
			msg.head.timeStamp = GetSonString(oRoot, "timeStamp");
			msg.body.eventType = EventType.ACP_UNKNOWN;
			// Repeats the scan of GetEventTypeByName, but an unknown name leaves ACP_UNKNOWN
			// instead of 0 and the method still returns true. The class takes no part here: a
			// request, response or event named "SignIn" all get code 3.
			for(int i=0;i<_arrCmd.size();i++)
			{
				if(msg.body.eventTypeName.equals(_arrCmd.get(i)))
				{
					msg.body.eventType = _arrCmdIndex.get(i);
					break;
				}
			}

			// Each case decides which sections of oRoot are read. Cases that share a body differ
			// only in eventType, and the datas slots carry type-specific extras by position.
			switch(msg.body.eventType)
			{
				case EventType.ACP_HEART_BEAT:
					break;
					
				case EventType.ACP_Initial_CONF:
					break;
					
				// Sign-in confirmation. Besides agent and cause, it copies 18 agentParam strings
				// into datas 0 to 17 and records the count in datas_count. This is the only branch
				// that sets datas_count, and datas must hold at least 18 slots.
				case EventType.ACP_SignIn_CONF:
					{
						BuildGeneralConf(msg,oRoot);
						JSONObject oAgentParam = GetSonObj(oRoot, "agentParam");
						if(oAgentParam != null ) 
						{
							msg.body.datas[0] = GetSonString(oAgentParam,"idleStatus");
							msg.body.datas[1] = GetSonString(oAgentParam,"idleSubStatus");
							msg.body.datas[2] = GetSonString(oAgentParam,"groupID");
							msg.body.datas[3] = GetSonString(oAgentParam,"agentType");
							msg.body.datas[4] = GetSonString(oAgentParam,"locked");
							msg.body.datas[5] = GetSonString(oAgentParam,"allTimeRecord");
							msg.body.datas[6] = GetSonString(oAgentParam,"deviceType");
							msg.body.datas[7] = GetSonString(oAgentParam,"forwardID");
							msg.body.datas[8] = GetSonString(oAgentParam,"forwardState");
							msg.body.datas[9] = GetSonString(oAgentParam,"answerType");
							msg.body.datas[10] = GetSonString(oAgentParam,"ctiEvent");
							msg.body.datas[11] = GetSonString(oAgentParam,"av");
							msg.body.datas[12] = GetSonString(oAgentParam,"substatus");
							msg.body.datas[13] = GetSonString(oAgentParam,"loginmode");
							msg.body.datas[14] = GetSonString(oAgentParam,"autoStatusInteval");
							msg.body.datas[15] = GetSonString(oAgentParam,"autoAnswer");
							msg.body.datas[16] = GetSonString(oAgentParam,"ctiVersion");
							msg.body.datas[17] = GetSonString(oAgentParam,"exitCause");
							msg.body.datas_count = 18;
						}
						else msg.body.datas_count = 0;
					}
					break; 			
				// Confirmations here carry only agent and cause.
				case EventType.ACP_SignOut_CONF:
				case EventType.ACP_SetBusy_CONF:
				case EventType.ACP_SetIdle_CONF:
				case EventType.ACP_AgentReport_CONF:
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
				case EventType.ACP_WorkReport_CONF:
				case EventType.ACP_SendWeiboMsg_CONF:
				case EventType.ACP_SendMessage_CONF:
					{
						BuildGeneralConf(msg,oRoot);
						
					}
					break;
					
				case EventType.ACP_SetCTIParam_CONF:
				case EventType.ACP_GetCTIParam_CONF:
					{
						BuildGeneralConf(msg,oRoot);
						JSONObject oParameter = GetSonObj(oRoot, "parameter");
						if(oParameter != null ) 
						{
							// These keys are read with getString directly instead of GetSonString.
							// A missing destAgentID, type or param therefore raises JSONException,
							// ParseMsg returns false, and earlier slots may already be filled.
							msg.body.datas[0] = oParameter.getString("destAgentID");
							msg.body.datas[1] = oParameter.getString("type");
							msg.body.datas[2] = oParameter.getString("param");
						}
					}
					break;
					
				// Origination reads agent and cause first, then call info, so the device list is
				// seeded from the freshly parsed agent.
				case EventType.ACP_OnOrigated:
					{
						BuildGeneralConf(msg,oRoot);
						BuildCallinfo(msg,oRoot);
					}
					break;
					
				// Answer requests get the extended field set from BuildAnswerRequestEventReport
				// after agent and cause.
				case EventType.ACP_OnAnswerRequest:
					{
						BuildGeneralConf(msg,oRoot);
						BuildAnswerRequestEventReport(msg,oRoot);
					}
					break;
					
				// Call progress events with call info. Only OnAnswerSuccess adds extras, writing
				// taskID, transParentParamet and authority into datas 0 to 2.
				case EventType.ACP_OnAnswerSuccess:
				case EventType.ACP_OnConsultationSuccess:
				case EventType.ACP_OnTransferred:
				case EventType.ACP_OnBridgeSuccess:
				case EventType.ACP_OnCallInsideSuccTalk:
				case EventType.ACP_OnCallOutsideSuccTalk:
				case EventType.ACP_OnHoldSuccess:
				case EventType.ACP_OnRetrieveHoldSuccess:
				case EventType.ACP_OnConferenceSuccess:
				case EventType.ACP_OnConferenceSucTalk:
				case EventType.ACP_OnAlternateSuccess:
				case EventType.ACP_OnAlternated:
				case EventType.ACP_OnListenSuccess:
				case EventType.ACP_OnHelpSuccess:
				case EventType.ACP_OnInsertSuccess:
				case EventType.ACP_OnInterceptSuccess:
				case EventType.ACP_OnLocked:
				case EventType.ACP_OnUnLocked:
				case EventType.ACP_OnInserted:
					{
						BuildGeneralConf(msg,oRoot);
						BuildCallinfo(msg,oRoot);
						if(msg.body.eventType==EventType.ACP_OnAnswerSuccess){
							msg.body.datas[0] = GetSonString(oRoot,"taskID");
							msg.body.datas[1] = GetSonString(oRoot,"transParentParamet");
							msg.body.datas[2] = GetSonString(oRoot,"authority");
						}
					}
					break;
					
				// These events read agent and cause only; call info is ignored even when the
				// message carries it.
				case EventType.ACP_OnAnswerFailure:
				case EventType.ACP_OnUserHangupBeforeResponse:
				case EventType.ACP_OnReleaseFailure:
				case EventType.ACP_OnLongNoAnswer:
				case EventType.ACP_OnConsultationFailure:
				case EventType.ACP_OnTransSuccess:
				case EventType.ACP_OnTransFailure:
				case EventType.ACP_OnBridgeFailure:
				case EventType.ACP_OnSingleTransferSuccess:
				case EventType.ACP_OnSingleTransferFailure:
				case EventType.ACP_OnCallInsideSuccess:
				case EventType.ACP_OnCallInsideFailure:
				case EventType.ACP_OnCallOutsideSuccess:
				case EventType.ACP_OnCallOutsideFailure:
				case EventType.ACP_OnHoldFailure:
				case EventType.ACP_OnRetrieveHoldFailure:
				case EventType.ACP_OnConferenceFailure:
				case EventType.ACP_OnAlternateFailure:
				case EventType.ACP_OnListenFailure:
				case EventType.ACP_OnHelpFailure:
				case EventType.ACP_OnInsertFailure:
				case EventType.ACP_OnStopInsertSuccess:
				case EventType.ACP_OnStopInsertFailure:
				case EventType.ACP_OnInterceptFailure:
				case EventType.ACP_OnForceIdleSuccess:
				case EventType.ACP_OnForceIdleFailure:
				case EventType.ACP_OnForceBusySuccess:
				case EventType.ACP_OnForceBusyFailure:
				case EventType.ACP_OnForceOutSuccess:
				case EventType.ACP_OnForceOutFailure:
				case EventType.ACP_OnBeginRecordFailure:
				case EventType.ACP_OnStopRecordSuccess:
				case EventType.ACP_OnStopRecordFailure:
				case EventType.ACP_OnForceIdle:
				case EventType.ACP_OnForceBusy:
				case EventType.ACP_OnForceOut:
				case EventType.ACP_OnSignOuted:
				case EventType.ACP_OnSystemIdle:
				case EventType.ACP_OnForceRelease:
				case EventType.ACP_OnAgentAllBusy:
				case EventType.ACP_OnIntercepted:
				case EventType.ACP_OnStopListenSuccess:
				case EventType.ACP_OnStopListenFailure:
				case EventType.ACP_OnListened:
					{
						BuildGeneralConf(msg,oRoot);
					}
					break;	
				case EventType.ACP_OnRequestRelease:
				case EventType.ACP_OnHoldCallRelease:
					{
						BuildGeneralConf(msg,oRoot);
					}
					break;	
				// Call info plus the released device: releaseDeviceID goes to datas 0 and legID,
				// read as a string, to datas 1. Without a "releaseDevice" object those slots are
				// not written.
				case EventType.ACP_OnReleaseSuccess:
				case EventType.ACP_OnConsultationBack:
				case EventType.ACP_OnReturnFromIVR:
				case EventType.ACP_OnReturnFromPhone:
					{
						BuildGeneralConf(msg,oRoot);
						BuildCallinfo(msg,oRoot);
						JSONObject oReleaseDevice = GetSonObj(oRoot, "releaseDevice");
						if(oReleaseDevice != null ) 
						{
							msg.body.datas[0] = GetSonString(oReleaseDevice,"releaseDeviceID");
							msg.body.datas[1] = GetSonString(oReleaseDevice,"legID");
						}
					}
					break;	
				// fileName
				case EventType.ACP_OnBeginSendDTMFSuccess:
				case EventType.ACP_OnBeginSendDTMFFailure:
				case EventType.ACP_OnStopSendDTMFSuccess:
				case EventType.ACP_OnStopSendDTMFFailure:
				case EventType.ACP_OnBeginPlaySuccess:
				case EventType.ACP_OnBeginPlayFailure:
				case EventType.ACP_OnStopPlaySuccess:
				case EventType.ACP_OnStopPlayFailure:
				case EventType.ACP_OnBeginCollectSuccess:
				case EventType.ACP_OnBeginCollectFailure:
				case EventType.ACP_OnStopCollectSuccess:
				case EventType.ACP_OnStopcollectFailure:
					{
						// DTMF, play and collect results keep only the file name, in datas 0,
						// alongside agent and cause.
						BuildGeneralConf(msg,oRoot);
						msg.body.datas[0] = GetSonString(oRoot,"fileName");
					}
					break;	
				// Recording start fills datas 0 to 2 before BuildGeneralConf. The order has no
				// effect, since BuildGeneralConf never writes datas.
				case EventType.ACP_OnBeginRecordSuccess:
						msg.body.datas[0] = GetSonString(oRoot,"fileName");
						msg.body.datas[1] = GetSonString(oRoot,"serverName");
						msg.body.datas[2] = GetSonString(oRoot,"networkInfo");
						BuildGeneralConf(msg,oRoot);
					break;	
				case EventType.ACP_OnCallQueueQuery:
				case EventType.ACP_OnQueueReport:
				case EventType.ACP_OnRecvWeiboMsg:
					BuildGeneralConf(msg,oRoot);
					// The text that XML carries between "</cause>" and "</body>" comes as the
					// "report" string here.
					msg.body.datas[0] = GetSonString(oRoot,"report");
					break;	
				case EventType.ACP_OnSystemMessage:
					{
						BuildGeneralConf(msg,oRoot);
						// System messages fill datas 0, 1 and 3 from the systemMessage object,
						// while slot 2 takes formatMessage from the root. All four are written
						// only when systemMessage exists.
						JSONObject oSystemMessage = GetSonObj(oRoot, "systemMessage");
						if(oSystemMessage != null )
						{
							msg.body.datas[0] = GetSonString(oSystemMessage,"value");
							msg.body.datas[1] = GetSonString(oSystemMessage,"msgType");
							msg.body.datas[2] = GetSonString(oRoot,"formatMessage");
							msg.body.datas[3] = GetSonString(oSystemMessage,"codeType");
						}
					}
					break;	
				// Codes with no case of their own fill nothing beyond header, class and type, and
				// still lead to a true result.
				default:
					break;
			}
		}
		catch(JSONException e)
		{
			// The trace goes to standard error, and the caller sees only false.
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
