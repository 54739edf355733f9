/*
 * Connects a socket.io client and turns its events into the base class's message flow. Connect
 * blocks the calling thread until the connect or connect-error event arrives, or the timeout
 * passes. Later acp and disconnect events arrive on socket.io's own threads and are posted to the
 * connecting thread's Handler before any state is read or changed. Reconnection is switched off,
 * so after a drop the device has to open a new connection.
 */
package com.bravezo.cinvccbar.acp;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * socket.io transport. The ACP XML text travels as "acp" messages both ways, as over TCP, and
 * reaches the callback on the thread that connected; a lost connection is status 400.
 */
public class AcpSocketIO extends AcpSocket {
	static String _tag = "AcpSocketIO";
	static final String EVENT_ACP = "acp";
	static final int CONNECT_TIMEOUT = 5000;

	private Socket _socket = null;
	private Handler _handler = null;
	private AcpParser _acpParse = new AcpParser();
	private boolean _bConnected = false;

	@Override
	public boolean Connect(String ip, int port, String type, String xPath) {
		_handler = new Handler();
		// Released by either the connect or the connect-error event, which lets Connect return as
		// soon as the outcome is known.
		final CountDownLatch latch = new CountDownLatch(1);
		try {
			IO.Options options = new IO.Options();
			// A dropped link is reported once as lost, and the client does not retry it.
			options.reconnection = false;
			options.forceNew = true;
			_socket = IO.socket(String.format("http://%s:%d", ip, port), options);
		} catch (Exception e) {
			AcpPublic.log(8, _tag, String.format("SocketError:%s", e.getMessage()));
			return false;
		}

		_socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				_bConnected = true;
				latch.countDown();
			}
		}).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				// A connect error ends the wait early. _bConnected stays false, so Connect returns
				// false.
				latch.countDown();
			}
		}).on(EVENT_ACP, new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						// The first event argument is the ACP message, converted to text.
						OnMessage(String.valueOf(args[0]));
					}
				});
			}
		}).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						OnDisconnect(args.length > 0 ? String.valueOf(args[0]) : "disconnect");
					}
				});
			}
		});
		_socket.connect();

		try {
			// If neither event arrives within 5000 ms, the wait ends and the socket is closed as
			// failed. An interrupt is swallowed and handled the same way.
			latch.await(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
		if (!_bConnected) {
			_socket.close();
			_socket = null;
		}
		return _bConnected;
	}

	@Override
	public boolean SendMessage(String data) {
		if (!_bConnected) {
			return false;
		}

		// Stamped with a time attribute before it is logged and emitted.
		data = AcpPublic.SetAcpMessageTime(data);
		AcpPublic.log(1, _tag, "SenAcp:" + data);
		_socket.emit(EVENT_ACP, data);
		return true;
	}

	@Override
	public void Close() {
		if (_socket != null) {
			// Cleared before close(), so a disconnect event caused by closing is ignored in
			// OnDisconnect.
			_bConnected = false;
			_socket.close();
			_socket = null;
		}
	}

	@Override
	public boolean IsConnected() {
		return _bConnected;
	}

	private void OnMessage(String strMessage) {
		if (!_bConnected || _mCallBack == null) {
			return;
		}

		strMessage = AcpPublic.SetAcpMessageTime(strMessage);
		AcpPublic.log(1, _tag, "RecAcp:" + strMessage);
		ACPEvent_t msg = new ACPEvent_t();
		if (_acpParse.ParseMsg(msg, strMessage)) {
			OnAcpMessage(msg);
		}
	}

	private void OnDisconnect(String strReason) {
		// Reports a loss only once. After that, or after Close, further disconnect events are
		// dropped.
		if (!_bConnected || _mCallBack == null) {
			return;
		}

		_bConnected = false;
		OnConnectionLost(strReason);
	}
}
