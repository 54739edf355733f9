/*
 * Connects a CINVccBarWebView to the AVccBarCenter singleton. It hands the view, its context and
 * the app event callback to AVccBarCenter, then installs a bridge adapter so that every call from
 * the page reaches AVccBarCenter.
 */
package com.bravezo.cinavccbar;

import android.content.Context;
import android.util.Log;

public class AVccBarCtrl {
	private String _tag = "AVccBarCtrl";
	private static AVccBarCtrl instance = null;

	/**
	 * Creates the shared instance on first use; later calls return the same object.
	 */
	public static AVccBarCtrl getInstance() {
		if (null == instance) {
			instance = new AVccBarCtrl();
		}
		return instance;
	}

	public void SetEventCallBack(CINVccBarWebView.IEvent e) {
		AVccBarCenter.instance().SetEventEntrance(e);
	}

	public void SetWebView(CINVccBarWebView webView, Context ct) {
		AVccBarCenter.instance().SetWebView(webView, ct);

		// Each adapter call is logged at error level under _tag and passed unchanged to
		// AVccBarCenter, with AVccBarCenter's result returned for the two getters.
		IJavaScriptToAndroid jsi = new IJavaScriptToAndroid() {

			@Override
			public void SetAttribute(String sName, String sValue) {
				Log.e(_tag, String.format("SetAttribute(%s, %s)", sName, sValue));
				AVccBarCenter.instance().SetAttribute(sName, sValue);
			}

			@Override
			public String GetAttribute(String sName) {
				Log.e(_tag, String.format("GetAttribute(%s)", sName));
				return AVccBarCenter.instance().GetAttribute(sName);
			}

			@Override
			public void InvokeMethod(String sName, String sParam) {
				Log.e(_tag, String.format("InvokeMethod(%s, %s)", sName, sParam));
				AVccBarCenter.instance().InvokeMethod(sName, sParam);
			}

			@Override
			public void RegisterEvent(String sName, String sJs) {
				Log.e(_tag, String.format("RegisterEvent(%s, %s)", sName, sJs));
				AVccBarCenter.instance().RegisterEvent(sName, sJs);
			}

			@Override
			public String InvokeResultMethod(String sName, String sParam) {
				Log.e(_tag, String.format("InvokeResultMethod(%s, %s)", sName, sParam));
				return AVccBarCenter.instance().InvokeResultMethod(sName, sParam);
			}
		};

		// AVccBarCenter gets the view before the bridge is installed; pages reach this adapter
		// through the global object oBraveZo.
		webView.Initial(jsi, "oBraveZo");
	}

}
