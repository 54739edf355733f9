package com.bravezo.cinvccbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgentBarTcpTest extends AgentBarFixture {

	@Test
	public void initialWithMobilePhoneSetsForwardNumber() {
		assertEquals(0, method.Initial(VccBarService.getInstance()));
		await("OnInitalSuccess");
		assertEquals("OnPrompt:4407,Connecting to the CTI server", events.get(0));
		assertTrue(events.contains("OnPrompt:4400,Agent signed in"));
		assertEquals("OnReportBtnStatus:2|3|16", await("OnReportBtnStatus"));
		assertEquals("OnAgentWorkReport:0,登录CTI成功", await("OnAgentWorkReport"));
		idle(200);
		assertEquals("19900000001|1,0|||", server.agent("8001").ctiParams.get("25"));
		assertEquals(-1, method.Initial(VccBarService.getInstance()));
	}
}
