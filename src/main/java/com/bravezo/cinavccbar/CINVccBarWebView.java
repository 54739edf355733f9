/*
 * A WebView that hosts a page and routes its JavaScript calls to native code. Building it
 * registers the view and the event callback with AVccBarCtrl, which calls Initial to enable
 * JavaScript and install the bridge. Bridge calls arrive as packed "name:value" strings, are
 * split, and go to the IJavaScriptToAndroid adapter. A host URL kept in the default
 * SharedPreferences decides which page gotoHost loads, which links stay in the view, and when a
 * load error asks for a new host.
 */
package com.bravezo.cinavccbar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.bravezo.cinvccbar.acp.AcpPublic;
import com.bravezo.siphone.web.SipPhoneWebView;

public class CINVccBarWebView extends WebView {
	/**
	 * Set by Initial; until then bridge calls are dropped and the getters return "".
	 */
	IJavaScriptToAndroid _callBack = null;

	Context _parant;

	public interface IEvent {
		void WakeUpApp();

		void ExitApp();
	}

	/**
	 * Initial runs inside AVccBarCtrl.SetWebView, so the view is set up by the time the
	 * constructor returns.
	 */
	public CINVccBarWebView(Context context, IEvent iecb) {
		super(context);
		_parant = context;
		AVccBarCtrl.getInstance().SetWebView(this, _parant);
		AVccBarCtrl.getInstance().SetEventCallBack(iecb);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void Initial(IJavaScriptToAndroid jsi, String strName) {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true); // screen fits
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		_callBack = jsi;

		this.setVerticalScrollBarEnabled(true);

		this.addJavascriptInterface(new MyJavaScriptInterface(), strName); // add the javascript-interface

		this.setWebChromeClient(new MyWebChromeClient());

		this.setWebViewClient(new MyWebViewClient());

		try {
			Thread.sleep(1000, 0);
		} catch (InterruptedException e) {

		}
	}

	/**
	 * Can be called from any thread; the script runs as a javascript: URL in the current page,
	 * loaded on _mHandler's thread.
	 */
	public void ExecuteJs(final String strJsFun) {
		_mHandler.post(new Runnable() {
			public void run() {
				Log.e("CINWebView", String.format("execute javascript:%s", strJsFun));
				loadUrl(String.format("javascript:%s", strJsFun));
			}
		});
	}

	/**
	 * The page packs a name and a value around ':' into one parameter, and each method splits it
	 * with AcpPublic.SubStr before forwarding.
	 */
	public class MyJavaScriptInterface {
		MyJavaScriptInterface() {

		}

		@JavascriptInterface
		public void SetAttribute(final String sParam) {
			String sName = AcpPublic.SubStr(sParam, "", ":");
			String sValue = AcpPublic.SubStr(sParam, ":", "");

			// A name ending in HostURL both stores and loads the new host, and it is still
			// forwarded to the adapter below.
			if (sName.endsWith("HostURL")) {
				setHostURL(sValue);
				// The bridge runs on its own thread; the WebView loads only on the UI thread
				_mHandler.post(new Runnable() {
					public void run() {
						gotoHost(_localURL, true);
					}
				});
			}

			if (_callBack != null) {
				_callBack.SetAttribute(sName, sValue);
			}
		}

		@JavascriptInterface
		public String GetAttribute(final String sName) {
			if (_callBack != null) {
				return _callBack.GetAttribute(sName);
			}
			return "";
		}

		@JavascriptInterface
		public void InvokeMethod(final String sParam) {
			String sName = AcpPublic.SubStr(sParam, "", ":");
			String sValue = AcpPublic.SubStr(sParam, ":", "");
			if (_callBack != null) {
				_callBack.InvokeMethod(sName, sValue);
			}
		}

		@JavascriptInterface
		public String InvokeResultMethod(final String sParam) {
			String sName = AcpPublic.SubStr(sParam, "", ":");
			String sValue = AcpPublic.SubStr(sParam, ":", "");
			if (_callBack != null) {
				return _callBack.InvokeResultMethod(sName, sValue);
			}
			return "";
		}

		@JavascriptInterface
		public void RegisterEvent(final String sParam) {
			String sName = AcpPublic.SubStr(sParam, "", ":");
			String sJs = AcpPublic.SubStr(sParam, ":", "");

			if (_callBack != null) {
				_callBack.RegisterEvent(sName, sJs);
			}
		}
	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:")) {
				// app内呼号
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				_parant.startActivity(intent);
				return true;
			}

			// Only the host's own pages load here, beside oBraveZo; other sites open outside
			if (!SipPhoneWebView.IsSameSite(getHostURL(), url) && !SipPhoneWebView.IsSameSite(_localURL, url)) {
				_parant.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			view.loadUrl(url);
			// Following a link to the host page clears _bHostload, so a later error on that URL no
			// longer opens the reset dialog.
			if (url.endsWith(getHostURL())) {
				_bHostload = false;
			}
			return true; 
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Only a host load started by gotoHost with bHost true, and not cleared since by link
			// navigation, asks the user for a new host URL.
			if(_bHostload && failingUrl.endsWith(getHostURL())){
				ResetHostURL(view);
			}
		}

	}

	/**
	 * Uses the Looper of the thread that constructs the view, and bridge callbacks post their view
	 * work here.
	 */
	private Handler _mHandler = new Handler();

	/**
	 * The fallback page for when no host is stored; links to its site also stay in the view.
	 */
	private String _localURL = "";
	private boolean _bHostload=false;
	
	public String getHostURL() {
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(this._parant);
		String strURL = "";
		try {
			// A non-string value stored under HostURL is read as "", the same as no host.
			strURL = mPerferences.getString("HostURL", "");
		} catch (ClassCastException e) {
		}
		return strURL;
	}

	public void setHostURL(String sURL) {
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(this._parant);
		SharedPreferences.Editor mEditor = mPerferences.edit();
		mEditor.putString("HostURL", sURL);
		mEditor.commit();
	}

	/**
	 * Records strURL as the fallback and whether load errors may prompt, then loads the stored
	 * host URL, or strURL when none is stored.
	 */
	public void gotoHost(String strURL, boolean bHost) {
		_localURL = strURL;
		_bHostload = bHost;
		
		String sURL = getHostURL();
		if (sURL.equals(""))
			loadUrl(_localURL);
		else
			loadUrl(sURL);
	}
	
	/**
	 * Shows an edit box filled with the stored host URL; confirming saves the text and reloads
	 * through gotoHost, so another failure prompts again.
	 */
	void ResetHostURL(WebView view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle("对话框").setMessage("设置主页");
		final EditText et = new EditText(view.getContext());
		et.setSingleLine();
		et.setText(getHostURL());
		builder.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setHostURL(et.getText().toString());
				gotoHost(_localURL, true);
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
