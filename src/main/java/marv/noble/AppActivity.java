/*
 * Main game activity built on Cocos2dxActivity. Before the engine's own setup it records the
 * launch URI through a reflectively found static method and loads native modules, and on API 23
 * and up it then asks for any listed permissions not yet granted. Lifecycle callbacks notify
 * ArmorUtil and TridentNative around the superclass calls, and activity results are passed on to
 * TridentNative. A toast warns when a requested permission is denied, while diagnostic messages go
 * through a private Log method.
 */
package marv.noble;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.widget.Toast;

import com.linecorp.LGNOBLE.ArmorUtil;
import com.linecorp.trident.android.TridentNative;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;

import tose.lib.CCTSLProjectApplication;

public class AppActivity extends Cocos2dxActivity
implements ActivityCompat.OnRequestPermissionsResultCallback
{
	public static final String TAG = "AppActivity";
	private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        CCTSLProjectApplication.setCurrentActivity(this);
		try {
	        // The class is looked up by name at runtime, so when it is absent only
	        // ClassNotFoundException is logged and startup continues.
	        Class clazz = Class.forName("com.linecorp.trident.interop.growthy.TridentGrowthyLaunchReferrer");
	        Class[] paramTypes = {Context.class, Uri.class};
	        Method method = clazz.getDeclaredMethod("saveLaunchUri", paramTypes);

	        // setAccessible allows calling a non-public method; invoke passes null as the
	        // receiver, which works only for a static method.
	        if(method.isAccessible() != true){
	            method.setAccessible(true);
	        }

	        // getIntent().getData() is null when the launching intent carries no URI, and that
	        // null is passed on as is.
	        Object[] params = {getApplicationContext(), getIntent().getData()};
	        method.invoke(null, params);
		}
		catch (ClassNotFoundException e) {
			Log(Log.ERROR, "ClassNotFoundException:" + e);
		}
		catch (NoSuchMethodException e) {
			Log(Log.ERROR, "NoSuchMethodException:" + e);
		}
		catch (InvocationTargetException e) {
			// Logs the exception thrown inside the invoked method rather than the reflection
			// wrapper.
			Log(Log.ERROR, "InvocationTargetException:" + e.getTargetException());
		}
		catch (Exception e) {
			Log(Log.ERROR, "Exception:" + e);
		}

		TridentNative.setActivity(this);
		try {
            // A false return or an exception from module loading is only reported; startup
            // continues either way.
            if (!TridentNative.loadNativeModules()) {
				Log(Log.ERROR, "Failed to load native lib and modules!!!");
            }
        } catch (Exception ex) {
			ex.printStackTrace();
        }

		super.onCreate(savedInstanceState);
        // Runtime permission requests exist only from API 23.
        if(Build.VERSION.SDK_INT >= 23) {
            requestAppPermissions();
        }

        ArmorUtil.Initialize();
    }

	@Override
	protected void onNewIntent(final Intent intent) {
		// Repeats the URI save for an intent delivered to the running activity, taking the URI
		// from the new intent rather than getIntent().
		super.onNewIntent(intent);
		try {
	        Class clazz = Class.forName("com.linecorp.trident.interop.growthy.TridentGrowthyLaunchReferrer");
	        Class[] paramTypes = {Context.class, Uri.class};
	        Method method = clazz.getDeclaredMethod("saveLaunchUri", paramTypes);

	        if(method.isAccessible() != true){
	            method.setAccessible(true);
	        }

	        Object[] params = {getApplicationContext(), intent.getData()};
	        method.invoke(null, params);
		}
		catch (ClassNotFoundException e) {
			Log(Log.ERROR, "ClassNotFoundException:" + e);
		}
		catch (NoSuchMethodException e) {
			Log(Log.ERROR, "NoSuchMethodException:" + e);
		}
		catch (InvocationTargetException e) {
			Log(Log.ERROR, "InvocationTargetException:" + e.getTargetException());
		}
		catch (Exception e) {
			Log(Log.ERROR, "Exception:" + e);
		}
	}

	/**
	 * Collects each listed permission that isPermissionGranted reports as missing and makes one
	 * request with all of them; if none is missing no request is made, so
	 * onRequestPermissionsResult is not reached from here.
	 */
	private void requestAppPermissions() {
		
		Vector<String> permissions = new Vector<String>();

		if (!isPermissionGranted("android.permission.INTERNET")) { permissions.add("android.permission.INTERNET"); }
		if (!isPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE")) { permissions.add("android.permission.WRITE_EXTERNAL_STORAGE"); }
		if (!isPermissionGranted("android.permission.ACCESS_NETWORK_STATE")) { permissions.add("android.permission.ACCESS_NETWORK_STATE"); }
		if (!isPermissionGranted("android.permission.GET_TASKS")) { permissions.add("android.permission.GET_TASKS"); }
		if (!isPermissionGranted("android.permission.READ_PHONE_STATE")) { permissions.add("android.permission.READ_PHONE_STATE"); }
		if (!isPermissionGranted("com.android.vending.BILLING")) { permissions.add("com.android.vending.BILLING"); }
		if (!isPermissionGranted("android.permission.KILL_BACKGROUND_PROCESSES")) { permissions.add("android.permission.KILL_BACKGROUND_PROCESSES"); }
		if (!isPermissionGranted("android.permission.GET_ACCOUNTS")) { permissions.add("android.permission.GET_ACCOUNTS"); }
		if (!isPermissionGranted("android.permission.WAKE_LOCK")) { permissions.add("android.permission.WAKE_LOCK"); }
		if (!isPermissionGranted("android.permission.VIBRATE")) { permissions.add("android.permission.VIBRATE"); }

		if (permissions.size() > 0) {
			String[] permissionsArray = permissions.toArray(new String[permissions.size()]);
			ActivityCompat.requestPermissions(this, permissionsArray, PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(
		int requestCode,
		String permissions[],
		int[] grantResults)
	{
		// Any denied entry shows the toast, e.g. three permissions with results {0, -1, 0} stop
		// the loop at index 1 with result false. An empty permissions array leaves result true, so
		// no toast appears.
		Log(Log.INFO, "onRequestPermissionsResult.");

		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				boolean result = true;
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						result = false;
						break;
					}
				}
				if (!result) {
					final Toast toast = Toast.makeText(this, "Can't some permission, trident may not work!", Toast.LENGTH_LONG);
					toast.show();
				}
				break;
			default:
				break;
		}
	}

    /**
     *  LIFE CYCLE
     **/

    @Override
    protected void onStart()
    {
        // ArmorUtil is told before the superclass onStart runs.
        ArmorUtil.Foreground();
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        // trident native onPause
        ArmorUtil.Inactive();
        // Mirror of onResume: ArmorUtil is told before the superclass pauses and TridentNative
        // after it.
        super.onPause();
        TridentNative.onPause();
    }

    @Override
    protected void onResume()
    {
        // Both ArmorUtil and TridentNative are notified before super.onResume.
        ArmorUtil.Active();
        TridentNative.onResume();
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        ArmorUtil.Background();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		Log(Log.INFO, "onActivityResult is called. requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        super.onActivityResult(requestCode, resultCode, data);
		// TridentNative receives every result after the superclass has handled it.
		TridentNative.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the superclass.
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * check starts as true, so an exception during the lookup counts the permission as granted. On
     * API 23 and up the application context answers; below that PermissionChecker does.
     */
    private boolean isPermissionGranted(String permission) {
        boolean check = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                int checkPermission = getApplicationContext().checkCallingOrSelfPermission(permission);
                if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                    check = true;
                } else {
                    check = false;
                }
            } else {
                int checkPermission = PermissionChecker.checkSelfPermission(this, permission);
                if (checkPermission == PermissionChecker.PERMISSION_GRANTED) {
                    check = true;
                } else {
                    check = false;
                }
            }
        } catch (Exception e) {
            Log(Log.ERROR, e.toString());
        }
        return check;
    }

    // Logging is disabled; messages are discarded.
    private static void Log(int priority, final String msg) {
    }
}
