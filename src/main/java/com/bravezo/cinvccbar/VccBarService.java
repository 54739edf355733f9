/*
 * Android service that, when the system constructs it, stores itself in a static reference that
 * VccBarCtrl polls to learn it has started. It returns no binder, so it is only started.
 */
package com.bravezo.cinvccbar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class VccBarService extends Service
{

    static VccBarService getInstance()
    {
        return instance;
    }

    private static VccBarService instance;
    /**
     * Construction, not onCreate, publishes the instance.
     */
    public VccBarService()
    {
        instance = this;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

    };

    @Override
    public IBinder onBind(Intent intent){
        return null;
    };

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
    };

}
