/*
 * Runs repeating timers keyed by an integer id, each driven by its own background thread that
 * sleeps for the interval and then posts an empty message to a Handler. The Handler is created
 * inside setTimer, so it binds to the Looper of the calling thread, and onTimer callbacks arrive
 * on that thread. Each message adds the interval to a running sum, and the callback fires only
 * when the sum reaches callbackInterval. Entries live in a list searched by id; killTimer clears
 * the run flag and drops the entry, and restart sets the sum back to zero.
 */
package com.bravezo.cinvccbar.acp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class AcpTimer {
	public class AcpTimerImp{
		public AcpTimerHandler _timerhandle = null;
		public AcpTimerThread _timerthread = null;
		public Thread _mainThread = null;
	}
	List<AcpTimerImp> _arrTimerImp = new ArrayList<AcpTimerImp>();
	
	/**
	 * Searches the list in order and returns the first entry whose handler has this id, or null if
	 * there is none.
	 */
	private AcpTimerImp getTimerImpByIdEvent(int idEvent){
		for(int i=0;i<_arrTimerImp.size();i++){
			if(_arrTimerImp.get(i)._timerhandle.getIdEvent() == idEvent)
				return _arrTimerImp.get(i);
		}
		return null;
	}
	
	public void killTimer(int idEvent){
		AcpTimerImp imp = getTimerImpByIdEvent(idEvent);
		// The thread sees the cleared flag only after its current sleep ends, and then leaves its
		// loop.
		if(imp!=null && imp._timerthread!=null){
			if(imp._timerthread.isRun())
				imp._timerthread.runFlag(false);
			imp._timerhandle = null;
			imp._timerthread = null;
			imp._mainThread = null;
			_arrTimerImp.remove(imp);
		}
	}
	
	public void setTimer(int idEvent,int interval,AcpCallBack.ITimer timer){
		setTimer(idEvent,interval,interval,timer);
	}
	
	public void setTimer(int idEvent,int interval,int callbackInterval,AcpCallBack.ITimer timer){
		AcpTimerImp imp = getTimerImpByIdEvent(idEvent);
		// An id already in use is left as it is: its interval and callback do not change and no
		// second thread starts.
		if( null != imp )
		{
			return;
		}
		if(imp == null){
			imp = new AcpTimerImp();
			imp._timerhandle = new AcpTimerHandler(timer,idEvent,interval,callbackInterval);
			imp._timerthread = new AcpTimerThread(imp._timerhandle,interval);
			imp._mainThread = new Thread(imp._timerthread);
			_arrTimerImp.add(imp);
		}
		
		if(!imp._timerthread.isRun()){
			imp._timerthread.runFlag(true);
			imp._mainThread.start();
		}
	}
	
	public void restart(int idEvent){
		AcpTimerImp imp = getTimerImpByIdEvent(idEvent);
		if(imp!=null && imp._timerhandle!=null)
			imp._timerhandle.restart();
	}
	
	
	public static class AcpTimerHandler extends Handler{
        private AcpCallBack.ITimer _timerEvent = null;
        private int _interval;
        private int _callbackInterval;
        private int _idEvent;
        private int _sumInterval = 0;
        public AcpTimerHandler(AcpCallBack.ITimer timer,int idEvent,int interval,int callbackInterval){
        	_timerEvent = timer;
        	_interval = interval;
        	_callbackInterval = callbackInterval;
        	_idEvent = idEvent;
        }
        public void restart(){
        	_sumInterval = 0;
        }
        public int getIdEvent(){
        	return _idEvent;
        }
        @Override     
        public void handleMessage(Message msg)     
        {     
            super.handleMessage(msg);   
            if(_timerEvent!=null){
            	// With interval 100 and callbackInterval 500, the sum goes 100, 200, 300, 400,
            	// 500, so the fifth message fires onTimer and resets the sum to 0. The
            	// three-argument overload passes the same value for both, so there every message
            	// fires.
            	_sumInterval+=_interval;
            	if(_sumInterval>=_callbackInterval){
            		_sumInterval = 0;
            		_timerEvent.onTimer(_idEvent);
            	}
            }
        }  
	}

	public class AcpTimerThread implements Runnable{
		AcpTimerHandler _handler;
		/**
		 * True while the loop should keep sleeping and posting: setTimer sets it with
		 * runFlag(true) before starting the thread, and killTimer ends the loop with
		 * runFlag(false).
		 */
		boolean _isStop = false;
		int _sleepInterval =-1;
		public AcpTimerThread(AcpTimerHandler handler,int sleepInterval){
			_handler = handler;
			_sleepInterval = sleepInterval;
		}
		
		public boolean isRun(){
			return _isStop;
		}
		public void runFlag(boolean bFlag){
			_isStop = bFlag;
		}
        @Override
        public void run() {
            while(true){
                try {
                    // If sleep is interrupted, no message is posted for that cycle and the loop
                    // checks the flag again.
                    if(_isStop)
                    {
                        Thread.sleep(_sleepInterval);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("timer", "");
                        msg.setData(bundle);
    					_handler.sendMessage(msg);
                        }
                    else
                    	break;
                } catch (InterruptedException e) {
                }
           	}
        }

	}
}
