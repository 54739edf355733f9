/*
 * Runs the agent bar with a SIP phone against the CTI server that the fixture starts. Before each
 * test the shared attributes are switched to phone type 1, with the SIP server on loopback at the
 * server's SIP port. Each test then drives Initial, a call, Answer or UnInitial and checks two
 * things: the events the host receives and the server's SIP registration record. The SipPhoneCtrl
 * singleton outlives each test, so teardown ends any call, unregisters, pauses and only then
 * destroys the phone.
 */
package com.bravezo.cinvccbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravezo.siphone.core.SipPhoneCtrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cti.CtiServer;

/** An agent with a SIP phone (PhoneType 1, the default): registration and calls on the phone. */
@RunWith(RobolectricTestRunner.class)
public class AgentBarSipTest extends AgentBarFixture {

	@Before
	public void sipPhone() {
		attr.setPhoneType(1);
		attr.setSipServerIP("127.0.0.1");
		attr.setSipServerPort(CtiServer.SIP_PORT);
	}

	@After
	public void releasePhone() {
		// The order runs from call to registration to the phone itself, and the 300 ms idle gives
		// the unregister time to be handled before UnInitial tears the phone down.
		SipPhoneCtrl.Instance().Disconnect();
		SipPhoneCtrl.Instance().UnRegister();
		idle(300);
		SipPhoneCtrl.Instance().UnInitial();
	}

	@Test
	public void initialEndsWhenThePhoneIsRegistered() {
		method.Initial(VccBarService.getInstance());
		await("OnInitalSuccess");
		// Registration is part of Initial: the registering prompt comes before the registered
		// prompt, and OnInitalSuccess is only awaited after both.
		assertTrue(events.indexOf("OnPrompt:4360,Registering the SIP phone") < events.indexOf("OnPrompt:4361,SIP phone registered"));
		assertTrue(server.sip.isRegistered("8001"));
	}

	@Test
	public void refusedRegistrationSignsOut() {
		// Marking the number refused makes the server reject the registration. Initial then fails
		// with status 2 carrying the 403 cause, and the agent is signed out again.
		server.sip.refused.add("8001");
		method.Initial(VccBarService.getInstance());
		assertEquals("OnInitalFailure:2,cause:403  sip register failure", await("OnInitalFailure"));
		assertTrue(events.contains("OnPrompt:4309,SIP phone registration failure"));
		assertTrue(server.requests.contains("SignOut"));
	}

	@Test
	public void autoAnswerPicksUpOnThePhone() {
		// With auto-answer on, a ringing call connects without any Answer call from the host.
		attr.setAutoAnswer(1);
		signIn();
		server.callAgent("13900000000", "8001");
		await("OnCallRing:13900000000");
		assertTrue(await("OnCallConnectd").startsWith("OnCallConnectd:13900000000,"));
		server.hangUp("13900000000");
		await("OnCallEnd");
	}

	@Test
	public void answerPicksUpOnThePhone() {
		signIn();
		server.callAgent("13900000000", "8001");
		// Without auto-answer the agent reaches work report 5 while ringing, and the 300 ms idle
		// shows nothing connects until Answer returns 0.
		await("OnAgentWorkReport:5");
		idle(300);
		assertFalse(events.toString().contains("OnCallConnectd"));
		assertEquals(0, method.Answer());
		await("OnCallConnectd:13900000000");
	}

	@Test
	public void unInitialUnregistersThePhone() {
		signIn();
		method.UnInitial();
		await("OnBarExit");
		// Unregistering happens after OnBarExit, so the pause lets the server see it before the
		// check.
		idle(300);
		assertFalse(server.sip.isRegistered("8001"));
	}
}
