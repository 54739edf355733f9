package com.bravezo.siphone.core;

/**
 * Callback set handed to newCinSipCore. coreSessionID is the session string the core assigned.
 * OnClientStatusChangeEvent and OnDebugEvent carry no session. Status, type, reason and level
 * values are the core's own codes, not mapped in Java.
 */
public interface SipCoreListener {

	/**
	 * session in coming event
	 * 
	 * @param coreSessionID
	 *            sipcore assigned session
	 * @param calledNumber
	 *            call number
	 */
	void OnSessionRingEvent(String coreSessionID, String calledNumber);

	/**
	 * session originate event
	 *
	 * @param coreSessionID
	 *            sipcore assigned session
	 * @param status
	 *            status
	 */
	void OnSessionOrigateEvent(String coreSessionID, String status);

	/**
	 * session established event
	 * 
	 * @param coreSessionID
	 *            sipcore assigned session
	 * @param calledNumber
	 *            call number
	 */
	void OnSessionConnectedEvent(String coreSessionID, String calledNumber);

	/**
	 *  session end event
	 * 
	 * @param coreSessionID
	 *            sipcore assigned session
	 * @param reason
	 *            reason id
	 * @param reasonDesc
	 *            end call reason description
	 */
	void OnSessionEndEvent(String coreSessionID, int reason, String reasonDesc);

	/**
	 * client status change
	 * 
	 * @param status
	 *            client status
	 */
	void OnClientStatusChangeEvent( int status);

	/**
	 * error event
	 * 
	 * @param coreSessionID
	 *            sipcore assigned session
	 * @param errcode
	 *            error code
	 * @param errmsg
	 *            error description
	 */
	void OnErrorEvent(String coreSessionID, int errcode, String errmsg);

	/**
	 * sip message event
	 * 
	 * @param coreSessionID
	 *            sip assigned session id
	 * @param type
	 *            message type
	 * @param message
	 *            message content
	 */
	void OnMessageEvent(String coreSessionID, int type, String message);

	/**
	 * debug out
	 * 
	 * @param nLevel
	 *            debug level
	 * @param chInfo
	 *            debug content
	 */
	void OnDebugEvent(int nLevel, String chInfo);

	/**
	 * Agora voice verification rst event
	 * 
	 * @param coreSessionID
	 *            sipcore assigned session
	 * @param rstinfo
	 *            verification result
	 */
	void OnGaltaLioReportEvent(String coreSessionID, String rstinfo);

	/**
	 * play voice rst event
	 * 
	 * @param coreSessionID
	 *            sipcore assigned session
	 * @param rstinfo
	 *            play result
	 */
	void OnVoicePlayReportEvent(String coreSessionID, String rstinfo);

	/**
	 * RTP report event
	 * 
	 * @param coreSessionID
	 *            sipcore assigned session
	 * @param rstinfo
	 *            rtp proc result
	 */
	void OnCommonRtpReportEvent(String coreSessionID, String rstinfo);
}
