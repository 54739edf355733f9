package com.bravezo.cinvccbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravezo.siphone.core.SipCoreEvent;
import com.bravezo.siphone.core.SipCoreCall;
import com.bravezo.siphone.core.SipPhoneCtrl;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.media.MediaCtrl;
import org.webrtc.webrtcdemo.EngineUtils;

import stub.cti.CtiServer;

/** The three log uploads: the agent bar's on the server's request, the SIP phone's, the media trace. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest extends AgentBarFixture {

	private String upload(String prefix) {
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			idle(20);
			synchronized (server.uploads) {
				for (Map.Entry<String, String> file : server.uploads.entrySet()) {
					if (file.getKey().startsWith(prefix)) {
						return file.getValue();
					}
				}
			}
		}
		fail("no upload " + prefix + " in " + server.uploads.keySet());
		return null;
	}

	private String logResult() {
		long end = System.currentTimeMillis() + 8000;
		while (server.logResults.isEmpty() && System.currentTimeMillis() < end) {
			idle(20);
		}
		return server.logResults.get(0);
	}

	@Test
	public void agentBarLogIsUploadedOnTheServersRequest() {
		attr.setAcpTraceFlag(3);
		attr.setLogFileEnable(1);
		signIn();
		server.systemMessage("8001", 4, "8002|log|1|127.0.0.1:" + CtiServer.HTTP_PORT);
		assertTrue(upload("bravezo_8001_").contains("SenAcp:"));
		assertTrue(logResult(), logResult().matches("8001\\|8002\\|1\\|127\\.0\\.0\\.1:15100\\|bravezo_8001_\\d{14}\\.txt\\|1\\|success"));
	}

	@Test
	public void anUploadToNoServerReportsFailure() {
		attr.setLogFileEnable(1);
		attr.setAcpTraceFlag(2);
		signIn();
		server.systemMessage("8001", 4, "8002|log|0|127.0.0.1:1");
		assertTrue(logResult(), logResult().endsWith("|-1|上传失败"));
	}

	@Test
	public void sipPhoneLogIsUploaded() {
		SipPhoneCtrl phone = SipPhoneCtrl.Instance();
		phone.RegisterEvent(new SipPhoneCtrl.IEvent() {
			public void onRegistrationStateChanged(SipCoreEvent.RegistrationState state, String message) { }
			public void onCallStateChanged(SipCoreCall call, SipCoreEvent.CallState state, String message) { }
			public void onMessage(int type, String text) { events.add("Msg:" + type + ":" + text.trim()); }
		});
		phone.SetNumber("8001");
		phone.SetFileFlag(0);
		assertEquals(-1, phone.UploadLog("127.0.0.1", CtiServer.HTTP_PORT, VccBarService.getInstance()));
		phone.SetFileFlag(1);
		phone.SetSipService(false);
		phone.SetServer("127.0.0.1");
		phone.Initial(VccBarService.getInstance());
		assertEquals(0, phone.UploadLog("127.0.0.1", CtiServer.HTTP_PORT, VccBarService.getInstance()));
		String body = upload("cinsip_8001_");
		assertTrue(body, body.matches("(?s)--(\\S+)\r\nContent-Disposition: form-data; name=\"MAX_FILE_SIZE\"\r\n\r\n50000000\r\n"
				+ "--\\1\r\nContent-Disposition: form-data; name=\"mediafile\"; filename=\"cinsip_8001_\\d{14}\\.txt\"\r\n"
				+ "Content-Type: audio/x-wav\r\n\r\n[^\u0000]+\r\n--\\1--\r\n"));
		assertTrue(await("Msg:100:").matches("Msg:100:\\d+\\|upload\\[cinsip_8001_\\d{14}\\.txt\\]success"));
		phone.SetFileFlag(0);
		phone.UnInitial();
	}

	@Test
	public void mediaTraceIsUploaded() {
		EngineUtils.getInstance().setContext(VccBarService.getInstance());
		EngineUtils.getInstance().WriteLog("media", "voe started");
		MediaCtrl media = new MediaCtrl();
		media.Create(VccBarService.getInstance());
		media.UploadTrace("127.0.0.1", CtiServer.HTTP_PORT, "webrtc-sdk-log.txt");
		assertTrue(upload("webrtc-sdk-log_").matches("(?s)--(\\S+)\r\nContent-Disposition: form-data; name=\"mediafile\"; "
				+ "filename=\"webrtc-sdk-log_\\d{14}\\.txt\"\r\nContent-Type: application/octet-stream\r\n\r\n"
				+ "[^\u0000]*voe started\r\n\r\n--\\1--\r\n"));
		media.Destory();
	}
}
