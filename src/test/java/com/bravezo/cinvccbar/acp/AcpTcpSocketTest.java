/*
 * Checks AcpTcpSocket against a bare ServerSocket on loopback, where the callback records each
 * parsed message as serialID:first datum, or the socket status when it is not 200. In each of two
 * rounds the same socket object connects and receives the first message split across two writes
 * 300 ms apart, then a second whole one. It sends a command back, and when the peer closes it
 * reports 400. The second round proves the socket connects again after that.
 */
package com.bravezo.cinvccbar.acp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bravezo.MainLooper;

/** The TCP transport's framing, text and reconnection against a plain loopback peer. */
@RunWith(RobolectricTestRunner.class)
public class AcpTcpSocketTest {

	private static String event(String serialID, String text) {
		return "<acpMessage ver=\"2.0.0\"><header><sessionID>s1</sessionID><serialID>" + serialID + "</serialID></header>"
				+ "<body type=\"event\" name=\"OnSystemMessage\"><cause code=\"0\" desc=\"\"></cause>"
				+ "<systemMessage msgType=\"2\">" + text + "</systemMessage></body></acpMessage>";
	}

	@Test
	public void messagesArriveOnceWholeAndTheSocketConnectsAgain() throws Exception {
		// Both sides use the platform language's encoding so multibyte text survives the round
		// trip.
		String encoding = AcpPublic.GetLocalLanguageEncodeType();
		final List<String> got = new CopyOnWriteArrayList<String>();
		AcpTcpSocket socket = new AcpTcpSocket();
		socket._mCallBack = msg -> got.add(msg.socketStatus == 200 ? msg.head.serialID + ":" + msg.body.datas[0] : "status:" + msg.socketStatus);
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			for (int round = 0; round < 2; round++) {
				got.clear();
				assertTrue(socket.Connect("127.0.0.1", server.getLocalPort(), "", ""));
				try (Socket peer = server.accept()) {
					OutputStream out = peer.getOutputStream();
					byte[] first = event("1", "坐席消息").getBytes(encoding);
					// Only the first 40 bytes go out at first; the final list shows no callback
					// fired for the partial frame.
					out.write(first, 0, 40);
					out.flush();
					MainLooper.idle(300);
					out.write(first, 40, first.length - 40);
					out.flush();
					MainLooper.await(got, "1:");
					out.write(event("2", "second").getBytes(encoding));
					out.flush();
					MainLooper.await(got, "2:");

					// SendMessage gets a prefix before the XML, and the peer only checks that the
					// body arrives intact in the same encoding.
					assertTrue(socket.SendMessage("1000 off SetBusy <acpMessage ver=\"2.0.0\"><body>忙碌</body></acpMessage>"));
					InputStream in = peer.getInputStream();
					byte[] buffer = new byte[512];
					int len = in.read(buffer);
					assertTrue(new String(buffer, 0, len, encoding).contains("<body>忙碌</body>"));
				}
				MainLooper.await(got, "status:400");
				// Exactly three callbacks per round, in order: each message once, then status 400
				// when the peer closes.
				assertEquals("[1:坐席消息, 2:second, status:400]", got.toString());
			}
		}
	}
}
