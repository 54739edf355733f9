/*
 * Drives the shared SipPhoneCtrl against a CtiServer started locally for each test, whose SIP side
 * registers, refuses, calls in, re-invites and hangs up on number 8001. setUp starts the server
 * and gives the phone a fixed configuration. The listener turns each phone callback into a string
 * in events, and each test acts, then blocks in await until a string with the wanted prefix shows
 * up. Media state is read by reflection from the MediaCtrl inside SipCoreCenter and from the
 * engine inside that. tearDown must hang up and unregister before UnInitial and before the server
 * stops, because the phone object outlives the test.
 */
package com.bravezo.siphone.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.media.MediaCtrl;

import com.bravezo.cinvccbar.CINSipUtils;
import com.bravezo.siphone.media.GaltaLioCtrl;
import com.bravezo.siphone.media.MediaHandler;
import com.bravezo.siphone.media.MediaHandlerMgr;
import com.bravezo.siphone.media.MediaMessage;
import com.bravezo.siphone.media.MessageHandler;

import com.bravezo.MainLooper;

import stub.cti.CtiServer;

/** The SIP phone over the native SIP core stand-in and the stand-in's registrar. */
@RunWith(RobolectricTestRunner.class)
public class SipPhoneTest {
	private CtiServer server;
	private SipPhoneCtrl phone;
	/**
	 * Callbacks append here while await scans the list; a copy-on-write list lets the scan go on
	 * without a ConcurrentModificationException.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// A new server for each test, stopped in tearDown, so registrations, refused numbers and
		// calls don't carry over from one test to the next.
		server = new CtiServer().start(14800);
		// Instance hands back one shared phone, so every setting below is set again before each
		// test rather than left over from the last one.
		phone = SipPhoneCtrl.Instance();
		// Each callback is recorded as Reg:<state>, Call:<state>:<number> or Msg:<type>:<text>;
		// tests match these by prefix, so the enum names are part of what is checked.
		phone.RegisterEvent(new SipPhoneCtrl.IEvent() {
			public void onRegistrationStateChanged(SipCoreEvent.RegistrationState state, String message) {
				events.add("Reg:" + state);
			}

			public void onCallStateChanged(SipCoreCall call, SipCoreEvent.CallState state, String message) {
				events.add("Call:" + state + ":" + call.sNum);
			}

			public void onMessage(int type, String text) {
				events.add("Msg:" + type + ":" + text);
			}
		});
		// Here registration comes from calling Register; registrationThroughTheService turns this
		// on and leaves registering to SipCoreService.
		phone.SetSipService(false);
		phone.SetServer("127.0.0.1");
		phone.SetServerPort(CtiServer.SIP_PORT);
		phone.SetNumber("8001");
		phone.SetAuthName("8001");
		phone.SetPassWord("00000000");
		phone.SetDomain("127.0.0.1");
		// Audio codec 0 over plain RTP with no video is the baseline; the video and Agora tests
		// change these before registered calls Initial.
		phone.SetDefaultCodec(0);
		phone.SetMeidaType(SipCoreConfig.MediaType.RTP);
		phone.SetSurpportVedio(false);
	}

	@After
	public void tearDown() {
		phone.Disconnect();
		phone.UnRegister();
		// Gives the hang-up and unregistration 300 ms of idling to be handled before the core is
		// torn down and the server stops.
		idle(300);
		phone.UnInitial();
		server.stop();
	}

	private static void idle(long ms) {
		MainLooper.idle(ms);
	}

	/**
	 * Blocks until an event starting with prefix is recorded and returns that whole event, so a
	 * test can also check the number after the state.
	 */
	private String await(String prefix) {
		return MainLooper.await(events, prefix);
	}

	private void registered() {
		assertTrue(phone.Initial(app));
		assertTrue(phone.Register());
		await("Reg:RegistrationOk");
		// Cleared so registration events can't satisfy a later await.
		events.clear();
	}

	/**
	 * Read afresh on each call, because videoCall drops this field and the next Initial puts a new
	 * MediaCtrl there.
	 */
	private static MediaCtrl media() throws Exception {
		Field field = SipCoreCenter.class.getDeclaredField("_mediaCtrl");
		field.setAccessible(true);
		return (MediaCtrl) field.get(SipCoreCenter.instance());
	}

	@Test
	public void settingsAreKeptAndRegistrationComesAndGoes() {
		registered();
		assertEquals("8001", phone.GetNumber());
		assertEquals(CtiServer.SIP_PORT, phone.GetServerPort());
		assertTrue(server.sip.isRegistered("8001"));
		SipCoreConfig saved = new SipCoreConfig();
		saved.GetConfig(app);
		assertEquals("8001", saved.getNumber());
		assertEquals("127.0.0.1", saved.getServer());

		assertTrue(phone.UnRegister());
		await("Reg:RegistrationCleared");
		assertFalse(server.sip.isRegistered("8001"));
	}

	@Test
	public void refusedRegistrationFails() {
		// A refused number gets 403 from the registrar, and the host sip.invalid, under a
		// top-level domain that never resolves, ends in 503; both arrive as RegistrationFailed,
		// with the code in regCode.
		server.sip.refused.add("8001");
		phone.Initial(app);
		phone.Register();
		await("Reg:RegistrationFailed");
		assertEquals(403, phone.GetSipCall().regCode);

		events.clear();
		phone.SetServer("sip.invalid");
		phone.Register();
		await("Reg:RegistrationFailed");
		assertEquals(503, phone.GetSipCall().regCode);
	}

	@Test
	public void registrationThroughTheService() {
		phone.SetSipService(true);
		assertTrue(phone.Initial(app));
		// Only creating the service, after Initial with SetSipService(true), is expected to bring
		// about registration; Register is never called here.
		Robolectric.buildService(SipCoreService.class).create();
		await("Reg:RegistrationOk");
	}

	@Test
	public void outgoingCallConnectsWithMediaAndEnds() throws Exception {
		registered();
		// With no call up, DTMF and speaker mode are refused.
		assertFalse(phone.SendDtmf(1));
		assertFalse(phone.SetSpeakMode());
		assertTrue(phone.DoCall("13800000000@127.0.0.1", ""));
		await("Call:OutgoingInit:13800000000@127.0.0.1");
		await("Call:OutgoingRinging");
		await("Call:Connected");
		assertEquals("127.0.0.1", media().getRemoteIp());
		assertEquals(40000, media().getAudioRemotePort());
		// 0 while the voice session runs; after CallEnd the same call gives -1.
		assertEquals(0, media().sendDtmf(5));
		assertTrue(phone.SendDtmf(5));
		// With (true, false) the engine is expected to stop receiving audio, as getRecvAudio
		// shows.
		assertTrue(phone.SetAudioPlay(true, false));
		assertFalse(media().getRecvAudio());
		assertTrue(phone.SetVedioPlay(false, true));
		assertTrue(phone.SetSpeakMode());
		assertTrue(media().getSpeakerEnabled());

		assertTrue(phone.Disconnect());
		await("Call:CallEnd");
		assertEquals(-1, media().sendDtmf(5));
	}

	/**
	 * Reads a private field, by name, of the engine object held in MediaCtrl's _mediaEngine, such
	 * as vieSession, videoPayload or iFrames.
	 */
	private static Object engine(String name) throws Exception {
		Field engine = MediaCtrl.class.getDeclaredField("_mediaEngine");
		engine.setAccessible(true);
		Object mediaEngine = engine.get(media());
		Field field = mediaEngine.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(mediaEngine);
	}

	/** A video call to the far end, connected with the video engine running. */
	private void videoCall() throws Exception {
		// the media engine is made, with or without video, at the first Initial of the process
		Field field = SipCoreCenter.class.getDeclaredField("_mediaCtrl");
		field.setAccessible(true);
		field.set(SipCoreCenter.instance(), null);
		// Video support and the VP8 codec must be set before registered, whose Initial builds the
		// new MediaCtrl with video.
		phone.SetSurpportVedio(true);
		phone.SetDefaultVCodec(MediaCtrl.RTP_PayloadType_VP8);
		registered();
		phone.SetVedioView(new LinearLayout(app), new LinearLayout(app));
		phone.DoCall("13800000000@127.0.0.1", "");
		await("Call:Connected");
		// Video starts later than Connected, so this polls until the engine reports it running.
		assertTrue(MainLooper.until(() -> media().IsVieStart()));
	}

	@Test
	public void videoCallRunsTheVideoEngine() throws Exception {
		videoCall();
		assertEquals(true, engine("vieSession"));
		assertEquals(MediaCtrl.RTP_PayloadType_VP8, engine("videoPayload"));
		// 40010 is the video port from the test server; the local video port only has to have been
		// assigned.
		assertEquals(40010, media().getVideoRemotePort());
		assertTrue(media().getVideoLocalPort() > 0);
		phone.Disconnect();
		await("Call:CallEnd");
		// Stopping video runs on the looper, so it is let run before IsVieStart is checked.
		idle(100);
		assertFalse(media().IsVieStart());
	}

	@Test
	public void farEndChangesTheMediaAndAsksForAKeyFrame() throws Exception {
		videoCall();
		// The far end re-invites with new audio and video ports; MediaCtrl must take 40004 and
		// 40014 and end up with video running again.
		server.sip.reInvite("8001", 40004, 40014, "100");
		MainLooper.until(() -> media().getVideoRemotePort() == 40014 && media().IsVieStart());
		assertEquals(40004, media().getAudioRemotePort());
		assertEquals(40014, media().getVideoRemotePort());
		assertTrue(media().IsVieStart());

		// A picture update from the far end should make the engine send exactly one key frame,
		// which it counts in iFrames.
		server.sip.pictureUpdate("8001");
		MainLooper.until(() -> (Integer) engine("iFrames") > 0);
		assertEquals(1, engine("iFrames"));

		// A video port of 0 in the re-invite turns video off, so the video session is expected to
		// close.
		server.sip.reInvite("8001", 40006, 0, null);
		MainLooper.until(() -> !(Boolean) engine("vieSession"));
		assertEquals(false, engine("vieSession"));
	}

	@Test
	public void incomingCallIsAnsweredAndEndedByTheFarSide() {
		registered();
		assertTrue(server.sip.invite("8001", "13900000000", "in-1"));
		assertEquals("Call:IncomingReceived:13900000000", await("Call:IncomingReceived"));
		assertTrue(phone.Answer());
		await("Call:Connected");
		server.sip.bye("8001", "in-1");
		await("Call:CallEnd");
	}

	@Test
	public void ringAndRingbackSoundsArePlayed() {
		registered();
		phone.DoCall("13800000000@127.0.0.1", "");
		await("Call:Connected");
		phone.Disconnect();
		await("Call:CallEnd");
		server.sip.invite("8001", "13900000000", "in-2");
		await("Call:IncomingReceived");
		// Runs what is queued on the main looper, so sounds started there have reached the
		// SoundPool before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		SoundPool pool = SoundPoolOf(SipCoreUtils.getInstance());
		// the ringback (2), the end tone (3) and the ring (1) were started
		assertTrue(shadowOf(pool).wasResourcePlayed(com.bravezo.cinvccbar.R.raw.ringback));
		assertTrue(shadowOf(pool).wasResourcePlayed(com.bravezo.cinvccbar.R.raw.end));
		assertTrue(shadowOf(pool).wasResourcePlayed(com.bravezo.cinvccbar.R.raw.oldphone_mono));
	}

	/**
	 * Reaches the SoundPool through SipCoreUtils._soundPlay and then its _soundPool; any
	 * reflection failure becomes an AssertionError, so the test fails with the cause.
	 */
	private static SoundPool SoundPoolOf(SipCoreUtils utils) {
		try {
			Field play = SipCoreUtils.class.getDeclaredField("_soundPlay");
			play.setAccessible(true);
			Object soundPlay = play.get(utils);
			Field pool = soundPlay.getClass().getDeclaredField("_soundPool");
			pool.setAccessible(true);
			return (SoundPool) pool.get(soundPlay);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void agoraCodecJoinsAndLeavesTheVoiceChannel() throws Exception {
		// The Agora path needs both the GaltaLio media type and the Agora payload type in place
		// before Initial.
		phone.SetMeidaType(SipCoreConfig.MediaType.GaltaLio);
		phone.SetDefaultCodec(MediaCtrl.RTP_PayloadType_Agora);
		Field manager = GaltaLioCtrl.class.getDeclaredField("mHandlerMgr");
		manager.setAccessible(true);
		((MediaHandlerMgr) manager.get(GaltaLioCtrl.getInstance())).add(new MediaHandler() {
			@MessageHandler(message = MediaMessage.onJoinSuccess)
			public void onJoinSuccess(String param) {
				events.add("Agora:join:" + param);
			}

			@MessageHandler(message = MediaMessage.onLeaveChannel)
			public void onLeaveChannel(String param) {
				events.add("Agora:leave");
			}
		});
		registered();
		phone.DoCall("13800000000@127.0.0.1", "");
		await("Call:Connected");
		String join = await("Agora:join:");
		// The join parameter must be digits, the phone's number 8001 and 0, joined by |.
		assertTrue(join, join.matches("Agora:join:\\d+\\|8001\\|0"));
		phone.Disconnect();
		await("Agora:leave");
	}

	@Test
	public void sipUtilsReportsEachStep() {
		CINSipUtils utils = new CINSipUtils();
		utils.SetEventEntrance(new CINSipUtils.IEvent() {
			public void OnSipPhoneRegister() { events.add("U:register"); }
			public void OnSipPhoneUnRegiser() { events.add("U:unregister"); }
			public void OnCallOrigate(String number) { events.add("U:origate:" + number); }
			public void OnCallRing(String number) { events.add("U:ring:" + number); }
			public void OnCallConnected() { events.add("U:connected"); }
			public void OnCallEnd() { events.add("U:end"); }
			public void OnError(int code, String message) { events.add("U:error"); }
		});
		assertTrue(utils.SipRegister(app, "127.0.0.1", CtiServer.SIP_PORT, "8001", "00000000"));
		await("U:register");
		assertTrue(utils.DoCall("13800000000"));
		await("U:origate:13800000000@127.0.0.1");
		await("U:connected");
		assertTrue(utils.SendDtmf(3));
		assertTrue(utils.Disconnect());
		await("U:end");

		events.clear();
		server.sip.invite("8001", "13900000000", "in-3");
		await("U:ring:13900000000");
		assertTrue(utils.Answer());
		await("U:connected");
		server.sip.bye("8001", "in-3");
		await("U:end");

		assertTrue(utils.SipUnRegister());
		await("U:unregister");
	}
}
