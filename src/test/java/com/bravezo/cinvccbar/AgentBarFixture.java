/*
 * Base class for the agent-bar tests. Before each test it starts a CtiServer on port 14800,
 * creates VccBarService and a VccBarCenter, builds a VccBarCtrl, and fills in its attributes for
 * agent and Dn 8001. A Recorder is attached as the bar's event entry and adds one string per
 * callback to events, which await scans through MainLooper. signIn must run before any call
 * method. After each test, the bar is signed out only if the center reports it initialised, and
 * then the server stops.
 */
package com.bravezo.cinvccbar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import com.bravezo.MainLooper;

import stub.cti.CtiServer;

/**
 * The host's part for the agent-bar tests: the CTI server stand-in on loopback, the service that
 * Robolectric leaves to the host, a fresh agent bar and every event it reports as "Name:args".
 */
public abstract class AgentBarFixture {
	protected static final int TCP_PORT = 14800;

	protected CtiServer server;
	protected VccBarCtrl bar;
	protected VccBarCtrl.IAttribute attr;
	protected VccBarCtrl.IMethod method;
	/**
	 * CopyOnWriteArrayList, because the bar's callbacks append while await iterates on the test
	 * thread.
	 */
	protected final List<String> events = new CopyOnWriteArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = new CtiServer().start(TCP_PORT);
		Robolectric.buildService(VccBarService.class).create();
		new VccBarCenter();
		bar = new VccBarCtrl();
		attr = bar.GetAttributeCollection();
		method = bar.GetMethodCollection();
		bar.SetVccBarEventEntrence(new Recorder(events));

		attr.setTransMode(0);
		attr.setMainIP("127.0.0.1");
		attr.setMainPortID(TCP_PORT);
		attr.setAgentID("8001");
		attr.setDn("8001");
		attr.setVccID("100004");
		attr.setPassWord(CtiServer.DEFAULT_PASSWORD);
		attr.setPhoneType(0);
	}

	@After
	public void stopServer() {
		// Signs out only when the center reports the bar initialised. The 300 ms idle lets that
		// sign-out run before the server goes away.
		if (VccBarCenter.getInstance()._agentInfo._IsInitial) {
			method.UnInitial();
			idle(300);
		}
		server.stop();
	}

	protected String await(String prefix) {
		return MainLooper.await(events, prefix);
	}

	protected void idle(long ms) {
		MainLooper.idle(ms);
	}

	/**
	 * Waits for OnInitalSuccess and gives follow-up events 200 ms to arrive. It then clears the
	 * list so tests see only their own events.
	 */
	protected void signIn() {
		method.Initial(VccBarService.getInstance());
		await("OnInitalSuccess");
		idle(200);
		events.clear();
	}

	static class Recorder implements VccBarCtrl.IEvent {
		final List<String> events;

		Recorder(List<String> events) {
			this.events = events;
		}

		/**
		 * Joins the arguments with commas after "Name:". For example, ("OnPrompt", 4312, "The
		 * number is empty") gives "OnPrompt:4312,The number is empty", no arguments give
		 * "OnInitalSuccess:", and a null argument appears as "null".
		 */
		private void add(String name, Object... args) {
			StringBuilder sb = new StringBuilder(name).append(':');
			for (int i = 0; i < args.length; i++) {
				sb.append(i == 0 ? "" : ",").append(args[i]);
			}
			events.add(sb.toString());
		}

		public void OnInitalSuccess() { add("OnInitalSuccess"); }
		public void OnInitalFailure(int status, String info) { add("OnInitalFailure", status, info); }
		public void OnPrompt(int code, String info) { add("OnPrompt", code, info); }
		public void OnAgentWorkReport(int workType, String workData) { add("OnAgentWorkReport", workType, workData); }
		public void OnCallDataChanged(String workData) { add("OnCallDataChanged", workData); }
		/**
		 * Only the type is recorded; the reason text is dropped.
		 */
		public void OnBarExit(int type, String reason) { add("OnBarExit", type); }
		public void OnSystemMessage(int type, String info) { add("OnSystemMessage", type, info); }
		public void OnWorkStaticInfoReport(String info) { add("OnWorkStaticInfoReport", info); }
		public void OnQueueReport(String info) { add("OnQueueReport", info); }
		public void OnMethodResponseEvent(String funcID, String result) { add("OnMethodResponseEvent", funcID, result); }
		public void OnEventPrompt(int id, String info) { add("OnEventPrompt", id, info); }
		public void OnCallRing(String a, String b, String c, String d, String e, int f, String g, String h, String i, String j,
				String k, String l, String m, String n, String o, String p) {
			add("OnCallRing", a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p);
		}
		public void OnCallConnectd(String a, String b, String c, int d, String e, String f, String g) {
			add("OnCallConnectd", a, b, c, d, e, f, g);
		}
		public void OnCallEnd(String a, String b, int c, String d, String e, String f, String g, String h, String i, String j,
				int k, String l, String m, String n, String o) {
			add("OnCallEnd", a, b, c, d, e, f, g, h, i, j, k, l, m, n, o);
		}
		public void OnReportBtnStatus(String status) { add("OnReportBtnStatus", status); }
		/**
		 * The time argument is not recorded, only the tag and the message.
		 */
		public void OnDebugEvent(String time, String tag, String message) { add("OnDebugEvent", tag, message); }
	}
}
