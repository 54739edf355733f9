/*
 * Runs the same session on the HTTP JSON (TransMode 2) and socket.io (TransMode 1) transports, and
 * checks that a dropped connection ends the bar on each. workDay covers a heartbeat, a queue
 * report, idle, busy with a sub-status, an outbound call and UnInitial. Events are cleared before
 * the call and before the exit so each await sees only that part's events.
 */
package com.bravezo.cinvccbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HTTP JSON (default) and socket.io transports carry the same agent-bar jobs as TCP. */
@RunWith(RobolectricTestRunner.class)
public class AgentBarTransportTest extends AgentBarFixture {

	private void workDay() {
		signIn();
		server.heartBeat("8001");
		server.queueReport("8001", "<queue count=\"1\"><waiting/></queue>");
		assertEquals("OnQueueReport:<queue count=\"1\"><waiting/></queue>", await("OnQueueReport"));
		method.SetIdle();
		await("OnMethodResponseEvent:SetIdle,0");
		method.SetBusy(2);
		await("OnMethodResponseEvent:SetBusy,0");
		assertEquals(2, method.GetAgentSubBusyStatus());

		events.clear();
		method.MakeCall("13800000000", 2, "", "", "");
		await("OnCallConnectd:13800000000");
		method.Disconnect(0);
		// The call-end event carries the recording file name and directory.
		assertTrue(await("OnCallEnd").contains(",C1.wav,rec/"));

		events.clear();
		method.UnInitial();
		await("OnBarExit");
		// Exactly one heartbeat is counted across the whole session on either transport.
		assertEquals(1, server.heartBeats);
	}

	@Test
	public void httpJsonIsTheDefault() {
		// A fresh AgentInfo_t starts in socket mode 2.
		assertEquals(2, VccBarCenter.getInstance().new AgentInfo_t()._socketMode);
		attr.setTransMode(2);
		workDay();
		assertTrue(server.requests.contains("SignOut"));
	}

	@Test
	public void httpJsonServerGoneExits() {
		attr.setTransMode(2);
		signIn();
		server.drop("8001");
		await("OnBarExit");
	}

	@Test
	public void socketIo() {
		attr.setTransMode(1);
		workDay();
	}

	@Test
	public void socketIoServerDroppingExits() {
		attr.setTransMode(1);
		signIn();
		server.drop("8001");
		await("OnBarExit");
	}
}
