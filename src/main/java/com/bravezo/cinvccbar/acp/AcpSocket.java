/*
 * Common base for the transports. Subclasses implement connect, send and close, then pass each
 * parsed message to OnAcpMessage and a lost connection to OnConnectionLost. Both fill socketStatus
 * and forward to _mCallBack without a null check, so _mCallBack must be set before anything can
 * arrive.
 */
package com.bravezo.cinvccbar.acp;

/**
 * Base of the ACP transports. Received messages reach _mCallBack on the thread that connected.
 */
public abstract class AcpSocket {
	/**
	 * Set by the owning device before Connect.
	 */
	protected IAcpSocketEvent _mCallBack = null;

	public abstract boolean SendMessage(String data);

	public abstract boolean Connect(String ip, int port, String type, String xPath);

	public abstract void Close();

	public abstract boolean IsConnected();

	/** The answer to the server's heartBeat, in the ACP XML that TCP and socket.io carry. */
	protected void SendHeartBeat(){
	  // The session and serial ids are written as empty strings.
	  String str = String.format("1000 off heartBeat <acpMessage ver=\"2.0.0\"><header><sessionID>%s</sessionID><serialID>%s</serialID></header><body type=\"response\" name=\"heartBeat\"/></acpMessage>","","");
	  // Going through SendMessage stamps and logs the reply like any outgoing message. If not
	  // connected, nothing is sent.
	  SendMessage(str);
	}

	/** A parsed message: a heartBeat is answered, as over TCP, and not passed on. */
	protected void OnAcpMessage(ACPEvent_t msg) {
		if (msg.body.eventType == AcpEnumVector.EventType.ACP_HEART_BEAT) {
			SendHeartBeat();
			return;
		}
		// Marked as connected here, so the receiver can tell a normal message from the disconnect
		// notice.
		msg.socketStatus = AcpEnumVector.SocketStatus.SOCKET_Connected;
		_mCallBack.onRecieve(msg);
	}

	/** The connection is lost: status 400 with the reason. */
	protected void OnConnectionLost(String strReason) {
		// Only socketStatus and socketDes are set, so a receiver handling a disconnect should read
		// nothing else from this message.
		ACPEvent_t msg = new ACPEvent_t();
		msg.socketStatus = AcpEnumVector.SocketStatus.SOCKET_Disconnect;
		msg.socketDes = strReason;
		_mCallBack.onRecieve(msg);
	}
}
