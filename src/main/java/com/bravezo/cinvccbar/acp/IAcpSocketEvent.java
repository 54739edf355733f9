package com.bravezo.cinvccbar.acp;

/**
 * Transport callback: every received message, and status 400 when the connection is lost.
 */
public interface IAcpSocketEvent extends AcpCallBack.IAcpMessage {
}
