/*
 * Android service that stores itself in a static field when created, so package code can reach it
 * through getInstance. It does not offer binding, because onBind returns null.
 */
package com.bravezo.siphone.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SipCoreService extends Service
{
    private static SipCoreService instance = null;
    
    static SipCoreService getInstance(){
        return instance;
    }
    
    @Override
    public void onCreate()
    {
        SipCoreService.instance = this;
        super.onCreate();
    }
 
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    public synchronized void onDestroy()
    {

        super.onDestroy();
    }
}
