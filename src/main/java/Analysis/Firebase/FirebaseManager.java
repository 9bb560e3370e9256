package Analysis.Firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.cpp.AppActivity;

public class FirebaseManager
{
	private static FirebaseManager __sharedFirebaseManagerInstance = null;
	private static final Object __shareFirebaseManagerLock = new Object();

	private volatile boolean _isInited = false;
	private FirebaseAnalytics _firebaseAnalytics = null;

	/**
	 * _isInited is set once getInstance() has returned or failed, so a logEvent on another thread
	 * meanwhile runs init itself, and a failed call is never retried and _firebaseAnalytics stays
	 * null.
	 */
	private void init()
	{
		if (_isInited)
		{
			return;
		}

		try
		{
			_firebaseAnalytics = FirebaseAnalytics.getInstance(AppActivity.sharedInstance());
		}
		catch (Exception e) {}

		_isInited = true;
	}

	public static FirebaseManager sharedInstance()
	{
		synchronized (__shareFirebaseManagerLock)
		{
			if (__sharedFirebaseManagerInstance == null)
			{
				__sharedFirebaseManagerInstance = new FirebaseManager();
			}

			return __sharedFirebaseManagerInstance;
		}
	}

	/**
	 * Runs init on the UI thread; logEvent calls made before that runs start init on the calling
	 * thread instead.
	 */
	public static void staticInit()
	{
		AppActivity.sharedInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				sharedInstance().init();
			}
		});
	}

	public void logEvent(String eventName, Bundle bundle)
	{
		if (!_isInited) init();

		try
		{
			// Events are dropped while analytics is unavailable.
			if (_firebaseAnalytics != null) _firebaseAnalytics.logEvent(eventName, bundle);
		}
		catch (Exception e) {}
	}
}
