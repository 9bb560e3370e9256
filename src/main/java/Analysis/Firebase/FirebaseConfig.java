/*
 * Gives native game code static access to Firebase Remote Config. init obtains the shared instance
 * and sets the fetch interval, the getters read typed values, and update fetches and activates on
 * the UI thread, then reports to native code on the GL thread. Each getter calls init first if
 * needed. It falls back to false, 0 or an empty string when there is no instance or the read
 * throws.
 */
package Analysis.Firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.cocos2dx.cpp.AppActivity;

public class FirebaseConfig
{
	public static FirebaseRemoteConfig mFIRRemoteInstance = null;
	private static final Object mFIRConfigLock = new Object();

	/**
	 * Implemented in native code; called by update only when the fetch task succeeds.
	 */
	public static native void jniFirebaseConfigUpdateCompleted(boolean success);

	public static boolean getBoolForKey(String key)
	{
		if (mFIRRemoteInstance == null)
		{
			init(); // Just incase!
		}

		if (mFIRRemoteInstance == null)
		{
			return false;
		}

		try
		{
			Boolean val = mFIRRemoteInstance.getBoolean(key);

			return val.booleanValue();
		} catch (Exception e)
		{
		}

		return false;
	}

	public static double getDoubleForKey(String key)
	{
		if (mFIRRemoteInstance == null)
		{
			init(); // Just incase!
		}

		if (mFIRRemoteInstance == null)
		{
			return 0;
		}

		try
		{
			return mFIRRemoteInstance.getDouble(key);
		} catch (Exception e)
		{
		}

		return 0;
	}

	public static long getLongForKey(String key)
	{
		if (mFIRRemoteInstance == null)
		{
			init(); // Just incase!
		}

		if (mFIRRemoteInstance == null)
		{
			return 0;
		}

		try
		{
			return mFIRRemoteInstance.getLong(key);
		} catch (Exception e)
		{
		}

		return 0;
	}

	public static String getStringForKey(String key)
	{
		if (mFIRRemoteInstance == null)
		{
			init(); // Just incase!
		}

		if (mFIRRemoteInstance == null)
		{
			return "";
		}

		try
		{
			return mFIRRemoteInstance.getString(key);
		}
		catch (Exception e)
		{
		}

		return "";
	}

	public static void init()
	{
		if (mFIRRemoteInstance == null)
		{
			synchronized (mFIRConfigLock)
			{
				try
				{
					mFIRRemoteInstance = FirebaseRemoteConfig.getInstance();
					// 43200 seconds is 12 hours, so fetches within that window after a successful
					// one are served from the cached values.
					FirebaseRemoteConfigSettings config = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(43200).build();
					mFIRRemoteInstance.setConfigSettingsAsync(config);
				}
				catch (Exception e) {}
			}
		}
	}

	public static void update()
	{
		// Remote Config calls start on the UI thread, and the completion callback moves to the GL
		// thread before calling the native method.
		AppActivity.sharedInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mFIRRemoteInstance == null)
				{
					init(); // Just incase!
				}

				if (mFIRRemoteInstance == null)
				{
					return;
				}

				try
				{
					mFIRRemoteInstance.fetchAndActivate().addOnCompleteListener(new OnCompleteListener()
					{
						public void onComplete(Task task)
						{
							try
							{
								if (task.isSuccessful())
								{
									// fetchAndActivate yields true when newly fetched values were
									// activated and false when the active values were already
									// current; a failed task sends nothing to native code.
									boolean updated = ((Boolean) task.getResult()).booleanValue();

									final boolean success = updated;

									AppActivity.sharedInstance().runOnGLThread(new Runnable()
									{
										public void run()
										{
											jniFirebaseConfigUpdateCompleted(success);
										}
									});
								}
							}
							catch (Exception e) {}
						}
					});
				}
				catch (Exception e) {}
			}
		});
	}
}
