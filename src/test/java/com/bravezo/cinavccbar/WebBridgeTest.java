/*
 * Drives the agent-bar and SIP WebViews through the JavaScript interface objects they register,
 * with a CtiServer on port 14800 and the VccBarService built by Robolectric. Every URL passed to
 * loadUrl is recorded, and callbacks to the host are kept in host. A URL loaded off the main
 * looper's thread gets the prefix "off the UI thread: ", so the exact-match assertions also show
 * that the views post their loads to the UI thread. setUp clears static instances so each test
 * starts afresh. tearDown shuts the bar and then the phone down before stopping the server.
 */
package com.bravezo.cinavccbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bravezo.cinvccbar.VccBarCenter;
import com.bravezo.cinvccbar.VccBarCtrl;
import com.bravezo.cinvccbar.VccBarService;
import com.bravezo.siphone.core.SipPhoneCtrl;
import com.bravezo.siphone.web.ASipCenter;
import com.bravezo.siphone.web.ASipCtrl;
import com.bravezo.siphone.web.SipPhoneWebView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.bravezo.MainLooper;

import stub.cti.CtiServer;

/**
 * The page's part of the two WebView bridges: it calls the registered JavaScript objects and reads
 * the javascript: URLs the views load (no JavaScript runs under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
	private CtiServer server;
	private Activity activity;
	/**
	 * CopyOnWriteArrayList, because views may append from any thread while MainLooper.await
	 * iterates it on the test thread.
	 */
	private final List<String> loaded = new CopyOnWriteArrayList<String>();
	private final List<String> host = new CopyOnWriteArrayList<String>();

	/**
	 * Clears a static field by reflection. The field must be static, since f.set is given a null
	 * target.
	 */
	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	@Before
	public void setUp() throws Exception {
		server = new CtiServer().start(14800);
		Robolectric.buildService(VccBarService.class).create();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Drops instances left by earlier tests so the singletons are rebuilt. A fresh
		// VccBarCenter is constructed only after the clearing.
		reset(VccBarCtrl.class, "instance");
		reset(AVccBarCtrl.class, "instance");
		reset(AVccBarCenter.class, "instance");
		reset(ASipCtrl.class, "instance");
		reset(ASipCenter.class, "instance");
		new VccBarCenter();
	}

	@After
	public void tearDown() {
		// The bar is destroyed and the phone disconnected and unregistered first. Then 300 ms of
		// looper time lets posted work run before UnInitial, and the server stops last.
		VccBarCtrl.destroy();
		SipPhoneCtrl.Instance().Disconnect();
		SipPhoneCtrl.Instance().UnRegister();
		idle(300);
		SipPhoneCtrl.Instance().UnInitial();
		server.stop();
	}

	private void idle(long ms) {
		MainLooper.idle(ms);
	}

	private String await(String prefix) {
		return MainLooper.await(loaded, prefix);
	}

	/**
	 * Builds an agent-bar view whose loadUrl records each URL before loading it, and returns the
	 * interface object the view registered for the page.
	 */
	private CINVccBarWebView.MyJavaScriptInterface agentBarPage() {
		CINVccBarWebView view = new CINVccBarWebView(activity, new CINVccBarWebView.IEvent() {
			public void WakeUpApp() { host.add("WakeUpApp"); }
			public void ExitApp() { host.add("ExitApp"); }
		}) {
			@Override
			public void loadUrl(String url) {
				loaded.add(Looper.myLooper() == Looper.getMainLooper() ? url : "off the UI thread: " + url);
				super.loadUrl(url);
			}
		};
		return (CINVccBarWebView.MyJavaScriptInterface) shadowOf(view).getJavascriptInterface("oBraveZo");
	}

	@Test
	public void agentBarPageDrivesTheAgentBar() {
		CINVccBarWebView.MyJavaScriptInterface page = agentBarPage();
		page.SetAttribute("MainIP:127.0.0.1");
		page.SetAttribute("AgentID:8001");
		page.SetAttribute("Dn:8001");
		page.SetAttribute("VccID:100004");
		page.SetAttribute("PassWord:111111");
		page.SetAttribute("PhoneType:0");
		assertEquals("127.0.0.1", page.GetAttribute("MainIP"));
		assertEquals("0", page.GetAttribute("PhoneType"));
		assertEquals("1.0.0.2.180727", page.InvokeResultMethod("GetVersion:"));
		// Each entry pairs an event name with a page function. For example, "OnPrompt:onPrompt"
		// makes a prompt load "javascript:onPrompt(code,\"text\")", which the awaits below match.
		for (String event : new String[] { "OnInitalSuccess:onInit", "OnPrompt:onPrompt", "OnMethodResponseEvent:onResponse",
				"OnCallRing:onRing", "AnswerCall:onAnswer", "OnCallEnd:onEnd", "OnCallDataChanged:onData", "OnBarExit:onExit" }) {
			page.RegisterEvent(event);
		}

		// Before Initial, the bar refuses the method itself with code -1.
		page.InvokeMethod("SetBusy:1");
		assertEquals("javascript:onPrompt(-1,\"座席没有签入，不能执行方法[SetBusy]\")", await("javascript:onPrompt(-1"));

		page.InvokeMethod("Initial:");
		await("javascript:onInit()");
		// Once signed in, the request reaches the server: the page gets a -1 response for SetBusy
		// and then prompt 4311.
		page.InvokeMethod("SetBusy:1");
		await("javascript:onResponse(\"SetBusy\",\"-1\")");
		await("javascript:onPrompt(4311,\"Command unavailable now\")");

		// Checks escaping for a JavaScript string literal. The message a"b\c, newline, d reaches
		// the page as a'b\\c\nd: the quote becomes an apostrophe, the backslash is doubled and the
		// newline is written as backslash-n.
		server.systemMessage("8001", 1, "a\"b\\c\nd");
		assertEquals("javascript:onData(\"a'b\\\\c\\nd\")", await("javascript:onData("));

		server.callAgent("13900000000", "8001");
		assertEquals("javascript:onRing(\"13900000000\",\"8001\",\"8001\",\"\",\"C1\",0,\"C1\",\"\",\"\",\"13900000000\",\"8001\",\"010\",\"\",\"loopback\",\"3\",\"\")",
				await("javascript:onRing("));
		// A ringing call also makes the view call WakeUpApp on the host.
		assertTrue(host.contains("WakeUpApp"));
		server.pickUp("8001");
		assertTrue(await("javascript:onAnswer(").startsWith("javascript:onAnswer(\"13900000000\",\""));
		server.hangUp("13900000000");
		assertTrue(await("javascript:onEnd(").startsWith("javascript:onEnd(\"C1\",\"C1\",0,\"13900000000\","));

		page.InvokeMethod("ExitApp");
		await("javascript:onExit(");
		assertTrue(host.contains("ExitApp"));
	}

	@Test
	public void hostUrlAndTelLinks() throws Exception {
		final CINVccBarWebView.MyJavaScriptInterface page = agentBarPage();
		// SetAttribute is called from a separate thread, joined, and then given 50 ms of looper
		// time. The last URL must carry no prefix, so the load was posted to the main thread.
		Thread bridge = new Thread(() -> page.SetAttribute("HostURL:http://127.0.0.1:15100/bar.html"));
		bridge.start();
		bridge.join();
		idle(50);
		assertEquals("http://127.0.0.1:15100/bar.html", page.GetAttribute("HostURL"));
		assertEquals("http://127.0.0.1:15100/bar.html", loaded.get(loaded.size() - 1));

		// A second view, created after HostURL was set on the first, loads that URL rather than
		// the asset passed to gotoHost, so the setting outlives the view that received it.
		CINVccBarWebView view = new CINVccBarWebView(activity, null);
		view.gotoHost("file:///android_asset/bar.html", true);
		assertEquals("http://127.0.0.1:15100/bar.html", shadowOf(view).getLastLoadedUrl());

		// A tel: link is handled, returning true, and starts an ACTION_VIEW intent with the same
		// URI instead of loading it.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:13800000000"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:13800000000", dial.getDataString());

		// A URL on the HostURL host loads in the view. A URL on another host leaves the view
		// unchanged and is opened by an intent started from the activity.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:15100/next.html"));
		assertEquals("http://127.0.0.1:15100/next.html", shadowOf(view).getLastLoadedUrl());
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page.html"));
		assertEquals("http://127.0.0.1:15100/next.html", shadowOf(view).getLastLoadedUrl());
		assertEquals("http://other.example/page.html", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void sipPageDrivesThePhone() throws Exception {
		// Same URL recording as the agent-bar view, applied to the SIP view.
		SipPhoneWebView view = new SipPhoneWebView(activity, new SipPhoneWebView.IEvent() {
			public void WakeUpApp() { host.add("WakeUpApp"); }
			public void ExitApp() { host.add("ExitApp"); }
		}) {
			@Override
			public void loadUrl(String url) {
				loaded.add(Looper.myLooper() == Looper.getMainLooper() ? url : "off the UI thread: " + url);
				super.loadUrl(url);
			}
		};
		final SipPhoneWebView.MyJavaScriptInterface page =
				(SipPhoneWebView.MyJavaScriptInterface) shadowOf(view).getJavascriptInterface("oCINSip");
		page.SetAttribute("Server:127.0.0.1");
		page.SetAttribute("ServerPort:" + CtiServer.SIP_PORT);
		page.SetAttribute("Number:8001");
		page.SetAttribute("AuthName:8001");
		page.SetAttribute("SipService:0");
		assertEquals("127.0.0.1", page.GetAttribute("Server"));
		assertEquals("5066", page.GetAttribute("ServerPort"));
		assertEquals("0", page.GetAttribute("SipService"));
		// Two passes set each of these attributes to both 0 and 1 and read each value back.
		for (String[] value : new String[][] { { "0", "1" }, { "1", "0" } }) {
			page.SetAttribute("MeidaType:" + value[0]);
			page.SetAttribute("LogFileEnable:" + value[1]);
			assertEquals(value[0], page.GetAttribute("MeidaType"));
			assertEquals(value[1], page.GetAttribute("LogFileEnable"));
		}
		for (String event : new String[] { "OnLoginSuccess:onLogin", "OnRing:onRing", "OnOrigated:onOrigated",
				"OnConnected:onConnected", "OnDisconnected:onDisconnected", "OnLogoutSuccess:onLogout" }) {
			page.RegisterEvent(event);
		}
		// Initial has to come before RegisterPA, and the login event confirms the registration.
		page.InvokeMethod("Initial:");
		page.InvokeMethod("RegisterPA:");
		await("javascript:onLogin()");

		// The outgoing-call event gives the dialled number joined to the server as number@server.
		page.InvokeMethod("DoCall:13800000000");
		assertEquals("javascript:onOrigated(\"13800000000@127.0.0.1\")", await("javascript:onOrigated("));
		await("javascript:onConnected()");
		page.InvokeMethod("SendDTMF:7");
		page.InvokeMethod("Disconnect:");
		await("javascript:onDisconnected()");

		// Cleared so the awaits below match only events of the incoming call, not the earlier
		// onConnected and onDisconnected.
		loaded.clear();
		server.sip.invite("8001", "13900000000", "in-web");
		assertEquals("javascript:onRing(\"13900000000\")", await("javascript:onRing("));
		assertTrue(host.contains("WakeUpApp"));
		page.InvokeMethod("Pickup:");
		await("javascript:onConnected()");
		server.sip.bye("8001", "in-web");
		await("javascript:onDisconnected()");

		page.InvokeMethod("ReleasePA:");
		await("javascript:onLogout()");
		page.InvokeMethod("ExitApp");
		assertTrue(host.contains("ExitApp"));

		// After ExitApp, the view still takes a new HostURL on the main thread and still sends
		// other-host links to the activity.
		Thread bridge = new Thread(() -> page.SetAttribute("HostURL:http://127.0.0.1:15100/sip.html"));
		bridge.start();
		bridge.join();
		idle(50);
		assertEquals("http://127.0.0.1:15100/sip.html", loaded.get(loaded.size() - 1));
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page.html"));
		assertEquals("http://127.0.0.1:15100/sip.html", shadowOf(view).getLastLoadedUrl());
		assertEquals("http://other.example/page.html", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
