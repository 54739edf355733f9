/*
 * A WebView that hosts the phone's page and carries its JavaScript bridge. Constructing it binds
 * it through ASipCtrl, which calls Initial to enable JavaScript and install MyJavaScriptInterface.
 * Each bridge call arrives as one "name:value" string; SubStr splits it and the parts go to the
 * IJavaScriptToAndroid callback. Events travel the other way through ExecuteJs, which posts a
 * javascript: URL load to the Handler created with the view. The host page URL lives in default
 * shared preferences under HostURL. gotoHost loads it, or falls back to a local URL, and a load
 * error on the host opens a dialog to change it.
 */
package com.bravezo.siphone.web;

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

public class SipPhoneWebView extends WebView {

	Context _parant;
	IJavaScriptToAndroid _callBack=null;
	private String _localURL="";
	private boolean _bHostload=false;
	/**
	 * The Handler is bound to the constructing thread's Looper. ExecuteJs and the host reload post
	 * here so that WebView calls run on that thread.
	 */
	private Handler _mHandler= new Handler();
	/**
	 * Field initialisers, including the Handler, run before this body, so Initial can already rely
	 * on them when ASipCtrl calls it.
	 */
	public SipPhoneWebView(Context context,IEvent iecb) {
		super(context);
		_parant=context;
		//绑定WebView页面
		ASipCtrl.getInstance().SetWebView(this,_parant);
		//设置事件回调类
		ASipCtrl.getInstance().SetEventCallBack(iecb);
		
	}
	
	public interface IEvent{
		void WakeUpApp();
		void ExitApp();

	}

	/**
	 * SubStr("a:b:c", "", ":") gives "a", and SubStr("a:b:c", ":", "") gives "b:c", since only the
	 * first colon splits. An empty begin string starts at index 0. If the begin string is absent
	 * the result is "", and an absent end string runs to the end.
	 */
	public static String SubStr(String strSrc,String strBgn,String strEnd){
		int posBgn=-1;
		int posEnd=-1;
		String strTemp="";
		//查找开始串
		if(strBgn.equals(""))
			posBgn=0;
		else
			posBgn=strSrc.indexOf(strBgn);
		
		if(posBgn>=0){
			//查找结束串，往后截取
			strTemp=strSrc.substring(posBgn+strBgn.length());
			
			if(strEnd.equals(""))
				posEnd=strTemp.length();
			else
				posEnd=strTemp.indexOf(strEnd);
			//结束串不存在时截取到末尾
			if(posEnd<0)
				posEnd=strTemp.length();
			
			//向前截取
			strTemp=strTemp.substring(0,posEnd);
			return strTemp;
		}
		
		return "";
	}
	
	//同一站点：scheme与host:port都相同；站点为空时不算
	public static boolean IsSameSite(String strSite,String strURL){
		Uri site=Uri.parse(strSite);
		Uri page=Uri.parse(strURL);
		return !strSite.equals("") && String.valueOf(site.getScheme()).equals(String.valueOf(page.getScheme()))
				&& String.valueOf(site.getAuthority()).equals(String.valueOf(page.getAuthority()));
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void Initial(IJavaScriptToAndroid jsi,String strName){
		
		WebSettings webSettings = getSettings();		
		
		webSettings.setJavaScriptEnabled(true);		
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		_callBack=jsi;
		this.setVerticalScrollBarEnabled(true);

		// The object is exposed to page scripts under the name chosen by the caller.
		this.addJavascriptInterface(new MyJavaScriptInterface(), strName);
		this.setWebChromeClient(new MyWebChromeClient());
		this.setWebViewClient(new MyWebViewClient());

		try {
			// Blocks the calling thread for one second before returning.
			Thread.sleep(1000, 0);
		} catch (InterruptedException e1) {
		}

		
	}
	
	/**
	 * Can be called from any thread; the load itself runs on the Handler's thread.
	 */
	public void ExecuteJs(final String strJsFun){
		_mHandler.post(new Runnable(){
			@Override
			public void run(){
				Log.e("CINWebView", String.format("execute javascript:%s",strJsFun));
				loadUrl(String.format("javascript:%s", strJsFun));
			}
		});
	
	}
	public class MyJavaScriptInterface{
		@JavascriptInterface
        public void SetAttribute(String sParam){
			String sName=SubStr(sParam,"",":");
			String sValue=SubStr(sParam,":","");
			
			// Any name ending in HostURL stores the value and reloads the host page. The pair is
			// still forwarded to the callback afterwards.
			if(sName.endsWith("HostURL")){
				setHostURL(sValue);
				//桥接线程不能操作WebView，转到UI线程加载
				_mHandler.post(new Runnable(){
					@Override
					public void run(){
						// Passing true arms _bHostload, so a load error on the new host URL can
						// prompt for a new one.
						gotoHost(_localURL,true);
					}
				});
			}
			
			if(_callBack!=null)
				_callBack.SetAttribute(sName,sValue);
	
		}
		
		@JavascriptInterface
        public String GetAttribute(String sName){
			
			if(_callBack!=null)
				return _callBack.GetAttribute(sName);
			else
				return "";
		}
		
		@JavascriptInterface
        public void InvokeMethod(String sParam){

			String sName=SubStr(sParam,"",":");
			// A parameter such as "X:1" is split into the name "X" and the argument "1".
			String sValue=SubStr(sParam,":","");
			if(_callBack!=null)
				_callBack.InvokeMethod(sName,sValue);
		}
		
		@JavascriptInterface
        public String InvokeResultMethod(String sParam){

			String sName=SubStr(sParam,"",":");
			String sValue=SubStr(sParam,":","");
			if(_callBack!=null)
				return _callBack.InvokeResultMethod(sName,sValue);
			else
				return "";
		}
		
		@JavascriptInterface
        public void RegisterEvent(String sParam){
			
			String sName=SubStr(sParam,"",":");
			String sJs=SubStr(sParam,":","");
			
			if(_callBack!=null)
				_callBack.RegisterEvent(sName,sJs);
		}		
		

	}
	
	final class MyWebChromeClient extends WebChromeClient{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result){
			return super.onJsAlert(view, url, message, result); 
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result){
			return super.onJsConfirm(view, url, message, result);
		}
		
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,JsPromptResult result){
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

	};
	
	 class MyWebViewClient extends WebViewClient  
		{   
		   @Override  
		   public boolean shouldOverrideUrlLoading(WebView view, String url)   
		   {  
		       
		       if (url.startsWith("tel:"))   
		       {  
		           Intent intent = new Intent(   Intent.ACTION_VIEW,   
		               Uri.parse(url));   
		           _parant.startActivity(intent);  
		       }   
		       else if(!IsSameSite(getHostURL(),url) && !IsSameSite(_localURL,url))
		       {
		           //其他站点的页面不在带oCINSip的WebView中打开
		           _parant.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
		       }
		       else   
		       {
		           // Loading the host URL clears _bHostload, so later errors on it no longer
		           // prompt. With no host URL stored, endsWith("") is true, and any in-view
		           // navigation clears the flag.
		           view.loadUrl(url);
		           if(url.endsWith(getHostURL())){
		        	   _bHostload=false;
		           }           
		       }   
		       // Always true, because every branch has already dealt with the URL itself.
		       return true;    
		   }   

		   @Override
		   public void onPageFinished(WebView view, String url)   
		   {       
		       super.onPageFinished(view, url);   
		   }  
		   
		   @Override
		   public void onReceivedError(WebView view, int errorCode,
                   String description, String failingUrl){
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			// The dialog appears only while _bHostload is still set and only when the failing URL
			// ends with the stored host URL.
			if (_bHostload && failingUrl.endsWith(getHostURL())){
				ResetHostURL(view);
			}
			
			
		}
		}  
	
	public String getHostURL(){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(_parant);
		String strURL="";
		try{
			strURL=mPerferences.getString("HostURL", "");
		}
		catch(ClassCastException e) { 
		}
		// Empty when nothing is stored or the stored value is not a string.
		return strURL;
	}
	public void setHostURL(String sURL){
		SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(_parant);
		SharedPreferences.Editor mEditor =mPerferences.edit();
		mEditor.putString("HostURL",sURL);
		mEditor.commit();
	}
	public void gotoHost(String strURL,boolean bHost){
		// The local URL is both the fallback page and a second allowed site for in-view
		// navigation. A stored host URL always takes precedence over it.
		_localURL=strURL;
		_bHostload=bHost;
		String sURL=getHostURL();
		if(sURL.equals(""))
			loadUrl(_localURL);
		else
			loadUrl(sURL);
	}
	
	void ResetHostURL(WebView view)
	{
		//对话框形式实现URL设置
    	AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
    	builder.setTitle("对话框").setMessage("设置主页");
    	final EditText et = new EditText(view.getContext());
    	et.setSingleLine();
    	et.setText(getHostURL());
    	builder.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// The entered text is saved even if empty; in that case gotoHost falls back to the
    			// local URL.
    			setHostURL(et.getText().toString());
    			//重设主页，并重新加载
    			gotoHost(_localURL,true);
    		}
    	});
    	AlertDialog dialog = builder.create();
    	dialog.show();
	}
}
