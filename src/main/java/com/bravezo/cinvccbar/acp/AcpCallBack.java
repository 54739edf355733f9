/*
 * Groups three callback contracts: delivery of an ACPEvent_t, notification with an AcpCallInfo and
 * an event code, and a timer tick carrying an event code.
 */
package com.bravezo.cinvccbar.acp;

/**
 * ACP 回调接口
 */
public interface AcpCallBack {
	/**
	 * CTI事件既回调消息
	 */
    public interface IAcpMessage {
        void onRecieve( ACPEvent_t event); 
    }
    
    public interface IAcpCallInfo
    {
    	void onNotify(AcpCallInfo callInfo,int curEvent);
    }
    
    public interface ITimer
    {
    	void onTimer(int curEvent);
    }
}
