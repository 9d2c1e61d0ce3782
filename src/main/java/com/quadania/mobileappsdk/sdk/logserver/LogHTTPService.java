package com.quadania.mobileappsdk.sdk.logserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;

/**
 * The log-collection service that init starts when config.log is set; a plain started service.
 */
public class LogHTTPService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ZTLog.i("LogHTTPService", "日志服务已启动");
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
