package com.bravezo.cinvccbar.acp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AcpParserTest {

	@Test
	public void signInReplyFillsAgentParam() {
		ACPEvent_t msg = new ACPEvent_t();
		assertTrue(new AcpParser().ParseMsg(msg, "<acpMessage ver=\"2.0.0\" time=\"2026-12-15 10:00:00\"><header><sessionID>s1</sessionID><serialID>3</serialID></header>"
				+ "<body type=\"response\" name=\"SignIn\"><agent vccID=\"100004\" agentID=\"8001\" deviceID=\"8001\" agentStatus=\"1\" phoneStatus=\"0\" master=\"0\"/>"
				+ "<cause code=\"0\" desc=\"\"/><agentParam idleStatus=\"2\" groupID=\"g1\" substatus=\"\\u4f11\\u606f\" autoAnswer=\"1\" exitCause=\"\"/></body></acpMessage>"));
		assertEquals(1, msg.body.eventClass);
		assertEquals(3, msg.body.eventType);
		assertEquals("2026-12-15 10:00:00", msg.head.curtime);
		assertEquals("0", msg.body.cause.code);
		assertEquals(1, msg.body.agent.agentStatus);
		assertEquals("g1", msg.body.datas[2]);
		assertEquals("休息", AcpPublic.UnicodeToGb2312(msg.body.datas[12]));
		assertEquals("1", msg.body.datas[15]);
	}
}
