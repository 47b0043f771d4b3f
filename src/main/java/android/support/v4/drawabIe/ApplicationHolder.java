/*
 * Holds an Application instance built by reflection from a class whose name is decoded at runtime,
 * and forwards lifecycle calls to it. init must run first: it stores the context in ContextHolder,
 * reads the boot mode and, when ShellConfig.active is set, loads a native library through the
 * class loader from ContextHolder. create with type 0 builds the instance and type 1 passes a
 * context to it, so type 0 has to come before type 1. Each step ORs a bit into stateFlags, which
 * logState prints with the boot mode to show how far setup got.
 */
package android.support.v4.drawabIe;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Locale;

public class ApplicationHolder {
    /**
     * Bit values for stateFlags, each marking one completed step; they are ORed, so a logged value
     * of 255 (1+2+4+8+16+32+64+128) means every step from INIT_STARTED through APPLICATION_CREATED
     * ran.
     */
    private static final int INIT_STARTED = 1;
    private static final int FALLBACK_METHOD_LOOKED_UP = 1024;
    private static final int APPLICATION_CREATED = 128;
    private static final int CREATE_CALLED = 16;
    private static final int CONTEXT_HELD = 2;
    private static final int FALLBACK_METHOD_CALLED = 2048;
    private static final int ATTACH_METHOD_LOOKED_UP = 256;
    private static final int CLASS_LOADER_READ = 32;
    private static final int BOOT_MODE_READ = 4;
    private static final int API14_CALLBACK_CREATED = 4096;
    private static final int ATTACH_METHOD_CALLED = 512;
    private static final int APPLICATION_CLASS_LOADED = 64;
    private static final int INIT_DONE = 8;
    private static final int API18_CALLBACK_CREATED = 8192;
    private static final String LOG_TAG = "a";
    private static final String TAG = StringDecoder.decode("S:49.XJ,e+;!2+6=");
    /**
     * Cumulative bitmask of the flags above; addFlag only ORs bits in and nothing clears them.
     */
    private int stateFlags = 0;
    /**
     * Null until createApplication succeeds; every lifecycle forwarder checks it and reports the
     * missed call instead of throwing.
     */
    Application application = null;
    private int bootMode = 0;
    /**
     * Built at construction; dumpState runs it only when ShellConfig.active is true.
     */
    Runnable lazyRunnable = createRunnable();

    /**
     * Loads the named class through the context's own class loader and instantiates it with its
     * no-argument constructor. The flags record how far it got, e.g. 32|64 without 128 means the
     * class loaded but construction failed. Any exception is logged and the current application
     * field is returned, which is still null after a first failed attempt.
     */
    private Object createApplication(Context context) {
        try {
            ClassLoader classLoader = context.getClassLoader();
            addFlag(CLASS_LOADER_READ);
            if (classLoader != null) {
                Class cls = classLoader.loadClass(StringDecoder.decode("e+0,.S4!a:IuQ9NTT9xQcn0q.:N9QXCw2+lkYX?p2b5 "));
                addFlag(APPLICATION_CLASS_LOADED);
                if (cls != null) {
                    application = (Application) cls.newInstance();
                    addFlag(APPLICATION_CREATED);
                }
            }
        } catch (Exception e) {
            DebugLog.printException(LOG_TAG, e);
        }
        return application;
    }

    /**
     * Calls a one-Context-argument method looked up on the application built by createApplication;
     * result drops to 0 when that method is not found or throws, which triggers the second lookup
     * below.
     */
    private Object attachContext(Context context) {
        int result = 1;
        try {
            Method method = ReflectUtil.findMethod(application, StringDecoder.decode("YX?9Y:No"), Context.class);
            addFlag(ATTACH_METHOD_LOOKED_UP);
            if (method != null) {
                method.invoke(application, context);
                addFlag(ATTACH_METHOD_CALLED);
            } else {
                result = 0;
            }
        } catch (Exception e) {
            DebugLog.printException(LOG_TAG, e);
            result = 0;
        }
        // Falls back to a second method when the first one is missing or fails.
        if (result == 0) {
            try {
                Method method = ReflectUtil.findMethod(application, StringDecoder.decode("YX?9Y:NoQn6,.TNv2m?ldHQ "), Context.class);
                addFlag(FALLBACK_METHOD_LOOKED_UP);
                if (method != null) {
                    method.invoke(application, context);
                    addFlag(FALLBACK_METHOD_CALLED);
                }
            } catch (Exception e) {
                DebugLog.printException(LOG_TAG, e);
            }
        }
        // Returns the same instance whether or not either call succeeded; flag 512 or 2048 shows
        // which call ran.
        return application;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Logs a formatted message naming the method that had no application to receive it.
     */
    public int reportMissing(String method) {
        return DebugLog.printFormat(LOG_TAG, StringFormatter.format(StringDecoder.decode(";+hlI+luc3?h2nNlI+l,I+412+wuIH!wfQ  ")), method);
    }

    @TargetApi(18)
    public Object createApi18Callback() {
        Api18Callback callback = new Api18Callback(this);
        addFlag(API18_CALLBACK_CREATED);
        return callback;
    }

    // Records progress bits that logState reports.
    public void addFlag(int flag) {
        stateFlags |= flag;
    }

    public void logInfo(String methodName) {
        Log.i(StringDecoder.decode("cb69eXJu"), methodName);
    }

    @TargetApi(14)
    public void onTrimMemory(int level) {
        if (application != null) {
            application.onTrimMemory(level);
        } else {
            reportMissing(StringDecoder.decode("2b4TcnltU:;t23J4"));
        }
    }

    public void onLowMemory() {
        if (application != null) {
            application.onLowMemory();
        } else {
            reportMissing(StringDecoder.decode("2b4M23eN.:1vcmj "));
        }
    }

    /**
     * Runs lazyRunnable only when ShellConfig.active, then always logs the flags with the boot
     * mode stored by init, which is 0 if init has not run.
     */
    public void dumpState() {
        if (ShellConfig.active) {
            lazyRunnable.run();
        }
        logState(bootMode);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (application != null) {
            application.onConfigurationChanged(newConfig);
        } else {
            reportMissing(StringDecoder.decode("2b4D2b4na:e1cn69a:0uQbhh2nel.A  "));
        }
    }

    public void onTerminate() {
        if (application != null) {
            application.onTerminate();
        } else {
            reportMissing(StringDecoder.decode("2b4T.XJta:4he+T "));
        }
    }

    public void onCreate() {
        if (application != null) {
            application.onCreate();
        } else {
            reportMissing(StringDecoder.decode("2b4Dcn;he+T "));
        }
    }

    @TargetApi(14)
    public Object createApi14Callback() {
        Api14Callback callback = new Api14Callback(this);
        addFlag(API14_CALLBACK_CREATED);
        return callback;
    }

    /**
     * Dispatches on type: 0 builds the application, 1 passes the context to the already built one,
     * and any other value returns null. CREATE_CALLED is set in every case, so bit 16 alone does
     * not mean anything was built.
     */
    public Object create(Context context, int type) {
        addFlag(CREATE_CALLED);
        Object obj = null;
        switch (type) {
            case 0:
                obj = createApplication(context);
                break;
            case 1:
                obj = attachContext(context);
                break;
        }
        return obj;
    }

    /**
     * Order matters: ContextHolder must be initialised before loadNativeSupport, which takes its
     * class loader from ContextHolder.get() rather than from the context argument.
     */
    public void init(Context context) {
        logInfo("2.0.0");
        addFlag(INIT_STARTED);
        ContextHolder.init(ShellConfig.active, context);
        DebugLog.print(LOG_TAG, toString());
        addFlag(CONTEXT_HELD);
        // Stored so dumpState can pass it to logState.
        bootMode = new BootModeReader().read();
        addFlag(BOOT_MODE_READ);
        if (ShellConfig.active) {
            loadNativeSupport(context);
        }
        addFlag(INIT_DONE);
    }

    /**
     * Logs stateFlags together with the given mode; dumpState passes the bootMode field.
     */
    public void logState(int bootMode) {
        Log.i(StringDecoder.decode(".b6=.b6ueH;h"), String.format(Locale.US, StringDecoder.decode("JX||JX| "), stateFlags, bootMode));
    }

    /**
     * Calls a no-argument method on the class loader by reflection, then a no-argument method on
     * its result, and passes the returned string to LibraryLoader.load with mode 1; a null class
     * loader or a null first result skips loading.
     */
    public void loadNativeSupport(Context context) {
        ClassLoader classLoader = ContextHolder.get().getClassLoader();
        if (classLoader != null) {
            Object loadClass = ReflectUtil.invokeMethod(classLoader, StringDecoder.decode("23JmKnl3a:x!a+6ka3lveS4lYXJ9aB46YXJ9aA  "), new Class[0], new Object[0]);
            if (loadClass != null) {
                LibraryLoader.load((String) ReflectUtil.invokeMethod(loadClass, StringDecoder.decode("e+0UeHJp2nc "), new Class[0], new Object[0]), 1);
            }
        }
    }

    public Runnable createRunnable() {
        return new StateRunnable(this);
    }
}
