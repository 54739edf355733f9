/*
 * Sets up the VccBarCtrl singleton with server address, VCC, agent, DN, password and SIP server on
 * loopback, and gives it a handler that prints and records the events it cares about. It sets up
 * the SipPhoneCtrl singleton separately for another number. The package-private methods are the
 * steps a driver calls in order: sign in, call, hang up and sign out on the bar, then register,
 * call, hang up and unregister on the phone. events is the list the driver waits on.
 */
package com.bravezo.example;

import android.app.Activity;
import android.os.Bundle;

import com.bravezo.cinvccbar.VccBarCtrl;
import com.bravezo.siphone.core.SipCoreCall;
import com.bravezo.siphone.core.SipCoreEvent;
import com.bravezo.siphone.core.SipPhoneCtrl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a host app does: points the agent bar at the CTI server (the stand-in on loopback here),
 * prints every event, signs in, calls, hangs up and signs out; then the same for a SIP phone.
 */
public class ExampleActivity extends Activity {
	/**
	 * CopyOnWriteArrayList lets callbacks append while a waiting reader iterates.
	 */
	final List<String> events = new CopyOnWriteArrayList<String>();
	VccBarCtrl bar;
	SipPhoneCtrl phone;

	/**
	 * Every printed line is also recorded, so a driver can wait on exactly the printed text.
	 */
	private void print(String event) {
		System.out.println(event);
		events.add(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Agent bar: default transport (HTTP JSON) and phone type (1, a SIP phone)
		bar = VccBarCtrl.instance();
		VccBarCtrl.IAttribute attr = bar.GetAttributeCollection();
		attr.setMainIP("127.0.0.1");
		attr.setVccID("100004");
		attr.setAgentID("8001");
		attr.setDn("8001");
		attr.setPassWord("111111");
		attr.setSipServerIP("127.0.0.1");
		attr.setSipServerPort(5066);
		// OnWorkStaticInfoReport, OnEventPrompt and OnDebugEvent are left empty, so they never
		// appear in events.
		bar.SetVccBarEventEntrence(new VccBarCtrl.IEvent() {
			public void OnInitalSuccess() { print("agent bar: OnInitalSuccess"); }
			public void OnInitalFailure(int status, String info) { print("agent bar: OnInitalFailure " + status + " " + info); }
			public void OnPrompt(int code, String info) { print("agent bar: OnPrompt " + code + " " + info); }
			public void OnAgentWorkReport(int scene, String text) { print("agent bar: OnAgentWorkReport " + scene + " " + text); }
			public void OnCallDataChanged(String data) { print("agent bar: OnCallDataChanged " + data); }
			public void OnBarExit(int type, String reason) { print("agent bar: OnBarExit"); }
			public void OnSystemMessage(int type, String info) { print("agent bar: OnSystemMessage " + info); }
			public void OnWorkStaticInfoReport(String info) { }
			public void OnQueueReport(String info) { print("agent bar: OnQueueReport " + info); }
			public void OnMethodResponseEvent(String method, String result) { print("agent bar: OnMethodResponseEvent " + method + " " + result); }
			public void OnEventPrompt(int id, String info) { }
			public void OnCallRing(String calling, String called, String orgCalled, String callData, String serialID, int serviceDirect,
					String callID, String userParam, String taskID, String userDn, String agentDn, String areaCode, String fileName,
					String networkInfo, String queueTime, String opAgentID) {
				print("agent bar: OnCallRing " + calling + " -> " + called);
			}
			public void OnCallConnectd(String userNo, String answerTime, String serialID, int serviceDirect, String callID,
					String userParam, String taskID) {
				print("agent bar: OnCallConnectd " + userNo + " call " + callID);
			}
			public void OnCallEnd(String callID, String serialID, int serviceDirect, String userNo, String bgnTime, String endTime,
					String agentAlertTime, String userAlertTime, String fileName, String directory, int disconnectType,
					String userParam, String taskID, String serverName, String networkInfo) {
				print("agent bar: OnCallEnd call " + callID + " record " + directory + fileName);
			}
			public void OnReportBtnStatus(String buttons) { print("agent bar: OnReportBtnStatus " + buttons); }
			public void OnDebugEvent(String time, String tag, String message) { }
		});

		// SIP phone on its own
		phone = SipPhoneCtrl.Instance();
		phone.SetSipService(false);
		phone.SetServer("127.0.0.1");
		phone.SetServerPort(5066);
		phone.SetNumber("8002");
		phone.SetAuthName("8002");
		phone.SetPassWord("00000000");
	}

	/**
	 * Initial is given the activity itself as its context.
	 */
	void signIn() { bar.GetMethodCollection().Initial(this); }
	void call(String number) { bar.GetMethodCollection().MakeCall(number, 2, "", "", ""); }
	void hangUp() { bar.GetMethodCollection().Disconnect(0); }
	void signOut() { bar.GetMethodCollection().UnInitial(); }

	void phoneRegister() {
		// The handler is set before Initial and Register, ahead of the registration state changes
		// they produce.
		phone.RegisterEvent(new SipPhoneCtrl.IEvent() {
			public void onRegistrationStateChanged(SipCoreEvent.RegistrationState state, String message) { print("sip phone: " + state); }
			public void onCallStateChanged(SipCoreCall call, SipCoreEvent.CallState state, String message) { print("sip phone: " + state + " " + call.sNum); }
			public void onMessage(int type, String text) { print("sip phone: message " + type + " " + text); }
		});
		phone.Initial(this);
		phone.Register();
	}

	/**
	 * The phone dials a SIP URI on the loopback host rather than a bare number.
	 */
	void phoneCall(String number) { phone.DoCall(number + "@127.0.0.1", ""); }
	void phoneHangUp() { phone.Disconnect(); }
	void phoneUnRegister() { phone.UnRegister(); }
}
