/*
 * Android service that, when started, prepares the shared TLS socket factory through
 * HttpClientManager.init; it cannot be bound and is not restarted if killed.
 */
package com.zendelix.shared.web;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zendelix.shared.DBLog;

public class InitService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DBLog.d("InitService", "onStartCommand");
        HttpClientManager.init(this);
        return START_NOT_STICKY;
    }
}
