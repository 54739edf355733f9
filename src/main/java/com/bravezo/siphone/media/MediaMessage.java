/*
 * Fixed ids from 1000 to 1005 that tag engine messages. Each handler method in GaltaLioCtrl is
 * bound to one of them through its MessageHandler annotation.
 */
package com.bravezo.siphone.media;

/**
 * Message ids dispatched to MediaHandler methods.
 */
public class MediaMessage {
	public static final int onJoinRes = 1000;
	public static final int onWriteLog = 1001;
	public static final int onJoinSuccess = 1002;
	public static final int onLeaveChannel = 1003;
	public static final int onLoadAudioEngineSuccess = 1004;
	public static final int onError = 1005;

}
