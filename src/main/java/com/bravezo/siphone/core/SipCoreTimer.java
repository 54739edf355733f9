/*
 * Provides repeating timers keyed by an integer id. setTimer starts one background thread per id;
 * the thread sleeps for the interval and then posts a message to a Handler. The Handler adds up
 * the elapsed ticks and calls the ITimer callback once the callback interval is reached. killTimer
 * stops the thread loop and forgets the id, and restart resets the tick count.
 */
package com.bravezo.siphone.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class SipCoreTimer {

	public interface ITimer {
		void onTimer(int id);
	}

	/**
	 * Created inside setTimer, so it binds to the calling thread's Looper, and onTimer runs on
	 * that thread. Example: interval 100 and callbackInterval 500 give one callback on every fifth
	 * message.
	 */
	public static class TimerHandler extends Handler {
		private ITimer _timerEvent = null;
		private int _interval;
		private int _callbackInterval;
		private int _srcInt = 0;
		private int _idEvent;

		public TimerHandler(ITimer event, int idEvent, int interval,
				int callbackInterval) {
			_timerEvent = event;
			_interval = interval;
			_callbackInterval = callbackInterval;
			_idEvent = idEvent;
		}

		/**
		 * Zeroing the count delays the next callback by a full callbackInterval.
		 */
		public void restart() {
			_srcInt = 0;
		}

		public int getIdEvent() {
			return _idEvent;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != _timerEvent) {
				_srcInt += _interval;
				if (_srcInt >= _callbackInterval) {
					_srcInt = 0;
					_timerEvent.onTimer(_idEvent);
				}
			}
		}
	}

	/**
	 * Loops while the flag set by runFlag is true. Clearing the flag ends the thread after its
	 * current sleep. An interrupt is swallowed and the loop goes on.
	 */
	public class TimerThread implements Runnable {
		TimerHandler _handler;
		boolean _isStop = false;
		int _sleepInterval = -1;

		public TimerThread(TimerHandler handler, int sleepInterval) {
			_handler = handler;
			_sleepInterval = sleepInterval;
		}

		public boolean isRun() {
			return _isStop;
		}

		public void runFlag(boolean bFlag) {
			_isStop = bFlag;
		}

		public void run() {
			while (_isStop) {
				try {
					Thread.sleep(_sleepInterval);
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("timer", "");
					msg.setData(b);
					_handler.sendMessage(msg);
				} catch (InterruptedException interruptedException) {
				}
			}
		}
	}

	public class TimerImp {
		public TimerHandler _timerhandle = null;
		public TimerThread _timerthread = null;
		public Thread _mainThread = null;
	}

	List<TimerImp> _arrTimerImp = new ArrayList<TimerImp>();

	private TimerImp getTimerImpByIdEvent(int idEvent) {
		for (int i = 0; i < _arrTimerImp.size(); ++i) {
			if (_arrTimerImp.get(i)._timerhandle.getIdEvent() == idEvent)
				return _arrTimerImp.get(i);
		}
		return null;
	}

	public void killTimer(int idEvent) {
		TimerImp imp = getTimerImpByIdEvent(idEvent);
		if (imp != null && imp._timerthread != null) {
			if (imp._timerthread.isRun())
				imp._timerthread.runFlag(false);
			imp._timerhandle = null;
			imp._timerthread = null;
			imp._mainThread = null;
			_arrTimerImp.remove(imp);
		}
	}

	/**
	 * With callbackInterval equal to interval, the callback fires on every tick.
	 */
	public void setTimer(int idEvent, int interval, ITimer event) {
		setTimer(idEvent, interval, interval, event);
	}

	public void setTimer(int idEvent, int interval, int callbackInterval,
			ITimer event) {
		// An id already in use is left unchanged: the new interval, callback interval and listener
		// are ignored.
		TimerImp imp = getTimerImpByIdEvent(idEvent);
		if (imp != null) {
			return;
		}
		if (imp == null) {
			imp = new TimerImp();
			imp._timerhandle = new TimerHandler(event, idEvent, interval,
					callbackInterval);
			imp._timerthread = new TimerThread(imp._timerhandle, interval);
			imp._mainThread = new Thread(imp._timerthread);
			_arrTimerImp.add(imp);
		}
		// The flag is set before start, so run does not exit at once.
		if (!imp._timerthread.isRun()) {
			imp._timerthread.runFlag(true);
			imp._mainThread.start();
		}
	}

	public void restart(int idEvent) {
		TimerImp imp = getTimerImpByIdEvent(idEvent);
		if (imp != null && imp._timerhandle != null)
			imp._timerhandle.restart();
	}
}
