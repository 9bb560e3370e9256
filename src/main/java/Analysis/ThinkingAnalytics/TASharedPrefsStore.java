/*
 * Mirrors a set of player-state values between public fields and a private SharedPreferences file
 * named "TAData.xml". The constructor fills the fields from that file, falling back to the field
 * defaults for missing keys. Callers then change the fields and call save to write them back.
 * launchFlag and lastLaunchTime are never read or written to the file, so they restart at false
 * and 0 with every new instance.
 */
package Analysis.ThinkingAnalytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import org.cocos2dx.cpp.AppActivity;

public class TASharedPrefsStore {
    public boolean launchFlag = false;
    public long lastLaunchTime = 0;
    /**
     * Defaults to true both here and as the getBoolean fallback, so a missing key reads as a first
     * launch.
     */
    public boolean firstLaunched = true;
    public String gameLanguage = null;
    public int unlockLevel = 0;
    public int townLevel = 0;
    public int coins = 0;
    public long lastGameTime = 0;
    public boolean videoCompleted = false;
    public int abTestTag = 0;
    public int abTestLevel = 0;
    public int abTest1 = 0;
    public int abTest2 = 0;
    public int abTest3 = 0;

    public TASharedPrefsStore()
    {
        try {
            // The file name and keys must match those in save. Any exception thrown here,
            // including one from a null activity, is swallowed and leaves every field at its
            // default.
            SharedPreferences sharedPreferences = AppActivity.sharedInstance().getSharedPreferences("TAData.xml", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                this.firstLaunched = sharedPreferences.getBoolean("mIsTAFirstLaunched", true);
                this.gameLanguage = sharedPreferences.getString("mTAGameLanguage", null);
                this.unlockLevel = sharedPreferences.getInt("mTAUnlockLevel", 0);
                this.townLevel = sharedPreferences.getInt("mTATownLevel", 0);
                this.coins = sharedPreferences.getInt("mTACoins", 0);
                this.lastGameTime = sharedPreferences.getLong("mTALastGameTime",  0);
                this.videoCompleted = sharedPreferences.getBoolean("mTAVideoCompleted", false);
                this.abTestTag = sharedPreferences.getInt("mABTestTag", 0);
                this.abTestLevel = sharedPreferences.getInt("mABTestLevel", 0);
                this.abTest1 = sharedPreferences.getInt("mABTest1", 0);
                this.abTest2 = sharedPreferences.getInt("mABTest2", 0);
                this.abTest3 = sharedPreferences.getInt("mABTest3", 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns a fresh Date holding the current wall-clock time on each call.
     */
    public Date currentTime() {
        return new Date();
    }

    /**
     * Writes every persisted field back under the same keys the constructor reads. Failures are
     * swallowed, just as in the constructor.
     */
    public void save()
    {
        try {
            SharedPreferences sharedPreferences = AppActivity.sharedInstance().getSharedPreferences("TAData.xml", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("mIsTAFirstLaunched", this.firstLaunched);
                // When gameLanguage is null, the key is left untouched, so the previously stored
                // language stays on disk rather than being cleared.
                if(gameLanguage != null) {
                    editor.putString("mTAGameLanguage", this.gameLanguage);
                }
                editor.putInt("mTAUnlockLevel", this.unlockLevel);
                editor.putInt("mTATownLevel", this.townLevel);
                editor.putInt("mTACoins", this.coins);
                editor.putLong("mTALastGameTime", this.lastGameTime);
                editor.putBoolean("mTAVideoCompleted", this.videoCompleted);
                editor.putInt("mABTestTag", this.abTestTag);
                editor.putInt("mABTestLevel", this.abTestLevel);
                editor.putInt("mABTest1", this.abTest1);
                editor.putInt("mABTest2", this.abTest2);
                editor.putInt("mABTest3", this.abTest3);
                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously without reporting errors. A new instance made right after
                // therefore already sees these values.
                editor.apply();
            }
        } catch (Exception e) {

        }
    }
}
