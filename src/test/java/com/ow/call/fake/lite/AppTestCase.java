package com.ow.call.fake.lite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ow.call.fake.lite.ad.AdUtils;
import com.ow.call.fake.lite.pref.Prefer;
import com.ow.call.fake.lite.promote.Umeng;
import com.ow.call.fake.lite.trans.CoreService;
import com.ow.call.fake.lite.util.SysUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests. The ad self-check stays in force: AdUtils.killSelf still asks for the
 * end of the process, and only its System.exit is refused so that the test JVM lives on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static {
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkPermission(Permission perm, Object context) {
                }

                @Override
                public void checkExit(int status) {
                    for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                        if ("killSelf".equals(e.getMethodName())) {
                            throw new SecurityException("the test JVM refuses killSelf's exit");
                        }
                    }
                }
            });
        }
    }

    /** App's init thread stores the default ringtone once (Prefer.init); tests start after it. */
    @Before
    public void awaitAppInit() throws Exception {
        await(() -> Prefer.getPref().getBoolean("key_inited", false));
    }

    /** The app caches services and settings in static fields, which outlive one test's app. */
    @After
    public void resetStatics() throws Exception {
        for (Class<?> c : new Class<?>[] {Prefer.class, AdUtils.class, Umeng.class, SysUtils.class,
                CoreService.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Waits up to 10 s for a background thread's work, idling the main looper meanwhile. */
    protected static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
