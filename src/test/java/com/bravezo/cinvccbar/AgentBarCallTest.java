/*
 * Runs calls through the agent bar's method collection against a CtiServer on loopback, using
 * AgentBarFixture to sign in and to record events as strings. Each test starts a call or makes the
 * server act, waits for the matching event, and checks its fields, the work-report numbers
 * reported along the way and what GetCallInfo returns. connectedCall brings a test to an answered
 * outgoing call with the event list emptied.
 */
package com.bravezo.cinvccbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import stub.cti.AcpMessage;

/** Calls through the agent bar (TransMode 0, PhoneType 0) against the stand-in's call model. */
@RunWith(RobolectricTestRunner.class)
public class AgentBarCallTest extends AgentBarFixture {

	private static final String CUSTOMER = "13800000000";

	/** Signs in and makes a call that the far end answers. */
	private void connectedCall() {
		signIn();
		assertEquals(1, method.MakeCall(CUSTOMER, 2, "T1", "P1", ""));
		await("OnAgentWorkReport:11");
		events.clear();
	}

	/**
	 * Position of the first event starting with prefix, or -1 if there is none. Used to check the
	 * order of events.
	 */
	private int indexOf(String prefix) {
		for (int i = 0; i < events.size(); i++) {
			if (events.get(i).startsWith(prefix)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void madeCallConnectsAndEndsOnDisconnect() {
		signIn();
		// A number made only of spaces counts as empty. MakeCall returns -1 and prompts 4312.
		assertEquals(-1, method.MakeCall("  ", 2, "", "", ""));
		assertTrue(events.contains("OnPrompt:4312,The number is empty"));

		events.clear();
		method.MakeCall(CUSTOMER, 2, "T1", "P1", "");
		// The regex replaces the first field that starts with four digits and a dash, the time, so
		// ",<time>," becomes ",," and the rest compares exactly.
		assertEquals("OnCallConnectd:" + CUSTOMER + ",,C1,2,C1,,", await("OnCallConnectd").replaceFirst(",\\d{4}-[^,]*,", ",,"));
		await("OnAgentWorkReport:11");
		assertTrue(indexOf("OnAgentWorkReport:4") < indexOf("OnAgentWorkReport:11"));
		assertEquals("C1", method.GetCallID());
		assertTrue(method.GetCallInfo().contains("|" + CUSTOMER + "|6"));

		events.clear();
		assertEquals(1, method.Disconnect(0));
		String end = await("OnCallEnd");
		// End-of-call fields: both call IDs C1, type 2, the number, two times, two counts, then
		// the recording C1.wav under rec/ with an eight-digit folder, and the server address.
		assertTrue(end, end.matches("OnCallEnd:C1,C1,2," + CUSTOMER + ",[-0-9: ]+,[-0-9: ]+,\\d+,\\d+,C1\\.wav,rec/\\d{8}/,0,,,127\\.0\\.0\\.1,loopback"));
		assertTrue(events.contains("OnMethodResponseEvent:ReleaseCall,0"));
		assertEquals("OnAgentWorkReport:8,", await("OnAgentWorkReport").substring(0, 20));
		// replaceAll removes only a whole "4|8001|<digits>" string. The call info must therefore
		// be empty or exactly that form, and any other content fails.
		assertEquals("", method.GetCallInfo().replaceAll("^4\\|8001\\|\\d+$", ""));
	}

	@Test
	public void callInRingsAnotherSignedInAgent() {
		// The returned list collects what the server sends to virtual agent 8002.
		List<AcpMessage> other = server.signInVirtual("8002", "8002");
		signIn();
		// 8009 is not signed in, so CallInside answers -1.
		method.CallIn("8009", 0, "", "");
		await("OnMethodResponseEvent:CallInside,-1");

		method.CallIn("8002", 0, "T2", "");
		await("OnAgentWorkReport:4");
		// Gives the server time to deliver the request to 8002 before its first message is
		// checked.
		idle(200);
		assertEquals("OnAnswerRequest", other.get(0).name);
		server.pickUp("8002");
		assertTrue(await("OnCallConnectd").startsWith("OnCallConnectd:8002,"));
	}

	@Test
	public void customerCallRingsAndEndsWithRecordFile() {
		signIn();
		server.callAgent("13900000000", "8001");
		String ring = await("OnCallRing");
		// Call IDs may be any C-number here, while the remaining fields must match exactly.
		assertTrue(ring, ring.matches("OnCallRing:13900000000,8001,8001,,C\\d+,0,C\\d+,,,13900000000,8001,010,,loopback,3,"));
		await("OnAgentWorkReport:5");

		server.pickUp("8001");
		String connected = await("OnCallConnectd");
		assertTrue(connected, connected.matches("OnCallConnectd:13900000000,\\d{4}-.+"));
		await("OnAgentWorkReport:10");

		server.hangUp("13900000000");
		String end = await("OnCallEnd");
		assertTrue(end, end.matches("OnCallEnd:C\\d+,C\\d+,\\d+,13900000000,\\d{4}-[^,]+,\\d{4}-[^,]+,.*,C1.wav,rec/.*"));
		await("OnAgentWorkReport:8");
	}

	@Test
	public void customerHangingUpWhileRingingEndsTheCall() {
		signIn();
		server.callAgent("13900000000", "8001");
		await("OnCallRing");
		server.hangUp("13900000000");
		String end = await("OnCallEnd");
		// Hanging up before an answer gives type 0, empty number and time fields, and zero counts.
		assertTrue(end, end.matches("OnCallEnd:C\\d+,C\\d+,0,,,,0,0,,,0,.*"));
	}

	@Test
	public void aSessionEndingWhileACallRingsReleasesTheWakeLock() {
		signIn();
		server.callAgent("13900000000", "8001");
		await("OnCallRing");
		// The wake lock is held while the call rings. A forced sign-out reported as OnBarExit must
		// release it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		server.forceOut("8001");
		await("OnBarExit");
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void holdAndRetrieve() {
		connectedCall();
		assertEquals(1, method.Hold());
		await("OnMethodResponseEvent:Hold,0");
		await("OnAgentWorkReport:14");
		assertEquals(1, method.RetrieveHold());
		await("OnMethodResponseEvent:RetrieveHold,0");
		await("OnAgentWorkReport:11");
	}

	@Test
	public void consultThenConferenceThenReleaseTheThirdParty() {
		connectedCall();
		assertEquals(1, method.Consult(0, "13700000000"));
		await("OnAgentWorkReport:12");
		assertEquals(1, method.Conference());
		await("OnAgentWorkReport:13");
		events.clear();
		// Releasing the third party returns the agent to report 11 and removes the consulted
		// number from the call info.
		assertEquals(1, method.ReleaseThirdOne(0));
		await("OnMethodResponseEvent:ReleaseCallByCallID,0");
		await("OnAgentWorkReport:11");
		assertTrue(method.GetCallInfo().indexOf("13700000000") < 0);
	}

	@Test
	public void consultThenTransferEndsTheAgentsCall() {
		connectedCall();
		method.Consult(0, "13700000000");
		await("OnAgentWorkReport:12");
		assertEquals(1, method.Transfer());
		await("OnMethodResponseEvent:Transfer,0");
		await("OnCallEnd");
	}

	@Test
	public void transferOutEndsTheAgentsCall() {
		connectedCall();
		// An empty target is refused with -1.
		assertEquals(-1, method.TransferOut(0, ""));
		assertEquals(1, method.TransferOut(0, "13600000000"));
		await("OnMethodResponseEvent:SingleStepTransfer,0");
		await("OnCallEnd");
	}

	@Test
	public void dtmfBridgeAndMute() {
		// Set before connectedCall, so these button settings are already in place for the call.
		method.SerialBtn("0,1,2,3,4,5,6,7,8,9,10,11,12,13,15,16,27", "0,15");
		connectedCall();
		assertEquals(1, method.SendDTMF("123#"));
		assertEquals(1, method.Bridge("IVR1", 0));
		assertEquals(1, method.Mute(1));
		await("OnMethodResponseEvent:Mute,0");
		assertTrue(events.contains("OnMethodResponseEvent:SendDTMF,0"));
		assertTrue(events.contains("OnMethodResponseEvent:Bridge,0"));
		// The server keeps DTMF strings and bridge targets in the order it received them.
		assertEquals("123#", server.dtmf.get(0));
		assertEquals("IVR1", server.bridges.get(0));
	}

	@Test
	public void forcedReleaseEndsTheCall() {
		connectedCall();
		server.forceRelease("8001");
		await("OnCallEnd");
	}
}
