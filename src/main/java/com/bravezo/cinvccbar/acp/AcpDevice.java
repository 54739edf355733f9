/*
 * Runs one agent's session with the call-control server over one of three transports. Open
 * installs a transport, starts a one-second timer and sends Initial. Every later command goes
 * through SendRequest, which gives it a serial id, builds it as XML or JSON and keeps it in
 * _arrRequest. It stays there until a reply with that serial id arrives or CheckRequestTimeout
 * expires it. onRecieve folds each reply and event into the shared _callInfo and passes that same
 * object to the callback. SetAgentInfo must be called before Open, because Open and every request
 * read the agent fields.
 */
package com.bravezo.cinvccbar.acp;

import android.os.Handler;

import com.bravezo.cinvccbar.VccBarCenter;
import com.bravezo.cinvccbar.VccBarPublic;

import org.json.JSONException;
import org.json.JSONObject;

import com.bravezo.cinvccbar.acp.AcpEnumVector.EventType;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ACP device: sends the agent's requests, keeps the server's replies and events in _callInfo and
 * hands them to VccBarCenter. Callback msgType: 0 reply or event, 1 request timed out, 2 connection
 * lost (error code 30000).
 */
public class AcpDevice implements IAcpSocketEvent {
	static String _tag = "AcpDevice";
	static final int TIMER_REQUEST = 1;
	/**
	 * A request with no reply after 15000 ms is reported as timed out. The scan runs once a
	 * second, so the report comes between 15 and 16 seconds after sending.
	 */
	static final int REQUEST_TIMEOUT = 15000;
	/** The CTI server could not be reached */
	static final int CONNECT_FAILURE = 4002;

	/**
	 * The callback gets this same instance on every notification, and each later message
	 * overwrites its fields, so a value the callback keeps must be read out before the next
	 * message.
	 */
	public AcpCallInfo _callInfo = new AcpCallInfo();

	private AcpCallBack.IAcpCallInfo _callBack = null;
	private VccBarCenter.AgentInfo_t _agentInfo = null;
	private AcpSocket _socket = null;
	private boolean _bJson = false;
	/**
	 * Stays empty until the Initial reply arrives, and is cleared on every Open. It is written
	 * into the header of each outgoing request.
	 */
	private String _sessionID = "";
	/**
	 * Pre-incremented, so the device's first request is "1". Open does not reset it, so serial ids
	 * keep growing across reconnects.
	 */
	private int _serialID = 0;
	/**
	 * Holds the sub-status sent by the last SetBusy until its success reply comes back.
	 */
	private int _busySubStatus = 0;
	private AcpTimer _timer = new AcpTimer();

	/**
	 * Holds a pending request's message type and the wall-clock milliseconds when it was sent,
	 * which the timeout scan needs.
	 */
	private class Request_t {
		int _type;
		long _time;
	}

	/**
	 * Pending requests keyed by serial id string. Insertion order makes the timeout scan report
	 * older requests first.
	 */
	private Map<String, Request_t> _arrRequest = new LinkedHashMap<String, Request_t>();

	public AcpDevice(AcpCallBack.IAcpCallInfo callBack) {
		_callBack = callBack;
	}

	public void SetAgentInfo(VccBarCenter.AgentInfo_t agentInfo) {
		_agentInfo = agentInfo;
	}

	public int OpenSocket(String ip, int port) {
		return Open(new AcpTcpSocket(), ip, port, false);
	}

	/**
	 * Only this transport is sent the JSON request form; TCP and socket.io get the XML form.
	 */
	public int OpenSocketHttpJson(String ip, int port) {
		return Open(new AcpHttpJsonSocket(), ip, port, true);
	}

	public int OpenSocketIO(String ip, int port) {
		return Open(new AcpSocketIO(), ip, port, false);
	}

	/**
	 * Once connected, sends the ACP Initial and returns its send result; CONNECT_FAILURE when the
	 * connection fails.
	 */
	private int Open(AcpSocket socket, String ip, int port, boolean bJson) {
		// The old transport, its timer and its pending requests are dropped first, so requests of
		// the previous connection are never reported as timed out.
		CloseSocket();

		_socket = socket;
		// Set before Connect, because the transport passes every received message to _mCallBack.
		_socket._mCallBack = this;
		_bJson = bJson;
		_sessionID = "";

		if (!_socket.Connect(ip, port, "", "")) {
			AcpPublic.log(8, _tag, String.format("connect %s:%d failure", ip, port));
			// A failed connect leaves _socket null, so later SendRequest calls fail at once.
			_socket = null;
			return CONNECT_FAILURE;
		}

		// Checks once a second for requests that have waited REQUEST_TIMEOUT.
		_timer.setTimer(TIMER_REQUEST, 1000, new AcpCallBack.ITimer() {
			@Override
			public void onTimer(int curEvent) {
				CheckRequestTimeout();
			}
		});

		// The reply to this Initial sets _sessionID in onRecieve, and later requests carry it.
		return SendRequest("Initial", "appType", String.valueOf(_agentInfo._appType));
	}

	public void CloseSocket() {
		// The timer is stopped and the pending map cleared before the socket closes, so no timeout
		// fires for the closing connection.
		_timer.killTimer(TIMER_REQUEST);
		_arrRequest.clear();
		if (_socket != null) {
			_socket.Close();
			_socket = null;
		}
	}

	public int SignIn() {
		return SendRequest("SignIn",
				"password", _agentInfo._password,
				"phoneType", String.valueOf(_agentInfo._phoneType),
				"autoAnswer", String.valueOf(_agentInfo._autoAnswer),
				"taskID", _agentInfo._taskId);
	}

	public int SignOut() {
		return SendRequest("SignOut");
	}

	public int SetIdle() {
		return SendRequest("SetIdle");
	}

	public int SetBusy(int subStatus) {
		// Kept so onRecieve can write it into the agent record when the success reply arrives.
		_busySubStatus = subStatus;
		return SendRequest("SetBusy", "subStatus", String.valueOf(subStatus));
	}

	public int SetWrapUp() {
		return SendRequest("SetWrapUp");
	}

	/**
	 * Read from the last message stored in _callInfo; the server is not asked.
	 */
	public int GetAgentStatus() {
		return _callInfo.acpEvent.body.agent.agentStatus;
	}

	public int GetAgentSubBusyStatus() {
		return _callInfo.acpEvent.body.agent.agentSubStatus;
	}

	public int SetCTIParam(String destAgentID, int type, String param, int flag) {
		return SendRequest("SetCTIParam", "destAgentID", destAgentID, "type", String.valueOf(type), "param", param);
	}

	public int GetCTIParam(String destAgentID, int type, String param, int flag) {
		return SendRequest("GetCTIParam", "destAgentID", destAgentID, "type", String.valueOf(type), "param", param);
	}

	public String GetCallID() {
		return _callInfo.acpEvent.head.sessionID;
	}

	public String GetCallInfo() {
		return _callInfo.GetCallInfoString();
	}

	public int CallOutSide(String destNum, String dn, String taskID, String transParentParam, String phoneID, int serviceDirect) {
		return SendRequest("CallOutside", "destDevice", destNum, "dn", dn, "taskID", taskID,
				"transParentParam", transParentParam, "phoneID", phoneID, "serviceDirect", String.valueOf(serviceDirect));
	}

	public int CallInside(String destAgentID, String taskID, String transParentParam, int serviceDirect) {
		return SendRequest("CallInside", "destAgentID", destAgentID, "taskID", taskID,
				"transParentParam", transParentParam, "serviceDirect", String.valueOf(serviceDirect));
	}

	public int SingleStepTransfer(String destNum, int type, String callingDeviceID) {
		return SendRequest("SingleStepTransfer", "destDevice", destNum, "type", String.valueOf(type), "callingDevice", callingDeviceID);
	}

	public int Hold(String deviceID) {
		return SendRequest("Hold", "deviceID", deviceID);
	}

	public int RetrieveHold(String deviceID) {
		return SendRequest("RetrieveHold", "deviceID", deviceID);
	}

	public int ReleaseCall(String agentID) {
		return SendRequest("ReleaseCall");
	}

	public int ReleaseCallbyCallID(String agentID, String deviceID) {
		return SendRequest("ReleaseCallByCallID", "deviceID", deviceID);
	}

	public int Consultation(String num, int type, String callNum) {
		return SendRequest("Consultation", "destDevice", num, "type", String.valueOf(type), "callingDevice", callNum);
	}

	public int Transfer(String deviceID, String holdDeviceID) {
		return SendRequest("Transfer", "deviceID", deviceID, "holdDeviceID", holdDeviceID);
	}

	public int Conference(String holdDeviceID) {
		return SendRequest("Conference", "holdDeviceID", holdDeviceID);
	}

	public int SendDTMF(String keys, String deviceID) {
		return SendRequest("SendDTMF", "keys", keys, "deviceID", deviceID);
	}

	public int Bridge(String ivrNum, String deviceID) {
		return SendRequest("Bridge", "ivrNum", ivrNum, "deviceID", deviceID);
	}

	/**
	 * Uploads the log file (VccBarPublic.uploadFile) in the background and sends the result back to
	 * the server as GetLog.
	 */
	public void UploadLogResponse(String strCfg) {
		// The Handler is bound to the calling thread, so that thread needs a Looper, and the
		// GetLog request is sent back on it rather than on the upload thread.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The upload blocks, so it runs on its own thread.
				final String strResult = VccBarPublic.instance().UploadFile2();
				handler.post(new Runnable() {
					@Override
					public void run() {
						SendRequest("GetLog", "result", strResult);
					}
				});
			}
		}).start();
	}

	/**
	 * params alternate parameter names and values. Returns ACC_CMD_SUCCESS once sent.
	 */
	private int SendRequest(String strName, String... params) {
		// Checked before the serial id is incremented, so a request that cannot be sent uses up no
		// number.
		if (_socket == null || _agentInfo == null) {
			return AcpEnumVector.AcpCmdCode.ACC_CMD_FAILUER;
		}

		// A send that fails after this point has still used up its number.
		String strSerialID = String.valueOf(++_serialID);
		String strMessage = _bJson ? BuildJsonRequest(strName, strSerialID, params) : BuildXmlRequest(strName, strSerialID, params);

		// A request whose send fails is not recorded, so it is never reported as timed out.
		if (!_socket.SendMessage(strMessage)) {
			return AcpEnumVector.AcpCmdCode.ACC_CMD_FAILUER;
		}

		Request_t request = new Request_t();
		request._type = AcpParser.GetAcpMessageType(strName);
		request._time = System.currentTimeMillis();
		// The reply's head.serialID removes this entry in onRecieve. Without a reply,
		// CheckRequestTimeout reports it.
		_arrRequest.put(strSerialID, request);

		return AcpEnumVector.AcpCmdCode.ACC_CMD_SUCCESS;
	}

	private String BuildXmlRequest(String strName, String strSerialID, String... params) {
		StringBuilder sb = new StringBuilder();
		// The parameters become attributes of one parameter element. Their names go in unescaped,
		// and only the values pass through XmlEscape.
		sb.append(String.format("1000 off %s <acpMessage ver=\"2.0.0\"><header><sessionID>%s</sessionID><serialID>%s</serialID></header>",
				strName, XmlEscape(_sessionID), strSerialID));
		sb.append(String.format("<body type=\"request\" name=\"%s\"><agent vccID=\"%s\" agentID=\"%s\" deviceID=\"%s\"/><parameter",
				strName, XmlEscape(_agentInfo._vccId), XmlEscape(_agentInfo._agentID), XmlEscape(_agentInfo._dn)));
		// Names and values are read in pairs, and a trailing name with no value is dropped. For
		// example, ("type","1","param") writes only type="1".
		for (int i = 0; i + 1 < params.length; i += 2) {
			sb.append(String.format(" %s=\"%s\"", params[i], XmlEscape(params[i + 1])));
		}
		sb.append("/></body></acpMessage>");
		return sb.toString();
	}

	private String BuildJsonRequest(String strName, String strSerialID, String... params) {
		try {
			JSONObject oAgent = new JSONObject();
			oAgent.put("vccID", _agentInfo._vccId);
			oAgent.put("agentID", _agentInfo._agentID);
			oAgent.put("deviceID", _agentInfo._dn);

			JSONObject oParameter = new JSONObject();
			for (int i = 0; i + 1 < params.length; i += 2) {
				// A null value is stored as "", so the key still appears in the JSON.
				oParameter.put(params[i], params[i + 1] == null ? "" : params[i + 1]);
			}

			JSONObject oMessage = new JSONObject();
			oMessage.put("request", strName);
			oMessage.put("sessionID", _sessionID);
			oMessage.put("serialID", strSerialID);
			oMessage.put("agent", oAgent);
			oMessage.put("parameter", oParameter);

			// The result has the shape
			// {"acpMessage":{"request":name,"sessionID":...,"serialID":...,"agent":{...},"parameter":{...}}}.
			return new JSONObject().put("acpMessage", oMessage).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * Non-ASCII characters such as Chinese go as \\uXXXX, as the server sends them (the reverse
	 * of UnicodeToGb2312).
	 */
	private static String XmlEscape(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").toCharArray()) {
			sb.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	private void CheckRequestTimeout() {
		long lNow = System.currentTimeMillis();
		Iterator<Map.Entry<String, Request_t>> it = _arrRequest.entrySet().iterator();
		while (it.hasNext()) {
			Request_t request = it.next().getValue();
			// Removal goes through the iterator, because removing from the map directly inside
			// this loop would throw ConcurrentModificationException.
			if (lNow - request._time >= REQUEST_TIMEOUT) {
				it.remove();
				// Each expired request gets its own msgType 1 notification, with requestType set
				// to that request's type.
				_callInfo.requestType = request._type;
				_callBack.onNotify(_callInfo, 1);
			}
		}
	}

	@Override
	public void onRecieve(ACPEvent_t msg) {
		// A late message on a closed connection is dropped
		if (_socket == null) {
			return;
		}

		// A disconnect sets error 30000 and the transport's reason, then returns before any call
		// fields are touched.
		if (msg.socketStatus == AcpEnumVector.SocketStatus.SOCKET_Disconnect) {
			_callInfo._errorCode = 30000;
			_callInfo._errorDes = msg.socketDes;
			_callBack.onNotify(_callInfo, 2);
			return;
		}

		// cause.code is used without a null check, so every parsed message must have a non-null
		// code.
		int nEventType = msg.body.eventType;
		String strCode = msg.body.cause.code;

		if (msg.body.eventClass == AcpEnumVector.EventClass.EC_RESPONSE) {
			// A reply removes its pending request by serial id. A serial id that isn't pending
			// removes nothing.
			_arrRequest.remove(msg.head.serialID);
			if (nEventType == EventType.ACP_Initial_CONF) {
				// Only the Initial reply supplies the session id used by later requests.
				_sessionID = msg.head.sessionID;
			}
			_callInfo.requestType = nEventType;
		} else {
			// Header and direction are refreshed only for events; replies leave them as they were.
			_callInfo.RefreshHeaderInfo(msg.head);
			_callInfo.RefressDirection(msg.head.direction);
		}
		// No cause code (HTTP JSON's Initial reply) or cause code 0 is success
		_callInfo.msgReceived = (strCode.equals("") || strCode.equals("0")) ? 2 : 3;

		// Body, agent and cause are refreshed for every message. Callinfo is refreshed only for
		// the events listed in HasCallinfo, so other messages keep the previous call's details.
		_callInfo.RefreshBody(msg.body);
		_callInfo.RefressAgentInfo(msg.body.agent);
		_callInfo.RefressCauseInfo(msg.body.cause);
		if (HasCallinfo(nEventType)) {
			_callInfo.RefressCallinfo(msg.body.callinfo, true);
		}
		// After a successful SetBusy reply, the stored sub-status is replaced by the value that
		// was sent, taking precedence over the value RefressAgentInfo stored.
		if (nEventType == EventType.ACP_SetBusy_CONF && _callInfo.msgReceived == 2) {
			_callInfo.acpEvent.body.agent.agentSubStatus = _busySubStatus;
		}

		// The callback runs before ReleaseCall below, so it still sees the call data of the ending
		// event.
		_callBack.onNotify(_callInfo, 0);

		// The call information is cleared when this agent's call ends
		if (nEventType == EventType.ACP_OnAnswerFailure || nEventType == EventType.ACP_OnTransSuccess
				|| nEventType == EventType.ACP_OnSingleTransferSuccess || nEventType == EventType.ACP_OnForceRelease
				|| (nEventType == EventType.ACP_OnReleaseSuccess && msg.body.datas[0].equals(msg.body.agent.deviceID))) {
			// For ACP_OnReleaseSuccess the call is cleared only when datas[0] is this agent's
			// device, so a release of another party keeps the call data. datas must have at least
			// one element for that event.
			_callInfo.ReleaseCall();
		}
	}

	/**
	 * The parser fills callinfo for these events.
	 */
	private static boolean HasCallinfo(int nEventType) {
		// Any event not listed here leaves the stored callinfo unchanged.
		switch (nEventType) {
			case EventType.ACP_OnOrigated:
			case EventType.ACP_OnAnswerRequest:
			case EventType.ACP_OnAnswerSuccess:
			case EventType.ACP_OnReleaseSuccess:
			case EventType.ACP_OnConsultationBack:
			case EventType.ACP_OnConsultationSuccess:
			case EventType.ACP_OnTransferred:
			case EventType.ACP_OnReturnFromIVR:
			case EventType.ACP_OnReturnFromPhone:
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
				return true;
			default:
				return false;
		}
	}
}
