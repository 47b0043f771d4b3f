/*
 * Application subclass that stores itself as a static singleton in onCreate and keeps a reference
 * to the Activity in front, so static helpers called from native code and activities can reach a
 * Context. The helpers cover app and device info, logging gated by a compile-time flag, HTTP
 * requests on worker threads whose results return through the native connectCallBack, local
 * notifications scheduled with AlarmManager, and blocking alert dialogs whose buttons report back
 * through the other native methods. Every helper goes through mNowApplication, so onCreate must
 * run first, and most also need setCurrentActivity to have been given a live Activity. UI work is
 * posted to a Handler on the main looper, created on first use.
 */
package tose.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.linecorp.LGNOBLE.GrowthyUtil;
import com.linecorp.LGNOBLE.LocalNotificationReceiver;
import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.trident.android.TridentApplication;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CCTSLProjectApplication extends TridentApplication
{
	public static final int INTENT_REQUEST_CODE_BILLING = 1;

	// *** INTERFACE ***
	public static native void onTapBackKey();
	public static native void alertClose();
	public static native void applicationEnd();
	public static native void alertEnd();
	public static native void resetConnectQue();
	public static native void gotoTitle();
	/**
	 * Called on the worker thread that ran the request, not on the main thread; the first argument
	 * is the untouched request JSON, so the native side can match the reply to its request.
	 */
	public static native void connectCallBack(String request, String header, byte[] body, boolean zipContentType, int code);

	// *** Def
	private static final String TAG = "CCTSLProjectApplication";
	/**
	 * While this is false the Log overloads and printStackTrace return at once; direct
	 * e.printStackTrace and Log.d calls elsewhere in the class still print.
	 */
	private static final boolean DEBUG_LOG = false;

	// *** members ***
	private static CCTSLProjectApplication mNowApplication;
	/**
	 * Set by setCurrentActivity and cleared by remoeCurrentActivity; it is null between
	 * activities, and most helpers dereference it without a check.
	 */
	private Activity mCurrentActivity;
	private Handler mHandler;

	@Override
    public void onCreate() {
        super.onCreate();
        // Every static helper reaches instance state through this field, so calling one before
        // onCreate throws NullPointerException.
        mNowApplication = this;
    }


	public static void Log(int tag, String str)
	{
		// The package name is read before the DEBUG_LOG check, so a current Activity is needed
		// even while logging is off.
		Log(tag, getCurrentActivity().getPackageName(), str);
	}

	public static void Log(int tag, String key, String val)
	{
		if(DEBUG_LOG == false)return;
		// Only DEBUG, INFO and ERROR priorities print; any other value, such as Log.WARN, is
		// ignored.
		switch (tag) {
		case Log.DEBUG:	Log.d(key, val);	break;
		case Log.INFO:	Log.i(key, val);	break;
		case Log.ERROR:	Log.e(key, val);	break;
		default:								break;
		}
	}

	/* スタックトレースを出力する */
	public static void printStackTrace(Throwable e){
		if(DEBUG_LOG == false)return;
		// エラー出力
		e.printStackTrace();
	}

	// ***** Utility系 *****

	/**
	 * アプリバージョン取得
	**/
	public static String getAppVer()
	{
		String ret = "";

		PackageManager pm = getCurrentActivity().getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getCurrentActivity().getPackageName(), 0);
			ret = pi.versionName;
		}catch (Exception e) {
			// On a failed lookup the empty string set above is returned.
			printStackTrace(e);
		}

		return ret;
	}

	/**
	 * アプリバージョン内部コード取得
	**/

	public static int getAppVerCode()
	{
		int ret = -1;

		PackageManager pm = getCurrentActivity().getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getCurrentActivity().getPackageName(), 0);
			ret = pi.versionCode;
		}catch(Exception e) {
			// On a failed lookup -1 is returned, which no installed versionCode uses.
			printStackTrace(e);
		}
		return ret;
	}

	/**
	 * メモリ情報取得
	**/
	public static String getMemoryInfo()
	{
		String ret = "";

		// メモリ情報の取得
		ActivityManager activityManager =
			(ActivityManager)(getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE));
		// 情報の取得
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

		// 情報の格納
		activityManager.getMemoryInfo(memoryInfo);
		// totalMem and availMem are bytes, so integer division gives KB; for example 3000000000
		// bytes becomes 2929687.
		ret += "memory total(KB):" + memoryInfo.totalMem / 1024;
		ret += "\nmemory avail(KB):" + memoryInfo.availMem / 1024;

		// A one-element array holding this process's pid makes dmi[0] this process;
		// getTotalPrivateDirty already reports KB.
		int[] pids = new int[1];
		pids[0] = android.os.Process.myPid();
		Debug.MemoryInfo[] dmi = activityManager.getProcessMemoryInfo(pids);
		ret += "\nmemory use TotalPrivate(KB):" + dmi[0].getTotalPrivateDirty();

		return ret;
	}



	/**
	 *	引き数に指定したURLをブラウザで起動させる
	 */
	public static void openURL(String url)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		// An Intent that no installed app can handle makes startActivity throw
		// ActivityNotFoundException, which this method does not catch.
		getCurrentActivity().startActivity(i);
	}

	/**
	 * Activityの設定
	 */
	public static void setCurrentActivity(Activity activity)
	{
		mNowApplication.mCurrentActivity = activity;
	}

	/**
	 * Activityの削除
	 */
	public static void remoeCurrentActivity(Activity activity)
	{
		// Clears only when the same instance is passed, so an old Activity being torn down after
		// its successor registered cannot wipe the newer reference.
		if( mNowApplication.mCurrentActivity == activity ) {
			mNowApplication.mCurrentActivity = null;
		}
	}

	/**
	 * Activityの取得
	 */
	public static Activity getCurrentActivity()
	{
		return mNowApplication.mCurrentActivity;
	}

	private Handler getHandler()
	{
		if( mHandler == null )
		mHandler = new Handler( getMainLooper() );
		return mHandler;
	}

	// ***** other系 *****

	/**
	 * 画面点灯を保持する
	 */
	public static void setKeepScreenOn()
	{
		Runnable runnable = new Runnable() 
		{
			@Override
			public void run()
			{
				// The Activity is read when the runnable runs, not when it is posted, so the flag
				// lands on whichever Activity is current then; null is skipped.
				Activity activity = getCurrentActivity();
				if( activity != null ) {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		};
		// Posting lets native callers on other threads change window flags, since window changes
		// belong on the main thread.
		mNowApplication.getHandler().post( runnable );
	}

	/**
	 * 画面点灯の保持を解除する
	 */
	public static void setKeepScreenOff()
	{
		Runnable runnable = new Runnable() 
		{
			@Override
			public void run()
			{
				Activity activity = getCurrentActivity();
				if( activity != null ) {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		};
		mNowApplication.getHandler().post( runnable );
	}
	
	// ***** Http系 *****
	private static void connect(
		final String request,
		final int httpType,
		final String contentType,
		final byte[] postBody,
		final int timeOut,
		final String userId,
		final String password )
	{
		if (Build.VERSION.SDK_INT <= 8) {
			Log(Log.DEBUG, "*** HTTP Lib: " + (httpType==CCTSLHttpConnection.HTTP_GET?"Get":"Post") + " ***");
		}
		else {
			Log(Log.DEBUG, "*** HTTP Lib: " + (httpType==CCTSLHttpConnection.HTTP_GET?"Get":"Post") + " ***");
		}

		Runnable connectRunnable = new Runnable(){
			public void run(){
				
				CCTSLHttpConnection.ResponseObject ret;
				
				try
				{
					String url = null;
					HashMap<String, String> headerHashMap = new HashMap<String, String>();
					// The request is a JSON object whose "url" key gives the target and whose
					// every other key becomes a header; {"url":"u","Cookie":"a=1"} yields url "u"
					// and one Cookie header. Without a "url" key, url stays null and is passed on
					// as is.
					JSONObject jsonObject = new JSONObject(request);
					Iterator<String> keys = jsonObject.keys();
					while( keys.hasNext() )
					{
						String key = keys.next();
						if( key.equals("url") )
						{
							url = jsonObject.getString(key);
						} else {
							headerHashMap.put( key, jsonObject.getString(key) );
						}
					}
					// API level 8 and below use CCTSLHttpConnection and later levels use
					// CCTSLHttpURLConnection; both take the same arguments and return the same
					// kind of response.
					if (Build.VERSION.SDK_INT <= 8) {
						ret = CCTSLHttpConnection.open( url, headerHashMap, postBody, httpType, contentType, timeOut, userId, password);
					}
					else {
						ret = CCTSLHttpURLConnection.open( url, headerHashMap, postBody, httpType, contentType, timeOut, userId, password);
					}
				}catch( JSONException e ) {
					e.printStackTrace();
					// The error response of the path the SDK takes: code -1 on SDK 8 and lower, 500 after.
					ret = Build.VERSION.SDK_INT <= 8 ? new CCTSLHttpConnection.ResponseObject() : new CCTSLHttpURLConnection.ResponseObject();
					ret.setErrorResponse();
				}
				
				// A JSON parse failure also reaches here with an error response, so the native
				// side still gets a callback for that request.
				connectCallBack(
						request,
						ret.getHeader(),
						ret.getBody(),
						ret.isZipContentType(),
						ret.getCode() );
			}
		};
		// Each request gets its own thread with no queue or limit here, so concurrent requests may
		// call back in any order.
		Thread t = new Thread(connectRunnable);
		t.start();
	}
	// ***** ブラウザ系 *****

	/**
	 * ブラウザ起動
	 */
	public static void launchBrowser(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getCurrentActivity().startActivity(intent);
	}

	// ***** uuid系 *****

	/**
	 * uuid発行
	 */
	public static String getUUID()
	{
		// A new random version-4 UUID on each call, as the 36-character hyphenated string.
		return UUID.randomUUID().toString();
	}

	// str - 対象文字列, size - カットするサイズ
	public static String strcut(String str, int size)
	{
		int len = str.length();
		// size must be above zero. count full chunks go under index_0..index_(count-1), and the
		// remainder always goes under index_count, even when it is empty.
		int count = len / size;
		JSONObject json_array = new JSONObject();
		try
		{
			for(int i=0; i<count; i++)
			{
				json_array.put( "index_" + i, str.substring(size*i, size*(i+1)) );
			}
			// "abcdefg" with size 3 gives index_0 "abc", index_1 "def", index_2 "g"; "abcdef"
			// gives index_2 "". JSONObject does not promise key order, so readers should fetch by
			// key.
			json_array.put( "index_" + count, str.substring(size*count, len) );
		}catch( JSONException e ) {
			e.printStackTrace();
		}
		return json_array.toString();
	}

	 public static void outlog(String str)
	 {
		 Log(Log.DEBUG, "cocos2d-x debug info", str);
	 }

	public static String getFileList(String path)
	{
		AssetManager assetManager = mNowApplication.mCurrentActivity.getResources().getAssets();
        String[] fileList = null;
		try {
			// path is relative to the assets root; list returns entry names only, not full paths.
			fileList = assetManager.list( path );
		} catch (IOException e) {
			e.printStackTrace();
		}
        JSONObject json_array = new JSONObject();
        try
        {
    		// Names go under index_0..index_(n-1) in list order; a directory with no entries gives
    		// "{}".
    		for( int i=0; i<fileList.length; i++ )
    		{
    			json_array.put( "index_" + i, fileList[i] );
    		}
        }catch( JSONException e ) {
        	e.printStackTrace();
        }
		return json_array.toString();
	}

	// ***** クリップボード関連 *****
	public static void copyTextClipboard(final String text)
	{
		Runnable handler = new Runnable(){
			public void run()
			{
				// The Activity is looked up when the runnable runs on the main thread; the clip is
				// stored as plain text with the label "text_data".
				Activity currentActivity = getCurrentActivity();
				ClipboardManager clipboardManager = (ClipboardManager) currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("text_data", text);
				clipboardManager.setPrimaryClip(clipData);
			}
		};
		mNowApplication.getHandler().post( handler );
	}


	public static float getStorageFreeSize()
	{
	     File path = Environment.getDataDirectory();
	     StatFs stat = new StatFs(path.getPath());
	     // Free space on the data partition in MiB, as block size times available blocks; the
	     // product is taken in long before the division. For example 4096 × 262144 = 1073741824
	     // bytes gives 1024.0.
	     long blockSize = stat.getBlockSize();
	     long availableBlocks = stat.getAvailableBlocks();
	     return (float)(blockSize*availableBlocks)/1024.0f/1024.0f;
	}


	// ***** ローカル通知機能 *****
	/**
	 * ローカル通知予約
	 * @param id ID
	 * @param title タイトル
	 * @param message メッセージ
	 * @param delay 遅延時間(秒)
	 */
	public static void setLocalNotification(int id, String title, String message, int delay)
	{
		try {
			// Cancelling first, along with FLAG_CANCEL_CURRENT below, keeps at most one pending
			// alarm per id, so rescheduling an id replaces its earlier text and time.
			cancelLocalNotification( id );

			Context context = getCurrentActivity().getApplicationContext();
			Intent intent = new Intent(context, LocalNotificationReceiver.class);
			intent.setAction("com.linecorp.LGNOBLE.LocalNotificationReceiver");
			intent.putExtra("notification_id", id);
			intent.putExtra("title", title);
			intent.putExtra("message", message);
			// The id is also the request code; extras do not count when PendingIntents are
			// matched, so the id is what tells notifications apart.
			PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Measured on the elapsed-realtime clock with a WAKEUP type, so the delay counts from
			// now, includes deep sleep and wakes the device. delay*1000 is int arithmetic, so
			// values above 2147483 seconds wrap.
			long sendTime = SystemClock.elapsedRealtime();
			sendTime += (delay*1000);
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, sendTime, pi);
			
			Log(Log.DEBUG, TAG, "(id=" + id + ")ローカル通知予約(" + delay + "秒後)");
		}
		catch(Exception e) {
			// Any failure, such as having no current Activity, is swallowed here and printed only
			// when DEBUG_LOG is true.
			printStackTrace(e);
		}
	}

	/**
	 * ローカル通知キャンセル
	 * @param id ID
	 */
	public static void cancelLocalNotification(int id)
	{
		try {
			Context context = getCurrentActivity().getApplicationContext();
			Intent intent = new Intent(context, LocalNotificationReceiver.class);
			intent.setAction("com.linecorp.LGNOBLE.LocalNotificationReceiver");
			// FLAG_NO_CREATE returns the existing PendingIntent that matches action, component and
			// request code, or null; because extras are ignored, this extra-less intent finds the
			// one setLocalNotification made for the same id.
			PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE);
			if( pi != null ) {
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				// Both the alarm and the PendingIntent itself are cancelled, so a later
				// FLAG_NO_CREATE lookup for this id returns null.
				am.cancel(pi);
				pi.cancel();
				Log(Log.DEBUG, TAG, "(id=" + id + ")ローカル通知キャンセル");
			}
			else {
				Log(Log.DEBUG, TAG, "(id=" + id + ")ローカル通知キャンセル不可");
			}
		}
		catch(Exception e) {
			printStackTrace(e);
		}
	}

	// *****アラート関連 *****
	/**
	 * アラート表示
	 * @param title タイトル
	 * @param message メッセージ本文
	 * @param url 移動先
	 * @param btn1 ボタン１
	 * @param btn2 ボタン２
	 * @param goto_title タイトルへ飛ぶ？
	 */
	public static void setAlert(final String title, final String message, 
	                            final String url, final String btn1, final String btn2, final boolean goto_title)
	{
		Thread t = new Thread(
			new Runnable() {
				public void run() {
					// The dialog is built and shown in the posted runnable, on the main thread.
					mNowApplication.getHandler().post(
						new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CCTSLProjectApplication.getCurrentActivity());
									alertBuilder.setTitle(title);
									alertBuilder.setMessage(message);
									// Three layouts: with no url and no goto_title, one button
									// that only reports alertClose; else with a non-empty btn2,
									// btn1 acts and btn2 only closes; otherwise one button that
									// acts. For example url "", goto_title true, btn2 "" takes the
									// last branch.
									if(url.length() < 1 && !goto_title){
										alertBuilder.setPositiveButton(btn1.length() > 0 ? btn1 : "確認", new DialogInterface.OnClickListener(){
											@Override
											public void onClick(DialogInterface dialog, int id)
										    {
												Log(Log.DEBUG, TAG, "PositiveButton::onClick");
										    	alertClose();
										    }
										});
									}
									else if(btn2.length() > 0)
									{
										alertBuilder.setNegativeButton(btn1.length() > 0 ? btn1 : "今すぐ確認", new DialogInterface.OnClickListener(){
											@Override
											public void onClick(DialogInterface dialog, int id) 
										    {
												Log(Log.DEBUG, TAG, "NegativeButton::onClick");
												// The browser opens first, and then goto_title
												// decides between reporting alertEnd plus
												// resetConnectQue and reporting alertClose.
												if( url.length() > 0 ) {
													launchBrowser(url);
												}
												if(goto_title){
													alertEnd();
													resetConnectQue();
												}
												else {
									            	alertClose();
												}
										    }
										});

										alertBuilder.setPositiveButton(btn2, new DialogInterface.OnClickListener(){
											@Override
											public void onClick(DialogInterface dialog, int id)
										    {
												Log(Log.DEBUG, TAG, "PositiveButton::onClick");
										    	alertClose();
										    }
										});
									}
									else {
										alertBuilder.setPositiveButton(btn1.length() > 0 ? btn1 : "今すぐ確認", new DialogInterface.OnClickListener(){
											@Override
											public void onClick(DialogInterface dialog, int id) 
										    {
												Log(Log.DEBUG, TAG, "PositiveButton::onClick");
												if( url.length() > 0 ) {
													launchBrowser(url);
												}
												if(goto_title){
													alertEnd();
													resetConnectQue();
												}
												else {
									            	alertClose();
												}
										    }
										});
									}
									// Back and search are consumed; together with the cancel
									// settings below, the dialog can be left only through a
									// button, so each close reaches native code through one of the
									// callbacks.
									alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener(){
										@Override
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										    boolean ret = false;
										    switch (keyCode) {
										        case KeyEvent.KEYCODE_BACK:
										        case KeyEvent.KEYCODE_SEARCH:
										            ret = true;
										            break;
										        default:
										            break;
										    }
										    return ret;
										}
									});

									AlertDialog alert = alertBuilder.create();
									alert.setCanceledOnTouchOutside(false);
									alert.setCancelable(false);
									alert.show();
								}catch(Exception e){
									printStackTrace(e);
								}
							}
						});
				}
			});
			t.start();
	}

	public static void setAlertWithApplicationEnd(final String title, final String message, 
														final String btn1, final String btn2)
	{
		Thread t = new Thread(
			new Runnable() {
				public void run() {
					mNowApplication.getHandler().post(
						new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									Activity currentActivity = CCTSLProjectApplication.getCurrentActivity();
									AlertDialog.Builder alertBuilder = new AlertDialog.Builder(currentActivity);
									alertBuilder.setTitle(title);
									alertBuilder.setMessage(message);
									// btn1 is used as given, with no default label; its click
									// reports alertEnd, then applicationEnd, then finishes the
									// Activity.
									alertBuilder.setPositiveButton(btn1, new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog, int id) 
									    {
											Log(Log.DEBUG, TAG, "PositiveButton::onClick");
											alertEnd();
											applicationEnd();
											// The Activity finished is the one current at click
											// time, looked up again here.
											CCTSLProjectApplication.getCurrentActivity().finish();
										}
									});

									// An empty btn2 leaves a single button, so the dialog can end
									// only with the application.
									if(btn2.length() > 0)
									{
										alertBuilder.setNegativeButton(btn2, new DialogInterface.OnClickListener(){
											@Override
											public void onClick(DialogInterface dialog, int id) 
										    {
												Log(Log.DEBUG, TAG, "NegativeButton::onClick");
												alertClose();
										    }
										});
									}
									alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener(){
										@Override
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										    boolean ret = false;
										    switch (keyCode) {
										        case KeyEvent.KEYCODE_BACK:
										        case KeyEvent.KEYCODE_SEARCH:
										            ret = true;
										            break;
										        default:
										            break;
										    }
										    return ret;
										}
									});

									AlertDialog alert = alertBuilder.create();
									alert.setCanceledOnTouchOutside(false);
									alert.setCancelable(false);
									alert.show();
								}catch(Exception e){
									printStackTrace(e);
								}
							}
						});
		}});
		t.start();
	}

	public static void sendUserInflowIndexGrowthy(String _userId, int loginKeyType, String key)
	{
		Log(Log.DEBUG, "SendUserInflowIndexGrowthy:" + _userId + ":" + loginKeyType + ":" + key);
		// The manager is obtained for this user and login key type; the event is queued under the
		// INFLOW_SEQUENTIAL name with key as its value, then the queued sequential events are
		// flushed.
		GrowthyManager mgr = GrowthyUtil.getGrowthyManager(_userId, loginKeyType);
		mgr.trackSequentialEvent("INFLOW_SEQUENTIAL", key);
		mgr.flushSequentialEvents();
	}


	public static String getLanguageCode()
	{
	   // Language from the current Activity's configuration locale, such as "ja"; getCountry below
	   // gives a region such as "JP", or "" when the locale has none.
	   return getCurrentActivity().getResources().getConfiguration().locale.getLanguage();
	} 

	public static String getCountryCode()
	{
	   return getCurrentActivity().getResources().getConfiguration().locale.getCountry();
	}


	public static String getIPAddress()
	{
	    try
	    {
	        // Returns the first non-loopback address whose text form is IPv4, in interface
	        // enumeration order; IPv6 addresses are skipped, and null is returned when none
	        // exists.
	        for ( Enumeration<NetworkInterface> networkInterfaceEnum = NetworkInterface.getNetworkInterfaces()  ; networkInterfaceEnum.hasMoreElements(); )
	        {
	            NetworkInterface networkInterface = networkInterfaceEnum.nextElement();
	            for ( Enumeration<InetAddress> ipAddressEnum = networkInterface.getInetAddresses()  ; ipAddressEnum.hasMoreElements(); )
	            {
	                InetAddress inetAddress = ipAddressEnum.nextElement();
	                if ( ! inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address( inetAddress.getHostAddress() )) {
	                	return inetAddress.getHostAddress();
	                }
	            }
	        }
	    }
	    catch (SocketException e)
	    {
	        // android.util.Log is called directly here, so this prints even with DEBUG_LOG false.
	        Log.d("getLocalIpv6Address", e.toString());
	    }

	    return null;
	}
}
