/*
 * Holds SIP account, network, codec, media and video-surface settings in memory, and persists part
 * of them to the app's default SharedPreferences. The constructor builds the list of every codec
 * name from MediaCtrl and pushes the file flag to SipCoreUtils. setServer resolves a host name to
 * an IP address before storing it. SetConfig writes the persisted subset and remembers the Context
 * that getContext returns. GetConfig reads the same keys back into the fields.
 */
package com.bravezo.siphone.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.LinearLayout;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.webrtc.media.MediaCtrl;

public class SipCoreConfig
{		
	private String _strServer = "";
	private String _strDomain = "";
	private String _strNumber = "";
	private String _strSurpportCodec = "";
	private int _nSipHeartBeatInterval = 30;
	private int _nSipHeartBeatType = 0;
	private String[] _strAllSurpportCodecs = {};
	
	/**
	 * Resolves host through a DNS lookup, or parses an IP literal, and returns its textual
	 * address; on UnknownHostException the stack trace is printed and "" is returned, so callers
	 * get an empty string rather than an exception.
	 */
	public String GetInetAddress(String host)
	{
		String IPAddress = "";
		
		try
		{
			IPAddress = InetAddress.getByName(host).getHostAddress();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		
		return IPAddress;
	}
	
	public String getServer() {
		return _strServer;
	}
	public void setServer(String strValue) 
	{
		// The resolved address is stored, not the name passed in, so getServer and the saved
		// sipServer value hold an IP. An unresolvable name leaves the server empty, and the lookup
		// blocks the calling thread.
		_strServer = GetInetAddress(strValue);
		SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("SipCoreConfig::setServer(%s,%s)", strValue, _strServer));
	}
	
	public String getDomain() {
		return _strDomain;
	}
	public void setDomain(String strValue) {
		_strDomain = strValue;
	}

	public String getNumber() {
		return _strNumber;
	}
	public void setNumber(String strValue) {
		_strNumber = strValue;
	}

	private String _strPassWord = "";
	public String getPassWord() {
		return _strPassWord;
	}
	public void setPassWord(String strValue) {
		_strPassWord = strValue;
	}

	private String _strAuthName = "";
	public String getAuthName() {
		return _strAuthName;
	}
	public void setAuthName(String strValue) {
		_strAuthName = strValue;
	}
	
	private String _strServiceKey = "";
	public String getServiceKey() {
		return _strServiceKey;
	}
	public void setServiceKey(String strValue) {
		_strServiceKey = strValue;
	}
	
	private int _nAuthType = 1;
	public int getAuthType() {
		return _nAuthType;
	}
	public void setAuthType(int nValue) {
		_nAuthType = nValue;
	}
	
	private int _nServerPort = 5066;
	public int getServerPort() {
		return _nServerPort;
	}
	public void setServerPort(int nValue) {
		_nServerPort = nValue;
	}
	
	public int GetSipHeartBeatInterval() {
		return _nSipHeartBeatInterval;
	}
	public void SetSipHeartBeatInterval(int nValue) {
		_nSipHeartBeatInterval = nValue;
	}
	
	public int GetSipHeartBeatType() {
		return _nSipHeartBeatType;
	}
	public void SetSipHeartBeatType(int nValue) {
		_nSipHeartBeatType = nValue;
	}
	
	
    public static enum MediaType
    {
    	GaltaLio,
    	RTP,
    };
	private MediaType _mediaType = MediaType.RTP;
	public MediaType getMeidaType() {
		return _mediaType;
	}
	public void setMeidaType(MediaType mValue) {
		_mediaType = mValue;
	}
	
	
	private int _nTraceFlag = 0;
	public int getTraceFlag() {
		return _nTraceFlag;
	}
	public void setTraceFlag(int nValue) {
		_nTraceFlag = nValue;
	}
	
	
	private int _nFileFlag = 0;
	public int getFileFlag() {
		return _nFileFlag;
	}
	public void setFileFlag(int nValue) {
		_nFileFlag = nValue;
		// Also forwards the flag to SipCoreUtils, so this setter takes effect beyond this object.
		SipCoreUtils.SetAndroidFileFlag(nValue);
	}
	
	
	private boolean _bSipService = true;
	public boolean getSipService() {
		return _bSipService;
	}
	public void setSipService(boolean bValue) {
		_bSipService = bValue;
	}
	
	private boolean _bWakeUpApp = false;
	public boolean getWakeUpApp() {
		return _bWakeUpApp;
	}
	public void setWakeUpApp(boolean bValue) {
		_bWakeUpApp = bValue;
	}
	
	
	public String getSurpportCodecs() {
		return _strSurpportCodec;
	}
	public void setSurpportCodecs(String strValue) {
		_strSurpportCodec = strValue;
	}

	private int _nDefaultCodec = 0;
	public int getDefaultCodec() {
		return _nDefaultCodec;
	}
	public void setDefaultCodec(int nValue) {
		_nDefaultCodec = nValue;
	}
	
	private int _nDefaultVCodec = 0x80;
	public int getDefaultVCodec() {
		return _nDefaultVCodec;
	}
	public void setDefaultVCodec(int nValue) {
		_nDefaultVCodec = nValue;
	}
	
	private String _strDefaultIP = "";
	public void setDefaultIP(String strValue) {
		_strDefaultIP = strValue;
	}
	public String getDefaultIP() {
		return _strDefaultIP;
	}
	
	
	/**
	 * Returns the field itself rather than a copy, so every caller shares the one array built in
	 * the constructor.
	 */
	public String[] getAllSurpportCodecs() {
		return _strAllSurpportCodecs;
	}
	
	
	
	
	private LinearLayout _llRemoteSurface = null;
	private LinearLayout _llLocalSurface = null;
	public void setVideoLocalSurface(LinearLayout localView) {
		_llLocalSurface = localView;
	}
	public LinearLayout getVideoLocalSurface() {
		return _llLocalSurface;
	}
	public void setVideoRemoteSurface(LinearLayout remoteView) {
		_llRemoteSurface = remoteView;
	}
	public LinearLayout getVideoRemoteSurface() {
		return _llRemoteSurface;
	}
	
	
	
	private boolean _bSurpportVedio = false;
	public void setSurpportVedio(boolean bValue) {
		_bSurpportVedio = bValue;
	}
	public boolean getSurpportVedio() {
		return _bSurpportVedio;
	}

	  
	public SipCoreConfig() 
	{
		// Grows the empty array to the audio count plus the video count, then copies the audio
		// names first and the video names after them; for example, 4 audio and 2 video names give
		// a length-6 array with the video names at indices 4 and 5.
		_strAllSurpportCodecs = java.util.Arrays.copyOf(_strAllSurpportCodecs, MediaCtrl.GetSurpportCodec().length + MediaCtrl.GetSurpportVideoCodec().length);
		System.arraycopy(MediaCtrl.GetSurpportCodec(), 0, _strAllSurpportCodecs, 0, MediaCtrl.GetSurpportCodec().length);
		System.arraycopy(MediaCtrl.GetSurpportVideoCodec(), 0, _strAllSurpportCodecs, MediaCtrl.GetSurpportCodec().length, MediaCtrl.GetSurpportVideoCodec().length);
		
		// Pushes the default file flag 0 to SipCoreUtils at construction, because the field
		// initializer alone never reaches it.
		setFileFlag(_nFileFlag);
		
		// Default pipe-separated codec list, kept until setSurpportCodecs or GetConfig replaces
		// it.
		_strSurpportCodec = "0|8|102|120";
	}
	
	
	private Context _ct = null;
	
	/**
	 * Writes the server, domain, number, codec list, heartbeat interval and type, default codec
	 * and trace flag under fixed keys, and keeps ct for getContext. Port, password, auth and other
	 * settings are not written. commit writes synchronously.
	 */
	public void SetConfig(Context ct)
    {
		_ct = ct;
		SharedPreferences mPerferences = PreferenceManager
		.getDefaultSharedPreferences(ct);

		SharedPreferences.Editor mEditor = mPerferences.edit();
		mEditor.putString("sipServer", _strServer);
		mEditor.putString("sipDomain", _strDomain);
		mEditor.putString("sipNumber", _strNumber);
		mEditor.putString("sipSurpportCodec", _strSurpportCodec);
		
		mEditor.putInt("sipHeartBeatInterval", _nSipHeartBeatInterval);
		mEditor.putInt("sipHeartBeatType", _nSipHeartBeatType);
		
		mEditor.putInt("sipDefaultCodec", _nDefaultCodec);
		
		mEditor.putInt("sipTraceFlag", _nTraceFlag);
		

		mEditor.commit();
    }
	
	/**
	 * Reads back the keys SetConfig writes. Absent keys fall back to empty strings, then 30, 0 and
	 * 0, and 3 for the trace flag. A key holding a non-int throws ClassCastException, which is
	 * swallowed, so the ints read before it keep their new values and the rest keep their old
	 * ones. Unlike setServer, the stored server string is used as is, without resolving.
	 */
	public void GetConfig(Context ct)
    {
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(ct);
		
		_strServer = mPerferences.getString("sipServer", "");
		_strDomain = mPerferences.getString("sipDomain", "");
		_strNumber = mPerferences.getString("sipNumber", "");
		_strSurpportCodec = mPerferences.getString("sipSurpportCodec", "");
		
		try{
			_nSipHeartBeatInterval = mPerferences.getInt("sipHeartBeatInterval", 30);
			_nSipHeartBeatType = mPerferences.getInt("sipHeartBeatType", 0);
			
			_nDefaultCodec = mPerferences.getInt("sipDefaultCodec", 0);
			
			_nTraceFlag = mPerferences.getInt("sipTraceFlag", 3);
		}
		catch (ClassCastException e)
		{
			
		}
		
		
    }
	
	/**
	 * null until SetConfig has been called.
	 */
	public Context getContext() {
		return _ct;
	}
}
