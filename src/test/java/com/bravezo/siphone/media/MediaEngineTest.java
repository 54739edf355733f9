/*
 * Exercises GaltaLioCtrl, AgoraAudio, Connectivity's network type and MediaCtrl, each built
 * directly in a Robolectric application without the SIP core. Engine callbacks are recorded as
 * strings in events and awaited through MainLooper. Audio routing, broadcast receivers and the
 * active network are set and read through Robolectric shadows. Work the engines post to the main
 * looper is run by idling it before each assertion.
 */
package com.bravezo.siphone.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.LinearLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.webrtc.media.MediaCtrl;

import com.bravezo.MainLooper;

import io.galtalio.voiceengine.AgoraAudio;
import io.galtalio.voiceengine.Connectivity;

/** The voice engine (GaltaLioCtrl over AgoraAudio) and MediaCtrl over their stand-in engines. */
@RunWith(RobolectricTestRunner.class)
public class MediaEngineTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = new CopyOnWriteArrayList<String>();

	private void await(String event) {
		MainLooper.await(events, event);
	}

	@Test
	public void galtaLioLoadsJoinsAndLeaves() {
		GaltaLioCtrl ctrl = new GaltaLioCtrl();
		ctrl.setActivity(app);
		ctrl.SetCtrlEventEntrance(new GaltaLioCtrl.IAgoraEvent() {
			public void OnLoadEngineSuccess() { events.add("load"); }
			public void OnJoinSuccess(int channelId, int uid, int elapsed) { events.add("join:" + channelId + ":" + uid); }
			public void onLeaveChannel(int tx, int rx) { events.add("leave"); }
			public void OnError(int wparam) { events.add("error:" + wparam); }
			public void OnLogEvent(String log) { }
			public void OnAudioQuality(int uid, int quality, short delay, short lost, short rxQuality, short txQuality) { }
			public void onNetworkQuality(int quality) { }
		});
		// A join before the engine is created records nothing, as the event count checked below
		// shows.
		ctrl.joinChannel("galtalio", "587", "", 8001);
		ctrl.createAudioSDKInstance(true);
		await("load");
		assertTrue(ctrl.requestAudioFocus());
		ctrl.mute(true);
		ctrl.joinChannel("galtalio", "587", "", 8001);
		await("join:587:8001");
		ctrl.leaveChannel();
		await("leave");
		ctrl.releaseAudioSDKInstance();
		ctrl.joinChannel("galtalio", "588", "", 8001);
		ctrl.leaveChannel();
		MainLooper.idle(300);
		// Only load, join:587:8001 and leave were recorded; neither the early join nor the join
		// and leave on 588 after releaseAudioSDKInstance produced an event.
		assertEquals(3, events.size());
		// A released engine can be created again and joins as before.
		ctrl.createAudioSDKInstance(true);
		ctrl.joinChannel("galtalio", "589", "", 8001);
		await("join:589:8001");
		ctrl.leaveChannel();
	}

	@Test
	public void aPluggedHeadsetTakesTheAudioRoute() {
		// AgoraAudio reports that it has loaded through the annotated methods of the
		// MediaHandlerMgr it is given, here onLoadAudioEngineSuccess.
		MediaHandlerMgr handlers = new MediaHandlerMgr();
		handlers.add(new MediaHandler() {
			@MessageHandler(message = MediaMessage.onLoadAudioEngineSuccess)
			public void onLoad(String param) {
				events.add("load");
			}
		});
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		AgoraAudio engine = new AgoraAudio(app, handlers);
		await("load");
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		engine.joinChannel("galtalio", "7", "", 1);
		engine.setSpeaker(true);
		assertTrue(audio.isSpeakerphoneOn());

		// A plugged headset (state 1) takes the route from the speaker; unplugging (state 0) gives
		// the speaker back as it was set.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(audio.isSpeakerphoneOn());

		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(audio.isSpeakerphoneOn());
		engine.leaveChannel();

		engine.startEchoTest("galtalio");
		// The echo test listens for headset plugs with one receiver, and stopEchoTest unregisters
		// it, so the count goes from 1 to 0.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).size());
		engine.stopEchoTest();
		assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).size());
	}

	@Test
	public void networkTypeCountsWifiAsTwo() {
		// No network info counts as 0; connected wifi gives 2 and connected mobile 1, while a
		// disconnected network gives 0 whatever its type.
		assertEquals(0, Connectivity.getNetworkType((NetworkInfo) null));
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, Connectivity.getNetworkType(app));
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, Connectivity.getNetworkType(app));
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(0, Connectivity.getNetworkType(app));
	}

	@Test
	public void mediaCtrlMapsPayloadTypesAndKeepsSettings() {
		MediaCtrl media = new MediaCtrl();
		media.Create(app);
		// After Create, gain control, noise suppression, echo control and NACK are on and the
		// speaker is off.
		assertTrue(media.getAgcEnabled());
		assertTrue(media.getNsEnabled());
		assertTrue(media.getEcEnabled());
		assertTrue(media.nackEnabled());
		assertFalse(media.getSpeakerEnabled());

		// Payload types map to engine codec indexes: Opus and the Agora type both give 3, A-law
		// gives 1, and a non-video type given as the video codec returns -1.
		media.setAudioCodec(MediaCtrl.RTP_PayloadType_Opus, 120);
		assertEquals(3, media.audioCodecIndex());
		media.setAudioCodec(MediaCtrl.RTP_PayloadType_Agora, 121);
		assertEquals(3, media.audioCodecIndex());
		media.setAudioCodec(MediaCtrl.RTP_PayloadType_Alaw, 8);
		assertEquals(1, media.audioCodecIndex());
		assertEquals(0, media.setVideoCodec(MediaCtrl.RTP_PayloadType_VP8, 100));
		assertEquals(-1, media.setVideoCodec(MediaCtrl.RTP_PayloadType_Ulaw, 0));

		media.setAudioLocalPort(20002);
		media.setAudioLocalPort(0);
		media.setAudioRemotePort(40000);
		media.setAudioRemotePort(-1);
		media.setRemoteIp("127.0.0.1");
		media.setRemoteIp("");
		assertEquals(20002, media.getAudioLocalPort());
		assertEquals(40000, media.getAudioRemotePort());
		assertEquals("127.0.0.1", media.getRemoteIp());

		media.setDtmfBandType(true);
		assertTrue(media.getDtmfBandType());
		// DTMF is sent only between startVoe and stopVoe, giving -1, then 0, then -1.
		assertEquals(-1, media.sendDtmf(1));
		media.createSession();
		media.startVoe();
		assertEquals(0, media.sendDtmf(1));
		media.stopVoe();
		assertEquals(-1, media.sendDtmf(1));

		media.Create(app);
		assertTrue(media.getAgcEnabled());
		media.Destory();
	}

	@Test
	public void videoAttachesAndDetachesTheViews() {
		MediaCtrl media = new MediaCtrl();
		media.CreateVie(app);
		LinearLayout remote = new LinearLayout(app);
		LinearLayout local = new LinearLayout(app);
		media.setVideoView(remote, local);
		media.createVideoSession();
		// Start is posted to the main looper: two calls still leave video off until the looper
		// runs, and afterwards each container holds one view.
		media.startVie();
		media.startVie();
		assertFalse(media.IsVieStart());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(media.IsVieStart());
		assertEquals(1, remote.getChildCount());
		assertEquals(1, local.getChildCount());

		// Switching camera replaces the local view rather than adding one.
		media.changeCamera();
		assertFalse(media.isFrontCamera());
		assertEquals(1, local.getChildCount());

		// Stopping is posted too, and it takes both views out of their containers.
		media.stopVie();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(media.IsVieStart());
		assertEquals(0, remote.getChildCount());
		assertEquals(0, local.getChildCount());

		media.createVideoSession();
		media.startVie();
		shadowOf(Looper.getMainLooper()).idle();
		media.stopVie();
		media.Destory();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
