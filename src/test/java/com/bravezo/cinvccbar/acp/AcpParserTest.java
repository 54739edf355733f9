/*
 * Feeds sample SignIn replies and call events to the XML parser AcpParser and the JSON parser
 * HttpJsonParse. It checks how each lays the message out in ACPEvent_t, especially the positional
 * datas array, where a field's slot matters more than its name. It then checks
 * AcpCallInfo.GetCallScene against device layouts built by hand through scene.
 */
package com.bravezo.cinvccbar.acp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two wire parsers and the call scene they feed. */
@RunWith(RobolectricTestRunner.class)
public class AcpParserTest {

	@Test
	public void signInReplyFillsAgentParam() {
		ACPEvent_t msg = new ACPEvent_t();
		assertTrue(new AcpParser().ParseMsg(msg, "<acpMessage ver=\"2.0.0\" time=\"2026-12-15 10:00:00\"><header><sessionID>s1</sessionID><serialID>3</serialID></header>"
				+ "<body type=\"response\" name=\"SignIn\"><agent vccID=\"100004\" agentID=\"8001\" deviceID=\"8001\" agentStatus=\"1\" phoneStatus=\"0\" master=\"0\"/>"
				+ "<cause code=\"0\" desc=\"\"/><agentParam idleStatus=\"2\" groupID=\"g1\" substatus=\"\\u4f11\\u606f\" autoAnswer=\"1\" exitCause=\"\"/></body></acpMessage>"));
		// SignIn is event class 1, type 3. The agentParam values land in fixed datas slots:
		// groupID at 2, substatus at 12 still escaped until UnicodeToGb2312 decodes it, and
		// autoAnswer at 15.
		assertEquals(1, msg.body.eventClass);
		assertEquals(3, msg.body.eventType);
		assertEquals("2026-12-15 10:00:00", msg.head.curtime);
		assertEquals("0", msg.body.cause.code);
		assertEquals(1, msg.body.agent.agentStatus);
		assertEquals("g1", msg.body.datas[2]);
		assertEquals("休息", AcpPublic.UnicodeToGb2312(msg.body.datas[12]));
		assertEquals("1", msg.body.datas[15]);

		ACPEvent_t json = new ACPEvent_t();
		assertTrue(new HttpJsonParse().ParseMsg(json, "{\"acpMessage\":{\"response\":\"SignIn\",\"sessionID\":\"s1\",\"serialID\":\"3\","
				+ "\"agent\":{\"agentID\":\"8001\",\"deviceID\":\"8001\",\"agentStatus\":1},\"cause\":{\"code\":\"0\"},"
				+ "\"agentParam\":{\"groupID\":\"g1\",\"autoAnswer\":\"1\"}}}"));
		assertEquals(3, json.body.eventType);
		assertEquals(1, json.body.agent.agentStatus);
		assertEquals("g1", json.body.datas[2]);
		assertEquals("1", json.body.datas[15]);
		// The JSON parser fills 18 slots for a SignIn reply. A message naming neither a response
		// nor an event is rejected with false.
		assertEquals(18, json.body.datas_count);
		assertEquals(false, new HttpJsonParse().ParseMsg(new ACPEvent_t(), "{\"acpMessage\":{\"sessionID\":\"s1\"}}"));
	}

	@Test
	public void callEventPutsTheAgentsDeviceFirst() {
		ACPEvent_t msg = new ACPEvent_t();
		assertTrue(new AcpParser().ParseMsg(msg, "<acpMessage><header><sessionID>C7</sessionID><serialID>C7</serialID>"
				+ "<serviceID direction=\"1\">5</serviceID></header><body type=\"event\" name=\"OnAnswerRequest\">"
				+ "<agent agentID=\"8001\" deviceID=\"8001\" agentStatus=\"3\" phoneStatus=\"5\" master=\"0\"/><cause code=\"0\"/>"
				+ "<callinfo callingDevice=\"8002\" origCallingDevice=\"cinss10:8003\" calledDevice=\"8001\" origCalledDevice=\"8001\">"
				+ "<device deviceID=\"8002\" legID=\"1\" phonestatus=\"6\"/></callinfo>"
				+ "<autoStatusInteval idleStatus=\"2\" idleSubStatus=\"0\">5</autoStatusInteval><alertingDevice>8001</alertingDevice>"
				+ "<autoAnswer>1</autoAnswer></body></acpMessage>"));
		// OnAnswerRequest is type 81, with service ID and direction read from the header's
		// serviceID element.
		assertEquals(81, msg.body.eventType);
		assertEquals(5, msg.head.serviceID);
		assertEquals(1, msg.head.direction);
		assertEquals("8002", msg.body.callinfo.callingDevice);
		// The part of origCallingDevice before the colon is dropped, leaving 8003.
		assertEquals("8003", msg.body.callinfo.orgCallingDevice);
		assertEquals("5", msg.body.datas[0]);
		assertEquals("8001", msg.body.datas[3]);
		assertEquals("1", msg.body.datas[11]);
		// The parser adds the agent's own device first, with leg 4 and the agent's phone status 5,
		// ahead of the single callinfo device, giving two.
		assertEquals(2, msg.body.callinfo.device.size());
		assertEquals("8001", msg.body.callinfo.device.get(0).deviceID);
		assertEquals(4, msg.body.callinfo.device.get(0).legID);
		assertEquals(5, msg.body.callinfo.device.get(0).phonestatus);
		assertEquals("8002", msg.body.callinfo.device.get(1).deviceID);

		ACPEvent_t json = new ACPEvent_t();
		assertTrue(new HttpJsonParse().ParseMsg(json, "{\"acpMessage\":{\"event\":\"OnReleaseSuccess\",\"sessionID\":\"C7\",\"serviceID\":5,"
				+ "\"agent\":{\"deviceID\":\"8001\",\"phoneStatus\":6},\"callinfo\":{\"callingDevice\":\"8002\",\"origCallingDevice\":\"8003\",\"devices\":"
				+ "[{\"deviceID\":\"8002\",\"legID\":1,\"phonestatus\":6},{\"deviceID\":\"8003\",\"legID\":2,\"phonestatus\":8}]},"
				+ "\"releaseDevice\":{\"releaseDeviceID\":\"8003\",\"legID\":\"2\"}}}"));
		// OnReleaseSuccess is type 86. The agent device is again put first, so two listed devices
		// become three, and releaseDevice fills datas 0 and 1 with its ID and leg.
		assertEquals(86, json.body.eventType);
		assertEquals("8002", json.body.callinfo.callingDevice);
		assertEquals("8003", json.body.callinfo.orgCallingDevice);
		assertEquals(3, json.body.callinfo.device.size());
		assertEquals(8, json.body.callinfo.device.get(2).phonestatus);
		assertEquals("8003", json.body.datas[0]);
		assertEquals("2", json.body.datas[1]);
	}

	/**
	 * Builds a call info whose first device is the agent and the rest are named 9 plus their
	 * index, with the given phone statuses in order, and returns the scene derived from it.
	 */
	private static int scene(String agent, String calling, int master, int... states) {
		AcpCallInfo info = new AcpCallInfo();
		info.acpEvent.body.agent.deviceID = agent;
		info.acpEvent.body.agent.master = master;
		info.acpEvent.body.callinfo.callingDevice = calling;
		for (int i = 0; i < states.length; i++) {
			info.acpEvent.body.callinfo.device.add(new ACPEvent_t.Device_t(states[i], i, i == 0 ? agent : "9" + i));
		}
		return info.GetCallScene();
	}

	@Test
	public void callSceneFollowsTheDeviceLayout() {
		// Worked cases: no devices gives CST_NULL and one gives CST_ONE. With two devices, the
		// agent calling as master is a make-call; another caller makes it invited when the agent
		// is not master and IVR when it is. Three devices with 8 second give consult, or
		// consult-before when the third is 5. Three in 7 give conference, and seven devices fall
		// back to CST_NULL.
		assertEquals(AcpEnumVector.CallScene.CST_NULL, scene("8001", "8001", 0));
		assertEquals(AcpEnumVector.CallScene.CST_ONE, scene("8001", "8001", 0, 6));
		assertEquals(AcpEnumVector.CallScene.CST_MAKECALL, scene("8001", "8001", 1, 6, 6));
		assertEquals(AcpEnumVector.CallScene.CST_INVITED, scene("8001", "13900000000", 0, 6, 6));
		assertEquals(AcpEnumVector.CallScene.CST_IVR, scene("8001", "13900000000", 1, 6, 6));
		assertEquals(AcpEnumVector.CallScene.CST_CONSULT, scene("8001", "8001", 1, 6, 8, 6));
		assertEquals(AcpEnumVector.CallScene.CST_CONSULTBEFORE, scene("8001", "8001", 1, 6, 8, 5));
		assertEquals(AcpEnumVector.CallScene.CST_CONFERENCE, scene("8001", "8001", 1, 7, 7, 7));
		assertEquals(AcpEnumVector.CallScene.CST_NULL, scene("8001", "8001", 1, 6, 6, 6, 6, 6, 6, 6));
	}
}
