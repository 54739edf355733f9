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
		if (!mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	public void remove(MediaHandler handler) {
		mHandlers.remove(handler);
	}

	private void notify(int message, String param) {
		for (MediaHandler handler : mHandlers) {
			for (Method method : handler.getClass().getMethods()) {
				MessageHandler annotation = method.getAnnotation(MessageHandler.class);
				if (annotation == null || annotation.message() != message) {
					continue;
				}
				try {
					method.setAccessible(true);
					if (method.getParameterTypes().length == 0) {
						method.invoke(handler);
					} else {
						method.invoke(handler, param);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onLogEvent(int level, String log) {
		notify(MediaMessage.onWriteLog, log);
	}

	@Override
	public void onJoinSuccess(int channel, int uid, int time) {
		notify(MediaMessage.onJoinSuccess, String.format("%d|%d|%d", channel, uid, time));
	}

	@Override
	public void onError(int code) {
		notify(MediaMessage.onError, String.format("%d", code));
	}

	@Override
	public void onLoadAudioEngineSuccess() {
		notify(MediaMessage.onLoadAudioEngineSuccess, "");
	}

	@Override
	public void onAudioQuality(int channel, int quality, short delay, short lost, short rxQuality, short txQuality) {
	}

	/**
	 * The payload is "tx|rx": the bytes and the kbit rate of the session.
	 */
	@Override
	public void onLeaveChannel(SessionStats stats) {
		notify(MediaMessage.onLeaveChannel, String.format("%d|%d", stats.totalBytes, stats.KBitRate));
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
