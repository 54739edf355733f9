/*
 * Passes engine callbacks on to registered listeners by reflection. Each callback becomes an
 * integer message id plus a string payload. dispatch then scans every public method of every
 * listener for a MessageHandler annotation with that id and invokes the matches. The list is
 * copy-on-write, so a listener added or removed during a dispatch does not change the loop already
 * running.
 */
package com.bravezo.siphone.media;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

import io.galtalio.voiceengine.IAudioEventHandler;

/**
 * Turns the engine callbacks into MediaMessage ids with string payloads and hands each one to
 * every added MediaHandler.
 */
public class MediaHandlerMgr implements IAudioEventHandler {

	private CopyOnWriteArrayList<MediaHandler> mHandlers = new CopyOnWriteArrayList<MediaHandler>();

	public void add(MediaHandler handler) {
		// Adding the same listener twice is ignored, so it is not called twice for one message.
		if (!mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	public void remove(MediaHandler handler) {
		mHandlers.remove(handler);
	}

	private void dispatch(int message, String param) {
		for (MediaHandler handler : mHandlers) {
			// getMethods also returns inherited public methods. The scan is repeated for every
			// message.
			for (Method method : handler.getClass().getMethods()) {
				MessageHandler annotation = method.getAnnotation(MessageHandler.class);
				if (annotation == null || annotation.message() != message) {
					continue;
				}
				try {
					method.setAccessible(true);
					// A method with no parameters is called without the payload. Any other
					// signature gets the string, and a signature that does not fit only prints the
					// exception.
					if (method.getParameterTypes().length == 0) {
						method.invoke(handler);
					} else {
						method.invoke(handler, param);
					}
				} catch (Exception e) {
					// A failing handler does not stop the others from being called.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onLogEvent(int level, String log) {
		dispatch(MediaMessage.onWriteLog, log);
	}

	@Override
	public void onJoinSuccess(int channel, int uid, int time) {
		// The payload joins the values with bars. For example, channel 3, uid 42 and time 120 give
		// "3|42|120".
		dispatch(MediaMessage.onJoinSuccess, String.format("%d|%d|%d", channel, uid, time));
	}

	@Override
	public void onError(int code) {
		dispatch(MediaMessage.onError, String.format("%d", code));
	}

	@Override
	public void onLoadAudioEngineSuccess() {
		dispatch(MediaMessage.onLoadAudioEngineSuccess, "");
	}

	@Override
	public void onAudioQuality(int channel, int quality, short delay, short lost, short rxQuality, short txQuality) {
	}

	/**
	 * The payload is "duration|totalBytes" of the session, as SipCoreCenter's listener reads it.
	 */
	@Override
	public void onLeaveChannel(SessionStats stats) {
		// For example, a duration of 65 and 2048 bytes give "65|2048".
		dispatch(MediaMessage.onLeaveChannel, String.format("%d|%d", stats.totalDuration, stats.totalBytes));
	}

	@Override
	public void onUpdateSessionStats(SessionStats stats) {
	}

	@Override
	public void onRecapStat(byte[] recapdata) {
	}

	@Override
	public void onSpeakersReport(SpeakerInfo[] infos, int tv) {
	}

	@Override
	public void onUserOffline(int uid) {
	}

	@Override
	public void onNetworkQuality(int level) {
	}

	@Override
	public void onPeerConnected(int channel) {
	}
}
