/*
 * Process-wide hub between the app and a SIP core. It builds the core with a listener, turns the
 * core's callbacks into updates of one shared SipCoreCall record, and posts call, registration and
 * message notices to the app's SipCoreEvent through a Handler. Media reports from the core drive
 * either the GaltaLio audio engine or a webrtc MediaCtrl. Voice-play reports arm a one-second
 * timer that replays ring sounds. Initial must run first, because most public calls return false
 * or do nothing while the ready flag is clear. An incoming ring takes a CPU wake lock, and call
 * end releases it.
 */
package com.bravezo.siphone.core;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.bravezo.siphone.media.GaltaLioCtrl;

import org.webrtc.media.MediaCtrl;

/**
 * Reached through instance(); the state below lives as long as the process and is shared by every
 * caller.
 */
public class SipCoreCenter {
	/** State of the repeating ring/ringback sound played by the timer. */
	public class TimerInfo {
		/**
		 * Counts timer ticks since the sound was last played; the voice-play report sets it to 1
		 * when it starts a sound.
		 */
		int index = 0;
		/**
		 * Number of ticks per replay cycle: 2 for Ring and 4 for RingBack.
		 */
		int max = 0;
		/**
		 * Set when a Ring or RingBack report starts a sound; cleared by connect, session end and
		 * the Connect report, which stops the replays.
		 */
		boolean begin = false;
		/**
		 * The SoundPlay id to repeat (Ring or RingBack); -1 means nothing to repeat.
		 */
		int type = -1;
	}

	/**
	 * Created lazily by instance() without locking.
	 */
	private static SipCoreCenter _instance = null;
	
	/**
	 * Handed to the core in Initial and again in Register, each time after the local IP is
	 * refreshed.
	 */
	private SipCoreConfig _cfg = new SipCoreConfig();
    private SipCoreEvent _callBackEvent = null;
    private SipCoreImpl _sipCoreImp = null;
    /**
     * A single record that every callback mutates and that is passed to the app by reference, so a
     * posted notice reads its fields when it runs, not when it was posted.
     */
    private SipCoreCall  _call = new SipCoreCall();
    /**
     * True from Initial until UnInitial; most public calls check it first.
     */
    private boolean _bReady = false;
    /** handler */ 
    private Handler _mHandler = new Handler();
	/**
	 * Stays null unless the configured media type is GaltaLio, and then every engine report is
	 * ignored.
	 */
	private GaltaLioCtrl _agoraEngine = null;
	/**
	 * Created once in BindMediaCtrl; stays null if its constructor throws, and then RTP reports
	 * and media calls are ignored or return false.
	 */
	private MediaCtrl	_mediaCtrl = null;
	
	/**
	 * Built on the first incoming ring, and only when a PowerManager was obtained in Initial;
	 * reused for later calls.
	 */
	private PowerManager.WakeLock _mCallWakeLock = null;
	private PowerManager _mPowerManager = null;
	
	/**
	 * Armed in CreateCoreImplement with a 1000 ms period.
	 */
	private SipCoreTimer _sipTimer = new SipCoreTimer();
	private TimerInfo _sipTimerInfo = new TimerInfo();
    ////////////////////////////////////////////////////////////////////////
    /**********************************************************************/
	///////////////////////////private//////////////////////////////////////
    /**********************************************************************/
	private void CreateCoreImplement() {
		// Keeps an existing core; ReleaseCoreImplement nulls it so that the next Initial builds a
		// new one.
		if (_sipCoreImp != null) {
			return;
		}
        
		// Each session callback stores the identity, number and state in _call and then posts a
		// notice; the report callbacks drive sound and media instead.
		SipCoreListener listener = new SipCoreListener() {
			@Override
			public void OnSessionRingEvent(final String identity, final String destNum) {
				SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("OnSessionRingEvent(%s,%s)\n", identity, destNum));
				_call.sNum = destNum;
				_call.sCurID = identity;
				_sipCoreImp.SetCurrentId(identity);
				_call.callState = SipCoreEvent.CallState.IncomingReceived;
				// A partial wake lock keeps the CPU running while the screen is off during a ring.
				if (_mCallWakeLock == null && _mPowerManager!=null) {
					_mCallWakeLock = _mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "onRing");
                }
                if (_mCallWakeLock != null) {
                    // Wake locks are reference counted by default, so acquiring twice would leave
                    // the lock held after the single release at call end.
                    if (!_mCallWakeLock.isHeld()) {
                    	SipCoreUtils.log(Log.INFO, "sipcore-android", "info:New call active : acquiring incall (CPU only) wake lock\n");
                    	_mCallWakeLock.acquire();
                    } else {
                    	SipCoreUtils.log(Log.INFO, "sipcore-android", "info:New call active while incall (CPU only) wake lock already active\n");
                    }
                }
				invokeCallStatus();
			}
			
			@Override
			public void OnSessionOrigateEvent(final String identity, final String destNum) {
				SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("OnSessionOrigateEvent(%s,%s)\n", identity, destNum));
				_call.sNum = destNum;
				_call.sCurID = identity;
				_call.callState = SipCoreEvent.CallState.OutgoingRinging;
				invokeCallStatus();
			}
			
			@Override
			public void OnSessionConnectedEvent(final String identity, final String destNum) {
				SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("OnSessionConnectedEvent(%s)\n", identity));
				_call.sNum = destNum;
				_call.sCurID = identity;
				_call.callState = SipCoreEvent.CallState.Connected;
				// Stops the ring replays once the call is answered.
				_sipTimerInfo.begin = false;
				invokeCallStatus();
			}
			
			@Override
			public void OnSessionEndEvent(final String identity, final int code, final String description) {
				SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("OnSessionEndEvent(%s,%d,%s)\n", identity, code, description));
				_call.sCurID = identity;
				_call.callState = SipCoreEvent.CallState.CallEnd;
				_sipTimerInfo.begin = false;
                // Checks isHeld because releasing a lock that is not held throws; an outgoing call
                // never acquires it.
                if (_mCallWakeLock != null && _mCallWakeLock.isHeld()) {
                	_mCallWakeLock.release();
                	SipCoreUtils.log(Log.INFO, "sipcore-android", "info:Last call ended: releasing incall (CPU only) wake lock\n");
                } else {
                	SipCoreUtils.log(Log.INFO, "sipcore-android", "info:Last call ended: no incall (CPU only) wake lock were held\n");
                }
				invokeCallStatus();
			}
			
			@Override
			public void OnClientStatusChangeEvent(final int status) {
				SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("OnClientStatusChangeEvent(%d)\n", status));
				// 200 maps to RegistrationOk and 0 to RegistrationCleared; any other code, such as
				// 403 or 408, maps to RegistrationFailed.
				_call.regCode = status;
				SipCoreEvent.RegistrationState thisStatus;
				if(_call.regCode == 200) {
					thisStatus = SipCoreEvent.RegistrationState.RegistrationOk;
				} else if (_call.regCode == 0) {
					thisStatus = SipCoreEvent.RegistrationState.RegistrationCleared;
				} else {
					thisStatus = SipCoreEvent.RegistrationState.RegistrationFailed;
				}
				// Repeated statuses are dropped: two 200s in a row notify only once. Register sets
				// Progress first, so a re-register followed by 200 still notifies.
				if (thisStatus == _call.regState) {
					return;
				}
				_call.regState = thisStatus;
				invokeRegStatus();
			}
			
			@Override
			public void OnErrorEvent(final String identity, final int code, final String description) {
				SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("OnErrorEvent(%s,%d,%s)\n", identity, code, description));
				// CallError is only played on error; the other sounds come from the voice-play report.
				SipCoreUtils.getInstance().SoundPlay(SipCoreUtils.CallError);
				_call.sCurID = identity;
				// nCode and sDescription are written only here, so they keep the last error's
				// values through later calls.
				_call.nCode = code;
				_call.sDescription = description;
				_call.callState = SipCoreEvent.CallState.Error;
				invokeCallStatus();
			}
			
			@Override
			public void OnMessageEvent(final String identity, final int code, final String description) {
				SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("OnMessageEvent(%s,%d,%s)\n", identity, code, description));
				// With no event sink the message is dropped, not queued.
				if(_callBackEvent == null) {
					return;
				}
				_mHandler.post(new Runnable() {
					@Override public void run() {
						_callBackEvent.onMessage(code, description);
					}
				});
			}

			@Override
			public void OnGaltaLioReportEvent(final String eventKey, final String param) {
				SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("OnGaltaLioReportEvent(%s,%s)\n", eventKey, param));
				// This is null unless the media type was GaltaLio at Initial, so every Agora
				// event is ignored then.
				if(_agoraEngine==null) {
					return;
				}
				// For a param such as "cinsipphone-galtalio-channelkey-587", arr[1] and arr[2]
				// are passed as strings and 587 as the int. If any field holds a '-', there are
				// not 4 parts and the join is skipped.
				if(eventKey.equals("JoinAgoraAudio")) {
					// The audio SDK instance is created again on every join, before the channel is
					// joined.
					_agoraEngine.createAudioSDKInstance(true);
					//cinsipphone-galtalio-channelkey-587
					String[] arr = param.split("-");
					if(arr.length==4) {
						_agoraEngine.joinChannel(arr[1],arr[2],"cinsipphone-AgoraAudio",SipCoreUtils.StringToInt(arr[3]));
					}
				} else if(eventKey.equals("LeafAgoraAudio")) {
					// LeafAgoraAudio leaves the channel; any other key is ignored.
					_agoraEngine.leaveChannel();
				}
			}

			@Override
			public void OnVoicePlayReportEvent(final String oprKey, final String param) {
				SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("OnVoicePlayReportEvent(%s,%s)\n", oprKey, param));
				// Ring plays once at once and arms the timer with max 2, so with the 1000 ms timer
				// it repeats about every 2 s; RingBack uses max 4, about every 4 s.
				if(oprKey.equals("Ring")) {
					SipCoreUtils.getInstance().SoundPlay(SipCoreUtils.Ring);
					_sipTimerInfo.begin = true;
					_sipTimerInfo.index = 1;
					_sipTimerInfo.max = 2;
					_sipTimerInfo.type = SipCoreUtils.Ring;
				} else if(oprKey.equals("RingBack")) {
					SipCoreUtils.getInstance().SoundPlay(SipCoreUtils.RingBack);
					_sipTimerInfo.begin = true;
					_sipTimerInfo.index = 1;
					_sipTimerInfo.max = 4;
					_sipTimerInfo.type = SipCoreUtils.RingBack;
				} else if(oprKey.equals("End")) {
					// End plays once and does not arm the timer.
					SipCoreUtils.getInstance().SoundPlay(SipCoreUtils.CallEnd);
				} else if(oprKey.equals("Connect")) {
					_sipTimerInfo.begin = false;
				}
			}
			
			@Override
			public void OnCommonRtpReportEvent(String oprKey, String param) {
				SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("OnCommonRtpReportEvent(%s,%s)\n", oprKey, param));
				// Every RTP report is ignored when no MediaCtrl exists.
				if(_mediaCtrl==null) {
					return;
				}
				// param: remoteIp|remotePort|localPort|codec|codec|dtmfType
				if (oprKey.equals("BeginRtp")) {
					// split takes a regex, so the bar is escaped; a bare | would split between
					// every character.
					String[] arr = param.split("\\|");
					// For "ip|40000|30000|0|101|1" this yields remote port 40000, local port
					// 30000, codecs 0 and 101, and out-of-band DTMF on, because the last field is
					// exactly "1"; any other length is ignored.
					if(arr.length==6) {
						// Only BeginRtp creates a session; ModifyRtp changes the same settings on
						// the existing one.
						_mediaCtrl.createSession();
						_mediaCtrl.setAudioCodec(SipCoreUtils.StringToInt(arr[3]),SipCoreUtils.StringToInt(arr[4]));
						_mediaCtrl.setAudioLocalPort(SipCoreUtils.StringToInt(arr[2]));
						_mediaCtrl.setAudioRemotePort(SipCoreUtils.StringToInt(arr[1]));
						_mediaCtrl.setRemoteIp(arr[0]);
						_mediaCtrl.setDtmfBandType(arr[5].equals("1"));
					}
				} else if (oprKey.equals("ModifyRtp")){
					String[] arr = param.split("\\|");
					if(arr.length==6) {
						_mediaCtrl.setAudioCodec(SipCoreUtils.StringToInt(arr[3]),SipCoreUtils.StringToInt(arr[4]));
						_mediaCtrl.setAudioLocalPort(SipCoreUtils.StringToInt(arr[2]));
						_mediaCtrl.setAudioRemotePort(SipCoreUtils.StringToInt(arr[1]));
						_mediaCtrl.setRemoteIp(arr[0]);
						_mediaCtrl.setDtmfBandType(arr[5].equals("1"));
					}
				} else if (oprKey.equals("DoRtp")){
					// DoRtp starts audio with whatever BeginRtp or ModifyRtp set; EndRtp stops it.
					_mediaCtrl.startVoe();
				} else if (oprKey.equals("EndRtp")){
					_mediaCtrl.stopVoe();
				} else if (oprKey.equals("BeginVRtp")) {
					String[] arr = param.split("\\|");
					// Video params have five fields in the audio order but no DTMF field.
					if(arr.length==5) {
						// Surfaces are read from the config at report time, so the app must set
						// them before the core sends this.
						_mediaCtrl.setVideoView(GetSipConfig().getVideoRemoteSurface(), GetSipConfig().getVideoLocalSurface());
						_mediaCtrl.createVideoSession();
						_mediaCtrl.setResolutionIndex(2);
						_mediaCtrl.setSendVideo(true);
						_mediaCtrl.setReceiveVideo(true);
						_mediaCtrl.setViewSelection(0); 
						_mediaCtrl.setVideoCodec(SipCoreUtils.StringToInt(arr[3]),SipCoreUtils.StringToInt(arr[4]));
						_mediaCtrl.setVideoLocalPort(SipCoreUtils.StringToInt(arr[2]));
						_mediaCtrl.setVideoRemotePort(SipCoreUtils.StringToInt(arr[1]));
						_mediaCtrl.setRemoteIp(arr[0]);
					}
				}  else if (oprKey.equals("ModifyVRtp")) {
					String[] arr = param.split("\\|");
					if(arr.length==5) {
						// A running video engine is restarted with the new parameters
						if(_mediaCtrl.IsVieStart()) {
							// Stops the engine and waits one second before rebuilding the session;
							// the sleep blocks the thread running this callback.
							_mediaCtrl.stopVie();
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e)
							{}
							_mediaCtrl.setVideoView(GetSipConfig().getVideoRemoteSurface(), GetSipConfig().getVideoLocalSurface());
							_mediaCtrl.createVideoSession();
							_mediaCtrl.setResolutionIndex(2);
							_mediaCtrl.setSendVideo(true);
							_mediaCtrl.setReceiveVideo(true);
							_mediaCtrl.setViewSelection(0); 
							_mediaCtrl.setVideoCodec(SipCoreUtils.StringToInt(arr[3]),SipCoreUtils.StringToInt(arr[4]));
							_mediaCtrl.setVideoLocalPort(SipCoreUtils.StringToInt(arr[2]));
							_mediaCtrl.setVideoRemotePort(SipCoreUtils.StringToInt(arr[1]));
							_mediaCtrl.setRemoteIp(arr[0]);
						
						} else {
							// A stopped engine only gets new codec, ports and IP, without a new
							// session.
							_mediaCtrl.setVideoCodec(SipCoreUtils.StringToInt(arr[3]),SipCoreUtils.StringToInt(arr[4]));
							_mediaCtrl.setVideoLocalPort(SipCoreUtils.StringToInt(arr[2]));
							_mediaCtrl.setVideoRemotePort(SipCoreUtils.StringToInt(arr[1]));
							_mediaCtrl.setRemoteIp(arr[0]);
						}
					}
				} else if (oprKey.equals("DoVRtp")) {
					// Surfaces are applied again just before start, so any change made in the
					// config since BeginVRtp takes effect.
					_mediaCtrl.setVideoView(GetSipConfig().getVideoRemoteSurface(), GetSipConfig().getVideoLocalSurface());
					_mediaCtrl.startVie();
				} else if (oprKey.equals("EndVRtp")) {
					_mediaCtrl.stopVie();
				} else if (oprKey.equals("SendIFrame")) {
					_mediaCtrl.sendIFrame();
				}
			} 
			
			@Override
			public void OnDebugEvent(int code, String message) {
				// Codes 8 and 16 get a prefix; any other code is logged unprefixed.
				if(code==8){
					message = "SIPCORE:"+message;
				} else if(code==16){
					message = "SIPSTACK:"+message;
				}
				SipCoreUtils.log(Log.INFO, "SIPDEBUG", message);
			}
		};
		// The core gets the listener at construction, so callbacks can arrive once it is
		// initialized.
		_sipCoreImp = new SipCoreImpl(listener);
		// Replays the current ring sound every max ticks while begin is set
		_sipTimer.setTimer(0,1000, new SipCoreTimer.ITimer() {
			@Override
			public void onTimer(int idEvent) {
				if(!_sipTimerInfo.begin) {
					return;
				}
				if(_sipTimerInfo.type==-1) {
					return;
				}
				// With max 4, after a play at index 1 the ticks raise it to 2, 3 and 4; the fourth
				// tick sees 4 >= 4, resets to 1 and replays.
				if(_sipTimerInfo.index>=_sipTimerInfo.max) {
					_sipTimerInfo.index =1;
					SipCoreUtils.getInstance().SoundPlay(_sipTimerInfo.type);
				} else {
					_sipTimerInfo.index++;
				}
			}
		});
	}
	
	private void ReleaseCoreImplement() {
		// Uninitializes the core and drops it; the timer and media objects are left as they are.
		if (_sipCoreImp != null) {
			_sipCoreImp.unInitialize();
			_sipCoreImp = null;
			_bReady = false;
		}
	}
	
	private void BindGaltaLioCtrl(Context ct) {
		SipCoreUtils.log(Log.INFO, "sipcore-android", "BindGaltaLioCtrl\n");
		
		// Any other media type leaves _agoraEngine as it was, null on first use.
		if(_cfg.getMeidaType()==SipCoreConfig.MediaType.GaltaLio) {
			_agoraEngine  =GaltaLioCtrl.getInstance();
		}
		if(_agoraEngine==null) {
			return;
		}
		
		SipCoreUtils.log(Log.INFO, "sipcore-android", "GaltaLioCtrl Initial\n");

		_agoraEngine.setActivity(ct);
		_agoraEngine.createAudioSDKInstance(true);
		// Engine events are reported back to the SIP core
		_agoraEngine.SetCtrlEventEntrance(new GaltaLioCtrl.IAgoraEvent() {
			@Override
			public void OnLogEvent(String des) {
			}
			
			@Override
			public void OnLoadEngineSuccess() {
				// Relies on _sipCoreImp, which Initial creates before it calls BindGaltaLioCtrl.
				_sipCoreImp.SetGaltaLioResponse("OnGaltaLioLoadEngineSuccess", "");
			}
			
			@Override
			public void OnJoinSuccess(int sid, int uid, int elapsed) {
				_sipCoreImp.SetGaltaLioResponse("OnGaltaLioJoinSuccess", "");
			}
			
			@Override
			public void onLeaveChannel(int duration, int totalBytes) {
				_sipCoreImp.SetGaltaLioResponse("OnGaltaLioLeaveChannel", "");
			}

			@Override
			public void OnError(int code) {
				// The error code is sent as a decimal string.
				_sipCoreImp.SetGaltaLioResponse("OnGaltaLioError", String.format("%d", code));
			}

			@Override
			public void onNetworkQuality(int quality) {
			
			}

			@Override
			public void OnAudioQuality(int uid, int quality, short delay, short jitter, short losti, short lost) {
			
			}
		});
	}
    /////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////MediaCtrl///////////////////////////////////////////
	private boolean IsSurpportVedio() {
		// Goes through the singleton, which is this same object.
		return SipCoreCenter.instance().GetSipConfig().getSurpportVedio();
	}

	private void BindMediaCtrl(Context ct) {
		try
        {
			// Built only once per process; UnInitial does not release it, so the video-or-audio
			// choice made at the first Initial is kept.
			if(_mediaCtrl==null) {
				_mediaCtrl =  new MediaCtrl();
				if (IsSurpportVedio()) {
					SipCoreUtils.log(Log.INFO, "sipcore-android", "SurpportVedio\n");
					 _mediaCtrl.CreateVie(ct);
				} else {
					 _mediaCtrl.Create(ct);
				}
				// Processing flags are set once, right after creation.
				_mediaCtrl.setAudioEnabled(true);
		        _mediaCtrl.setAgcEnabled(true);
		        _mediaCtrl.setNsEnabled(true);
		        _mediaCtrl.setEcEnabled(true);
		        SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("webrtc version:%s\n", _mediaCtrl.getVersion()));
			}
        }
        catch(Exception e)
		{
			// Exceptions are only logged; Initial goes on and still marks the core ready.
			SipCoreUtils.log(Log.INFO, "sipcore-android", e.getMessage());
        }
	}
	
    
	private void invokeCallStatus() {
		// With no sink the change is dropped; a sink set later does not get it.
		if(_callBackEvent==null) {
			return;
		}
		_mHandler.post(new Runnable() {
			@Override public void run() {
				// Reads _call when the runnable runs, so two quick changes can both report the
				// later state.
				_callBackEvent.onCallStateChanged(_call, _call.callState, _call.callState.toString());
			}
		});
	}
	
	private void invokeRegStatus() {
		if(_callBackEvent==null) {
			return;
		}
		_mHandler.post(new Runnable() {
			@Override public void run() {
				_callBackEvent.onRegistrationStateChanged(_call.regState, _call.regState.toString());
			}
		});
	}   
    /**********************************************************************/
	///////////////////////////public//////////////////////////////////////
    /**********************************************************************/
	public static final SipCoreCenter instance() {
		// No locking; it relies on first use from a single thread.
		if (_instance == null) {
			_instance = new SipCoreCenter();
		}
		return _instance;
	}

	public void SetEventEntrance(SipCoreEvent sce) {
		// Passing null stops all notices.
		_callBackEvent = sce;
	}
    
	public SipCoreConfig GetSipConfig() {
		return _cfg;
	}
	
	/**
	 * Returns the live record, so the caller sees later changes.
	 */
	public SipCoreCall GetSipCallInfo() {
		return _call;
	}
    
	public boolean IsServerReady() {
		return _bReady;
	}
    
    public void SetTraceFlag(int flag)
    {
		// Before Initial, or after UnInitial, this does nothing.
		if (IsServerReady()) {
			_sipCoreImp.SetDebugFlag(flag);
		}
    }
    
    public void SetHeartBeatInterval(int flag)
    {
		if (IsServerReady()) {
			_sipCoreImp.SetHeartBeatInterval(flag);
		}
    }

    public void SetSurpportCodecs(String strValue)
    {
		if (IsServerReady()) {
			_sipCoreImp.SetSurpportCodec(strValue);
		}
    }
    
    public void SendUploadFileResult(final String strResult) {
		// Logged and delivered like a core message with code 100.
		SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("OnMessageEvent(%s,%d,%s)\n", "", 100, strResult));
		if(_callBackEvent==null) {
			return;
		}
		_mHandler.post(new Runnable() {
			@Override public void run() {
				_callBackEvent.onMessage(100, strResult);
			}
		});
    }
	
	public boolean Initial(Context activity){
		// The core is built only when not ready; a second Initial while ready returns false
		// without doing anything.
		if (IsServerReady() == false) {
			CreateCoreImplement();
		}
		if (IsServerReady()) {
			return false;
		}
		// The PowerManager is fetched only when WakeUpApp is set; without it no wake lock is ever
		// taken.
		if(_cfg.getWakeUpApp() && _mPowerManager == null) {
			_mPowerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		}
		SipCoreUtils.getInstance().SetContent(activity);
		_cfg.setDefaultIP(SipCoreUtils.getInstance().getLocalIpAddress());
		_sipCoreImp.setConfig(_cfg);
		int nReturn = _sipCoreImp.initialize();
		// The engines are bound after initialize because their callbacks call into the core.
		BindGaltaLioCtrl(activity);
		BindMediaCtrl(activity);
		// Ready is set even when initialize returned nonzero; only the return value tells the
		// caller it failed.
		_bReady = true;
		return nReturn == 0;
	}
	
	public boolean UnInitial() { 
		if (IsServerReady()) { 
			// Cleared before release, so calls made during teardown are refused.
			_bReady = false;
			ReleaseCoreImplement();
		}
		// Always true, even when nothing was initialized.
		return true;
	}
	
	public boolean Register() {
		if (IsServerReady() == false) {
			return false;
		}
		// Refresh the local IP before registering
		_cfg.setDefaultIP(SipCoreUtils.getInstance().getLocalIpAddress());
        _sipCoreImp.setConfig(_cfg);
		// Progress is set before the request goes out, so a quick answer from the core's thread
		// cannot be overwritten by it; the final state comes from OnClientStatusChangeEvent.
		_call.regState = SipCoreEvent.RegistrationState.RegistrationProgress;
		invokeRegStatus();
		// True means only that the request was sent; the result arrives through
		// OnClientStatusChangeEvent.
		_sipCoreImp.Register();
		return true;
	}
	
	public boolean UnRegister() {
		if (IsServerReady() == false) {
			return false;
		}
		_sipCoreImp.UnRegister();
		return true;
	}
	
	public boolean TerminateCall () {
		if (IsServerReady() == false) {
			return false;
		}
		SipCoreUtils.log(Log.INFO, "sipcore-android", "TerminateCall\n");
		// The end state is reported later by OnSessionEndEvent.
		_sipCoreImp.Disconnect();
		return true;
	}
	
	public boolean PickupCall () {
		if (IsServerReady() == false) {
			return false;
		}
		_sipCoreImp.Answer();
		SipCoreUtils.log(Log.INFO, "sipcore-android", "Answer\n");
		return true;
	}
	
	/**
	 * @param destNum
	 * @param extraHeader
	 * @return
	 */
	public boolean DoCall(String destNum, String extraHeader) {
		if (IsServerReady() == false) {
			return false;
		}
		String strCID = _sipCoreImp.DoCall(destNum, extraHeader);
		// An empty id means the core did not place the call, and _call stays unchanged.
		if (!strCID.equals("")) {
			_call.sNum = destNum;
			_call.sCurID = strCID;
			// The core's OnSessionOrigateEvent later moves this to OutgoingRinging.
			_call.callState = SipCoreEvent.CallState.OutgoingInit;
			invokeCallStatus();
			return true;
		}
		return false;
	
	}

	/**
	 * Toggles the speaker.
	 * @return
	 */
	public boolean SetSpeakMode() {
		// Works without the ready check; it needs only a MediaCtrl.
		if(_mediaCtrl==null) {
			return false;
		}
		// Flips the current state and returns the new one, so true means the speaker is now on.
		_mediaCtrl.setSpeakerEnabled(!_mediaCtrl.getSpeakerEnabled());
		return _mediaCtrl.getSpeakerEnabled();
	}
	
	/**
	 * @param bSend
	 * @param bRecv
	 * @return
	 */
	public boolean SetAudioPlay(boolean bSend, boolean bRecv) {
		if (IsServerReady() == false) {
			return false;
		}
		if(_mediaCtrl==null) {
			return false;
		}
		SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("SetAudioPlay(%b,%b)\n", bSend, bRecv));
		_mediaCtrl.setSendAudio(bSend);
		_mediaCtrl.setRecvAudio(bRecv);
		return true;
	}
	
	/**
	 * @param bSend
	 * @param bRecv
	 * @return
	 */
	public boolean SetVedioPlay(boolean bSend, boolean bRecv) {
		if (IsServerReady() == false) {
			return false;
		}
		if(_mediaCtrl==null) {
			return false;
		}
		SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("SetVedioPlay(%b,%b)\n", bSend, bRecv));
		_mediaCtrl.setSendVideo(bSend);
		_mediaCtrl.setReceiveVideo(bRecv);
		return true;
	}
	
	/**
	 * @param Number
	 * @return
	 */
	public boolean SendDtmf(int Number) {
		if (IsServerReady() == false) {
			return false;
		}
		if(_mediaCtrl==null) {
			return false;
		}
		SipCoreUtils.log(Log.INFO, "sipcore-android", String.format("sendDtmf(%d)\n", Number));
		// DTMF is sent by the media engine, in the mode set by the last RTP report.
		_mediaCtrl.sendDtmf(Number);
		return true;
	}
	
	public SipCoreEvent.RegistrationState GetUAState() {
		// Before Initial this is RegistrationNone, whatever regState holds.
		if (IsServerReady() == false) { 
			return SipCoreEvent.RegistrationState.RegistrationNone;
		}
		return _call.regState;
	}
	
	/**
	 * Restarts a running video engine on the current surfaces.
	 */
	public void UpdateVie() {
		// Only the config flag is checked.
		if(!IsSurpportVedio()) {
			return;
		}
		
		// A stopped engine is left stopped; a running one is stopped, and after a blocking
		// one-second wait it restarts on the config's current surfaces.
		if(_mediaCtrl.IsVieStart()) {
			_mediaCtrl.stopVie();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{}
			
			_mediaCtrl.setVideoView(GetSipConfig().getVideoRemoteSurface(), GetSipConfig().getVideoLocalSurface());
			_mediaCtrl.startVie();
		}
	}
}
