/*
 * Connects a SipPhoneWebView to the shared ASipCenter. It hands the view and context to the center
 * and wraps the center's five entry points in an IJavaScriptToAndroid adapter that logs each call.
 * The adapter is then installed on the view, and the event callback is passed straight through to
 * the center.
 */
package com.bravezo.siphone.web;

import android.content.Context;
import android.util.Log;

public class ASipCtrl {

	private String _tag = "ASipCtrl";
	private static ASipCtrl instance = null;
	public static ASipCtrl getInstance() 
    {
		if (instance== null){
			instance= new ASipCtrl();
		}
		return instance;
	}
	
	public void SetEventCallBack(SipPhoneWebView.IEvent e)
	{
		//设置事件回调函数
		ASipCenter.instance().SetEventEntrance(e);
	}

	
	public void SetWebView(SipPhoneWebView webView,Context ct){
		ASipCenter.instance().SetWebView(webView, ct);
		
		IJavaScriptToAndroid jsi = new IJavaScriptToAndroid()
		{
			
			@Override
			public void SetAttribute(String sName, String sValue) {
				Log.e(_tag,String.format("SetAttribute(%s)",sName));
				ASipCenter.instance().SetAttribute(sName, sValue);
			}

			@Override
			public String GetAttribute(String sName) {
				Log.e(_tag,String.format("GetAttribute(%s)",sName));
				return ASipCenter.instance().GetAttribute(sName);
			}

			@Override
			public void InvokeMethod(String sName, String sParam) {
				Log.e(_tag,String.format("InvokeMethod(%s, %s)",sName,sParam));
				ASipCenter.instance().InvokeMethod(sName, sParam);
			}

			@Override
			public void RegisterEvent(String sName, String sJs) {
				Log.e(_tag,String.format("RegisterEvent(%s, %s)",sName,sJs));
				ASipCenter.instance().RegisterEvent(sName, sJs);
			}

			@Override
			public String InvokeResultMethod(String sName, String sParam) {
				Log.e(_tag,String.format("InvokeResultMethod(%s, %s)",sName,sParam));
				return ASipCenter.instance().InvokeResultMethod(sName, sParam);
			}
			
		};

		// Page scripts reach the adapter through a window object called oCINSip.
		webView.Initial(jsi, "oCINSip");
	}
	
}
