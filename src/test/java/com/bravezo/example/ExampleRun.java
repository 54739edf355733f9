/*
 * Starts a CTI server on port 14800 and creates VccBarService by hand. It builds ExampleActivity
 * through its lifecycle, then calls its steps one at a time, waiting after each for the printed
 * event that proves it took effect. The bar half must end with OnBarExit before the phone half
 * starts. The server is stopped in finally even when a wait fails.
 */
package com.bravezo.example;

import com.bravezo.MainLooper;
import com.bravezo.cinvccbar.VccBarService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.cti.CtiServer;

/**
 * Runs the example under Robolectric (README: "Example"): starts the CTI server stand-in, does the
 * service creation Robolectric leaves to the host, then drives ExampleActivity step by step.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	private ExampleActivity app;

	/**
	 * Waits on the activity's recorded lines, so the text must match what print produced.
	 */
	private void waitFor(String event) {
		MainLooper.await(app.events, event);
	}

	@Test
	public void run() throws Exception {
		CtiServer server = new CtiServer().start(14800);
		try {
			// Without the service instance, Initial would wait for it and OnInitalSuccess would
			// never come.
			Robolectric.buildService(VccBarService.class).create();
			app = Robolectric.buildActivity(ExampleActivity.class).setup().get();

			app.signIn();
			waitFor("agent bar: OnInitalSuccess");
			app.call("13800000000");
			// The awaited work reports, 11 after the call and 8 after the hang-up, show each step
			// took effect on the server.
			waitFor("agent bar: OnAgentWorkReport 11 座席接通呼出电话");
			app.hangUp();
			waitFor("agent bar: OnAgentWorkReport 8 座席挂机处于后处理状态");
			app.signOut();
			waitFor("agent bar: OnBarExit");

			app.phoneRegister();
			// Registration, connect, call end and clearing are the phone states the handler
			// prints, the call states followed by the dialled number.
			waitFor("sip phone: RegistrationOk");
			app.phoneCall("13900000000");
			waitFor("sip phone: Connected 13900000000");
			app.phoneHangUp();
			waitFor("sip phone: CallEnd 13900000000");
			app.phoneUnRegister();
			waitFor("sip phone: RegistrationCleared");
		} finally {
			server.stop();
		}
	}
}
