/*
 * Exercises the agent bar over TCP against the fixture's CTI server, from Initial through state
 * changes, button sets, parameter get/set pairs, server-pushed messages and the ways a session
 * ends. Tests sign in through the fixture and issue commands on the method collection. They read
 * results either as return codes or as the events collected in order, awaiting asynchronous
 * replies by prefix and using fixed idle pauses where they must show that something did not
 * happen. Static state that tests swap (the VccBarService instance, VccBarPublic._vccBarPublic,
 * the default Locale) is put back before the test ends.
 */
package com.bravezo.cinvccbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The agent bar over TCP (TransMode 0) against the CTI server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AgentBarTcpTest extends AgentBarFixture {

	@Test
	public void initialWithMobilePhoneSetsForwardNumber() {
		// Initial returns 0 at once and connects asynchronously, so the connecting prompt is the
		// first event and success comes later.
		assertEquals(0, method.Initial(VccBarService.getInstance()));
		await("OnInitalSuccess");
		assertEquals("OnPrompt:4407,Connecting to the CTI server", events.get(0));
		assertTrue(events.contains("OnPrompt:4400,Agent signed in"));
		assertEquals("OnReportBtnStatus:2|3|16", await("OnReportBtnStatus"));
		assertEquals("OnAgentWorkReport:0,登录CTI成功", await("OnAgentWorkReport"));
		idle(200);
		// CTI parameter 25 carries the forward number set at sign-in; with phone type 1 it is the
		// agent number followed by the fixed suffix shown.
		assertEquals("8001|,0|||", server.agent("8001").ctiParams.get("25"));
		// A second Initial while already initialised is refused with -1.
		assertEquals(-1, method.Initial(VccBarService.getInstance()));
	}

	@Test
	public void initialWaitsForTheServiceTheHostStarts() throws Exception {
		// Clearing the static instance by reflection leaves the bar without a service, as when the
		// host has not started one yet.
		java.lang.reflect.Field service = VccBarService.class.getDeclaredField("instance");
		service.setAccessible(true);
		service.set(null, null);
		// With no service instance, Initial is handed the application context; it still returns 0
		// but emits nothing until the service is built below.
		assertEquals(0, method.Initial(VccBarService.getInstance() == null ? org.robolectric.RuntimeEnvironment.getApplication() : null));
		idle(200);
		assertTrue(events.isEmpty());
		org.robolectric.Robolectric.buildService(VccBarService.class).create();
		await("OnInitalSuccess");
	}

	@Test
	public void initialWithOutsidePhoneSetsNoForwardNumber() {
		// Phone type 2 sends no parameter 25 at all.
		attr.setPhoneType(2);
		signIn();
		idle(200);
		assertNull(server.agent("8001").ctiParams.get("25"));
	}

	@Test
	public void wrongPasswordFailsInitial() {
		attr.setPassWord("000000");
		method.Initial(VccBarService.getInstance());
		assertEquals("OnInitalFailure:4,cause:10002  Wrong password", await("OnInitalFailure"));
		assertTrue(events.contains("OnPrompt:4401,Agent sign-in failure"));
		// After a failed sign-in every command is refused with -1.
		assertEquals(-1, method.SetIdle());
	}

	@Test
	public void nothingListeningIsPrompted() {
		// Pointing the main port 99 above the server's leaves nothing listening, so Initial
		// returns 4002 synchronously and its prompt is the last event.
		attr.setMainPortID(TCP_PORT + 99);
		assertEquals(4002, method.Initial(VccBarService.getInstance()));
		assertEquals("OnPrompt:4002,Cannot connect to the CTI server", events.get(events.size() - 1));
	}

	@Test
	public void agentStatesFollowTheServer() {
		signIn();
		method.SetIdle();
		assertEquals("OnMethodResponseEvent:SetIdle,0", await("OnMethodResponseEvent"));
		assertEquals("OnAgentWorkReport:2,座席就绪", await("OnAgentWorkReport"));
		// Idle reads back as agent status 2, with no busy sub-status (-1).
		assertEquals(2, method.GetAgentStatus());
		assertEquals(-1, method.GetAgentSubBusyStatus());

		events.clear();
		// SetBusy(1) picks index 1 of the sub-status list returned by GetBusySubStatus.
		// GetAgentStatus then reads 1, while the work report shows scene 3.
		method.SetBusy(1);
		assertEquals("OnMethodResponseEvent:SetBusy,0", await("OnMethodResponseEvent"));
		await("OnAgentWorkReport:3");
		assertEquals(1, method.GetAgentStatus());
		assertEquals(1, method.GetAgentSubBusyStatus());
		assertEquals("休息|开会", method.GetBusySubStatus());

		events.clear();
		method.SetWrapUp();
		assertEquals("OnMethodResponseEvent:SetWrapUp,0", await("OnMethodResponseEvent"));
		assertEquals(4, method.GetAgentStatus());
		// Asking for wrap-up again while already in it (status 4) is refused with -1.
		assertEquals(-1, method.SetWrapUp());
	}

	@Test
	public void commandsAreRefusedBeforeInitialAndWithTheirButtonOff() {
		// Before Initial the status is 0 and any command gets prompt 4310.
		assertEquals(0, method.GetAgentStatus());
		assertEquals(-1, method.SetBusy(0));
		assertEquals("OnPrompt:4310,命令[SetBusy]不可用,请初始化控件!", events.get(0));

		signIn();
		// After sign-in SetBusy is still refused with 4311: its button, index 1, is not in the
		// sign-in set 2|3|16.
		assertEquals(-1, method.SetBusy(0));
		assertEquals("OnPrompt:4311,命令[SetBusy]不可用,无法执行!", events.get(0));
	}

	@Test
	public void ctiParametersAreStoredAndReadBack() {
		signIn();
		// Each Set is followed by its Get so the Get reply carries the value just stored. Replies
		// arrive asynchronously and are checked only once the last command has answered. Event
		// names use the server's spelling, such as SetCTICallOutTask.
		method.SetCTICalloutTask("T9");
		method.GetCTICalloutTask();
		method.SetCallData("8001", "order=7");
		method.GetCallData("8001");
		method.SetTransfer("8002", 1, 0);
		method.GetTransfer();
		method.SetDisplayNumber("01012345678");
		method.GetDisplayNumber();
		method.SetActiveService("svc1");
		method.GetActiveService();
		method.SetForwardNumber("13800000000", 1);
		method.GetForwardNumber();
		method.SetTransparentParameter("x=1");
		await("OnMethodResponseEvent:SetTransparentParameter,0");
		assertTrue(events.contains("OnMethodResponseEvent:SetCTICallOutTask,0"));
		assertTrue(events.contains("OnMethodResponseEvent:GetCTICallOutTask,T9"));
		assertTrue(events.contains("OnMethodResponseEvent:SetCallData,0"));
		assertTrue(events.contains("OnMethodResponseEvent:GetCallData,order=7"));
		assertTrue(events.contains("OnMethodResponseEvent:SetTransfer,0"));
		assertTrue(events.contains("OnMethodResponseEvent:GetTransfer,8002|1|0"));
		assertTrue(events.contains("OnMethodResponseEvent:SetDisplayNumber,0"));
		assertTrue(events.contains("OnMethodResponseEvent:GetDisplayNumber,01012345678"));
		assertTrue(events.contains("OnMethodResponseEvent:GetActiveService,svc1"));
		assertTrue(events.contains("OnMethodResponseEvent:SetForwardNumber,0"));
		assertTrue(events.contains("OnMethodResponseEvent:GetForwardNumber,13800000000|1"));
		// The transparent parameter is stored on the server as CTI parameter 7.
		assertEquals("x=1", server.agent("8001").ctiParams.get("7"));
	}

	@Test
	public void buttonsAreSerialisedAndReported() {
		signIn();
		assertEquals("2|3|16", method.GetBtnStatus());
		// After SerialBtn, the idle-state report and GetBtnStatus agree on 1|15|16, all taken from
		// the serialised list 1,2,3,15,16.
		assertEquals(0, method.SerialBtn("1,2,3,15,16", ""));
		method.SetIdle();
		assertEquals("OnReportBtnStatus:1|15|16", await("OnReportBtnStatus"));
		assertEquals("1|15|16", method.GetBtnStatus());
	}

	@Test
	public void coreStatusIsReplayedOnlyWhileInitialised() {
		signIn();
		// While initialised, GetCoreStatus replays the initial events starting with
		// OnInitalSuccess; after UnInitial it returns -1 and emits nothing.
		assertEquals(0, method.GetCoreStatus());
		assertEquals("OnInitalSuccess:", events.get(0));
		assertTrue(events.contains("OnAgentWorkReport:0,登录CTI成功"));
		method.UnInitial();
		await("OnBarExit");
		events.clear();
		assertEquals(-1, method.GetCoreStatus());
		assertTrue(events.isEmpty());
	}

	@Test
	public void textsComeInEnglishAndChinese() {
		VccBarPublic texts = VccBarPublic.instance();
		assertEquals("SetBusy", texts.GetBtnNameByIndex(1));
		assertEquals("Wrong password", texts.GetErrorDescByCode(10002));
		assertEquals("Idle", texts.GetAgentStatusDes(2));

		Locale english = Locale.getDefault();
		Locale.setDefault(Locale.CHINA);
		try {
			// The singleton is dropped and given a context again so its texts are rebuilt under
			// the new locale.
			VccBarPublic._vccBarPublic = null;
			VccBarPublic.instance().SetContext(VccBarService.getInstance());
			assertEquals("示忙", VccBarPublic.instance().GetBtnNameByIndex(1));
			assertEquals("号码不能为空", VccBarPublic.instance().GetErrorDescByCode(4312));
			assertEquals("通话", VccBarPublic.instance().GetAgentStatusDes(3));
		} finally {
			Locale.setDefault(english);
			VccBarPublic._vccBarPublic = null;
			VccBarPublic.instance().SetContext(VccBarService.getInstance());
		}
	}

	@Test
	public void serverMessagesReachTheHost() {
		signIn();
		// System message type 1 reaches the host as OnCallDataChanged; other types arrive as
		// OnSystemMessage with their type.
		server.systemMessage("8001", 1, "order=8");
		assertEquals("OnCallDataChanged:order=8", await("OnCallDataChanged"));
		server.systemMessage("8001", 2, "meeting at 5");
		assertEquals("OnSystemMessage:2,meeting at 5", await("OnSystemMessage"));
		server.queueReport("8001", "<queue waiting=\"3\"/>");
		assertEquals("OnQueueReport:<queue waiting=\"3\"/>", await("OnQueueReport"));
		// A heartbeat raises no host event; after 300 ms the server has counted exactly one.
		server.heartBeat("8001");
		idle(300);
		assertEquals(1, server.heartBeats);
	}

	@Test
	public void unInitialSignsOutAndExits() {
		signIn();
		assertEquals(0, method.UnInitial());
		await("OnBarExit");
		assertTrue(events.contains("OnMethodResponseEvent:SignOut,0"));
		// UnInitial signs out on the server and clears the sign-in flag, so later commands return
		// -1.
		assertFalse(VccBarCenter.getInstance()._agentInfo._IsSignIn);
		assertEquals(-1, method.SetIdle());
	}

	@Test
	public void forcedOutIsPromptedAndExits() {
		signIn();
		server.forceOut("8001");
		await("OnBarExit");
		assertTrue(events.contains("OnPrompt:4404,The agent was forced out"));
	}

	@Test
	public void signedInElsewhereIsPromptedAndExits() {
		signIn();
		server.signInElsewhere("8001");
		await("OnBarExit");
		assertTrue(events.contains("OnPrompt:4305,The agent was signed out elsewhere"));
	}

	@Test
	public void lostConnectionExits() {
		signIn();
		server.drop("8001");
		await("OnBarExit");
		// A dropped connection also clears the initialised flag.
		assertFalse(VccBarCenter.getInstance()._agentInfo._IsInitial);
	}

	@Test
	public void traceReachesDebugEventAndLogFile() throws Exception {
		// Trace flag 1 with file logging sends each outgoing message both to OnDebugEvent, tagged
		// SenAcp:, and to the log file.
		attr.setAcpTraceFlag(1);
		attr.setLogFileEnable(1);
		signIn();
		method.SetIdle();
		String trace = await("OnDebugEvent:AcpSocket,SenAcp:<acpMessage");
		assertTrue(trace.contains("name=\"SetIdle\""));
		assertTrue(VccBarPublic.instance().readFile("bravezo_log.txt").contains("SenAcp:"));
	}

	@Test
	public void configIsKeptInPreferences() {
		// SetConfig writes the attributes to preferences. They are then overwritten, and GetConfig
		// must restore the saved values over them.
		VccBarCtrl.IAttribute saved = VccBarCtrl.instance().GetAttributeCollection();
		saved.setAgentID("8123");
		saved.setPhoneType(4);
		saved.setSipServerPort(5070);
		VccBarPublic.instance().SetConfig(VccBarService.getInstance());
		saved.setAgentID("");
		saved.setPhoneType(1);
		saved.setSipServerPort(0);
		VccBarPublic.instance().GetConfig(VccBarService.getInstance());
		assertEquals("8123", saved.getAgentID());
		assertEquals(4, saved.getPhoneType());
		assertEquals(5070, saved.getSipServerPort());

		VccBarPublic.instance().SetConfigString(VccBarService.getInstance(), "skin", "dark");
		assertEquals("dark", VccBarPublic.instance().GetConfigString(VccBarService.getInstance(), "skin"));
	}
}
