/*
 * Drives a native SIP core through SipCoreInterface; most public operations first check the native
 * pointer and return -1, "" or nothing when it is 0. initialize starts a timer that pumps the core
 * on a background thread, and unInitialize stops that timer before the native delete call.
 * setConfig copies a SipCoreConfig into the core. DoCall or SetCurrentId picks the session that
 * Answer, Disconnect and SendDtmf act on.
 */
package com.bravezo.siphone.core;

import android.media.AudioManager;
import android.media.ToneGenerator;

import java.util.Timer;
import java.util.TimerTask;

public class SipCoreImpl
{
	private SipCoreInterface _sipCoreInterface = null;
	private String _currentId = "";
	private ToneGenerator _toneGenerator = null;
	
	/**
	 * Reads the video flag from SipCoreCenter's config, so that config must exist first. The debug
	 * level 3 and heartbeat 45 set here stay until setConfig or the setters replace them.
	 */
	public SipCoreImpl(SipCoreListener listener) 
	{	
		_sipCoreInterface = new SipCoreInterface(listener);
		if(_sipCoreInterface.getSipCorePtr()==0)
			return;
		_sipCoreInterface.setDebug(3);
		_sipCoreInterface.setHeartBeatInterval(45);
		_sipCoreInterface.setSurpportVedio(SipCoreCenter.instance().GetSipConfig().getSurpportVedio()?1:0);
	}
	
	public void Release()
	{
		// The timer is stopped before the native release, so no iterate tick runs against a core
		// being released.
		stopTimerIterate();
		
		if(_sipCoreInterface.getSipCorePtr()==0)
			return;
		
		_sipCoreInterface.setDebug(0);
		_sipCoreInterface.Release();
		if(_toneGenerator!=null)
		{
			_toneGenerator.release();
			_toneGenerator = null;
		}
	}
	
	
	private Timer _mTimer = null;
	private void startTimerIterate() 
	{
	    // A second initialize does not start a second timer.
	    if(_mTimer != null) return;

	    // drives the native core's event loop every 100 ms
	    TimerTask lTask = new TimerTask() 
	    {
	    	@Override
	        public void run() 
	    	{
	    		if(_sipCoreInterface.getSipCorePtr()==0)
	    			return;
	    		_sipCoreInterface.iterate(_sipCoreInterface.getSipCorePtr());
	    	}
	    };
	    _mTimer = new Timer("cinsipcore scheduler");
	    // The first tick runs at once, and every tick runs on the timer's own thread, not the
	    // caller's.
	    _mTimer.schedule(lTask , 0, 100);
	}
	private void stopTimerIterate() 
	{
		if(_mTimer == null) return;
        try
        {
            _mTimer.cancel();
        }
        catch (RuntimeException e)
        {
        	e.printStackTrace();
        }
        // A cancelled Timer cannot schedule again, so the field is cleared and the next
        // startTimerIterate builds a new one.
        _mTimer = null;
	}
	
	
    public void setConfig(SipCoreConfig cfg)
    {
    	if(_sipCoreInterface.getSipCorePtr()==0)
			return;
    	

		_sipCoreInterface.setServer(String.format("%s:%d", cfg.getServer(), cfg.getServerPort()));
		_sipCoreInterface.setDomain(cfg.getDomain());
		_sipCoreInterface.setUserURI(String.format("%s@%s", cfg.getNumber(), cfg.getServer()));
		_sipCoreInterface.setUserPassword(cfg.getPassWord());
		_sipCoreInterface.setAuthName(cfg.getAuthName());
		_sipCoreInterface.setAuthType(cfg.getAuthType());
		_sipCoreInterface.setDebug(cfg.getTraceFlag());
		_sipCoreInterface.setHeartBeatInterval(cfg.GetSipHeartBeatInterval());
		_sipCoreInterface.setDefaultCodec(cfg.getDefaultCodec());
		_sipCoreInterface.setDefaultVCodec(cfg.getDefaultVCodec());
		_sipCoreInterface.setSurpportCodec(cfg.getSurpportCodecs());
		_sipCoreInterface.setDefaultIP(cfg.getDefaultIP());
		_sipCoreInterface.setServiceKey(cfg.getServiceKey());
		
    }
	
    public void SetDebugFlag(int nValue)
    {
    	if(_sipCoreInterface.getSipCorePtr()==0)
			return;
    	_sipCoreInterface.setDebug(nValue);
    }
    public void SetHeartBeatInterval(int nValue)
    {
    	if(_sipCoreInterface.getSipCorePtr()==0)
			return;
    	_sipCoreInterface.setHeartBeatInterval(nValue);
    }
    
    public void SetSurpportCodec(String sValue)
    {
    	if(_sipCoreInterface.getSipCorePtr()==0)
			return;
    	_sipCoreInterface.setSurpportCodec(sValue);
    }
    
	

	
	
	public int initialize()
	{
		if(_sipCoreInterface.getSipCorePtr()!=0)
		{
			int nReturn = _sipCoreInterface.initial(_sipCoreInterface.getSipCorePtr());
			
			startTimerIterate();
			
			return nReturn;
		}
		
		return -1;
	}
	
	public int unInitialize()
	{
		if(_sipCoreInterface.getSipCorePtr()!=0)
		{
			stopTimerIterate();
			
			// Runs after the timer is stopped, so no tick overlaps the native call; the native
			// result is returned as is.
			return _sipCoreInterface.deleteCinSipCore(_sipCoreInterface.getSipCorePtr());
		}
		
		return -1;
	}

	public int sipCoreIterate()
	{
		if(_sipCoreInterface.getSipCorePtr()!=0)
		{
			// One extra pass on the caller's thread, independent of the timer's ticks.
			_sipCoreInterface.iterate(_sipCoreInterface.getSipCorePtr());
			
			return 0;
		}
		
		return -1;
	}
    
    public int Register()
    {
    	
    	
    	if(_sipCoreInterface.getSipCorePtr()!=0)
		{
			return _sipCoreInterface.Login();
		}
		
		return -1;
    }
    
    public int UnRegister()
	{
		if(_sipCoreInterface.getSipCorePtr()!=0)
		{
			return _sipCoreInterface.Logout();
		}
		
		return -1;
	}
    
    
    public String DoCall(String strUrl, String extraHeader)
    {
    	if(_sipCoreInterface.getSipCorePtr()!=0)
		{
			// Returns the session ID from the native core; "" is returned when there is no core.
			// Answer, Disconnect and the DTMF calls act on this session.
			final String strTempID = _sipCoreInterface.CreateSession(strUrl, extraHeader);			
			_currentId = strTempID;
			return strTempID;
		}
		
		return "";
    }
    
    /**
     * An incoming call's session, from its ring event, becomes the one the calls below act on.
     */
    public void SetCurrentId(String strId)
    {
    	_currentId = strId;
    }
    
    public int Answer()
    {
    	if(_sipCoreInterface.getSipCorePtr()!=0)
		{
			return _sipCoreInterface.Answer(_currentId);
		}
		
		return -1;
    }
  
    public int Disconnect()
    {
    	if(_sipCoreInterface.getSipCorePtr()!=0)
		{
			return _sipCoreInterface.Terminate(_currentId);
		}
		
		return -1;
    }
    
    
    public int SendDtmf(int num)
    {
    	if(_sipCoreInterface.getSipCorePtr()!=0)
		{
    		return _sipCoreInterface.SendDTMF(_currentId, num);
		}
		
		return -1;
    }
    
    /**
     * Local key feedback: the tone plays here and nothing goes to the far end. The key codes 0-9,
     * 10 (*) and 11 (#) are ToneGenerator's DTMF tones.
     */
    public int PlayDtmf(int num)
    {
    	if(_sipCoreInterface.getSipCorePtr()!=0)
		{
    		// Created on first use at volume 80 on ToneGenerator's 0-100 scale, kept for later
    		// tones, and freed by Release.
    		if(_toneGenerator==null)
    			_toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
    		// Each tone lasts 150 ms; a false from startTone maps to -1.
    		return _toneGenerator.startTone(num, 150) ? 0 : -1;
		}
		
		return -1;
    }
    
    public void SetGaltaLioResponse(String eventKey, String sParam)
    {
    	if(_sipCoreInterface.getSipCorePtr()!=0)
		{
    		_sipCoreInterface.SetGaltaLioResponse(eventKey, sParam);
		}
    }
}
