/*
 * Carries ACP messages over HTTP instead of one long-lived socket. Connect only checks that the
 * port accepts a TCP connection. Every send and every poll is then queued on one background
 * thread, so HTTP requests go out one at a time in the order given. Each response body is passed
 * back to the connecting thread's Handler, split into lines, parsed and delivered through
 * OnAcpMessage. Polling starts only once the Initial reply has supplied a session id.
 */
package com.bravezo.cinvccbar.acp;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP JSON transport. Each request is one POST of {"acpMessage":{...}} to /acp; the server's
 * replies and queued events come back in the response bodies, one message a line. While connected
 * an AcpTimer polls GET /acp?sessionID= for events. Messages reach the callback on the thread that
 * connected.
 */
public class AcpHttpJsonSocket extends AcpSocket {
	static String _tag = "AcpHttpJson";
	static final int TIMER_POLL = 1;
	/**
	 * Polls at most every 300 ms. While a GET is still open _bPolling skips the tick, so slow
	 * responses never pile up polls.
	 */
	static final int POLL_INTERVAL = 300;
	static final int CONNECT_TIMEOUT = 3000;

	private String _strUrl = "";
	/**
	 * Copied from the Initial reply in OnResponse. While it is empty Poll does nothing, and
	 * heartbeat replies carry an empty id.
	 */
	private String _sessionID = "";
	private boolean _bConnected = false;
	private boolean _bPolling = false;
	private Handler _handler = null;
	private HttpJsonParse _parse = new HttpJsonParse();
	private AcpTimer _timer = new AcpTimer();
	private ExecutorService _sender = Executors.newSingleThreadExecutor();

	@Override
	public boolean Connect(String ip, int port, String type, String xPath) {
		try {
			// Only checks that the port accepts TCP. The socket is closed at once and no HTTP
			// request is made here.
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			socket.close();
		} catch (Exception e) {
			AcpPublic.log(8, _tag, String.format("SocketError:%s", e.getMessage()));
			return false;
		}

		_strUrl = String.format("http://%s:%d/acp", ip, port);
		// Created on the connecting thread, which must have a Looper. All results are posted back
		// to that thread.
		_handler = new Handler();
		_bConnected = true;
		_timer.setTimer(TIMER_POLL, POLL_INTERVAL, new AcpCallBack.ITimer() {
			@Override
			public void onTimer(int curEvent) {
				Poll();
			}
		});
		return true;
	}

	@Override
	public boolean SendMessage(String data) {
		if (!_bConnected) {
			return false;
		}

		AcpPublic.log(1, _tag, "SenAcp:" + data);
		// Returns true as soon as the request is queued. An HTTP failure appears later as a lost
		// connection, not as a false return.
		Post(_strUrl, data);
		return true;
	}

	@Override
	public void Close() {
		_bConnected = false;
		// Posts already queued still run, but OnResponse drops their results once _bConnected is
		// false.
		_timer.killTimer(TIMER_POLL);
	}

	@Override
	public boolean IsConnected() {
		return _bConnected;
	}

	/** The JSON answer to the server's heartBeat; the session id tells the server whose it is. */
	@Override
	protected void SendHeartBeat() {
		SendMessage(String.format("{\"acpMessage\":{\"response\":\"heartBeat\",\"sessionID\":\"%s\",\"serialID\":\"\"}}", _sessionID));
	}

	private void Poll() {
		if (!_bConnected || _bPolling || _sessionID.equals("")) {
			return;
		}

		_bPolling = true;
		Post(_strUrl + "?sessionID=" + _sessionID, null);
	}

	/**
	 * A null data is the GET poll. An HTTP error or a session the server does not know counts as
	 * a lost connection.
	 */
	private void Post(final String strUrl, final String data) {
		_sender.execute(new Runnable() {
			@Override
			public void run() {
				final StringBuilder sb = new StringBuilder();
				String strError = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
					conn.setConnectTimeout(CONNECT_TIMEOUT);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					// Without data the connection remains a GET, which is HttpURLConnection's
					// default.
					if (data != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						OutputStream out = conn.getOutputStream();
						out.write(data.getBytes("UTF-8"));
						out.close();
					}
					// Any status other than 200 counts as an error, and the body is not read.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						strError = String.format("http %d", conn.getResponseCode());
					} else {
						BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
						String strLine;
						while ((strLine = in.readLine()) != null) {
							sb.append(strLine).append('\n');
						}
						in.close();
					}
					conn.disconnect();
				} catch (Exception e) {
					strError = e.getMessage();
				}

				final String strReason = strError;
				_handler.post(new Runnable() {
					@Override
					public void run() {
						if (data == null) {
							// Cleared on the Handler thread, the same thread on which Poll tests
							// it, so the next timer tick can poll again.
							_bPolling = false;
						}
						OnResponse(sb.toString(), strReason);
					}
				});
			}
		});
	}

	private void OnResponse(String strBody, String strError) {
		if (!_bConnected || _mCallBack == null) {
			return;
		}

		if (strError != null) {
			AcpPublic.log(8, _tag, String.format("SocketError:%s", strError));
			Close();
			OnConnectionLost(strError);
			return;
		}

		// One message per line, with blank lines skipped. The loop stops once a message has led to
		// the connection closing.
		String[] arr = strBody.split("\n");
		for (int i = 0; i < arr.length && _bConnected; i++) {
			if (arr[i].trim().equals("")) {
				continue;
			}
			AcpPublic.log(1, _tag, "RecAcp:" + arr[i]);
			ACPEvent_t msg = new ACPEvent_t();
			if (_parse.ParseMsg(msg, arr[i])) {
				if (msg.body.eventType == AcpEnumVector.EventType.ACP_Initial_CONF && msg.body.eventClass == AcpEnumVector.EventClass.EC_RESPONSE) {
					// The session id is taken here, so polling can begin on the next timer tick.
					_sessionID = msg.head.sessionID;
				}
				OnAcpMessage(msg);
			}
		}
	}
}
