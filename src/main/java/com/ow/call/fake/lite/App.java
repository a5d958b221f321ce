/*
 * Keeps a static handle to the Application, set first in onCreate so getApp works for everything
 * after it. AdUtils.initSecretKey runs on the main thread; the rest runs on a minimum-priority
 * background thread and may finish after onCreate returns.
 */
package com.ow.call.fake.lite;

import android.app.Application;

import com.ow.call.fake.lite.ad.AdUtils;
import com.ow.call.fake.lite.pref.Prefer;
import com.ow.call.fake.lite.promote.Umeng;

public class App extends Application {

    private static Application sApp;

    private void setApp(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        // Returns null if called before onCreate.
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setApp(this);
        AdUtils.initSecretKey();

        asyncInit();
    }

    private void asyncInit() {
        // Remaining initialization runs on a low-priority background thread.
        Thread thd = new Thread(new Runnable() {
            public void run() {
                Prefer.init();
                AdUtils.checkMe();

                Umeng.onApplicationCreate();
            }
        });

        thd.setPriority(Thread.MIN_PRIORITY);
        thd.start();
    }
}
