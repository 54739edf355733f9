package com.bravezo.cinvccbar.acp;

/**
 * Base of the ACP transports. Received messages reach _mCallBack on the thread that connected.
 */
public abstract class AcpSocket {
	protected IAcpSocketEvent _mCallBack = null;

	public abstract boolean SendMessage(String data);

	public abstract boolean Connect(String ip, int port, String type, String xPath);

	public abstract void Close();

	public abstract boolean IsConnected();
}
