/*
 * Turns ad revenue reports into analytics events and keeps two persisted figures: a rolling eCPM
 * per ad type and a small revenue carry that builds up until it reaches one cent. Every public
 * tracking or getter call first runs loadPrefs, which reads the cached values into static fields
 * and keeps an editor for writes. trackAdValue takes micro-unit values and feeds the eCPM samples.
 * trackImpression takes revenue already in USD and only updates the carry. Writes collect in the
 * shared editor and are applied once at the end of a tracking call if something changed.
 */
package Ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.ads.AdValue;
import com.ironsource.mediationsdk.impressionData.ImpressionData;

import java.util.ArrayList;

import org.cocos2dx.cpp.AppActivity;

public abstract class AdRevenueTracker {

    /**
     * USD revenue not yet reported in a total event. It is kept below 0.01 and persisted, so small
     * amounts carry over between sessions.
     */
    private static float totalRevenue;
    private static SharedPreferences prefs = null;
    private static SharedPreferences.Editor prefsEditor = null;
    /**
     * The last three values in micros per ad type, oldest at index 0. They live only in memory, so
     * after a restart new samples replace the loaded eCPM.
     */
    private static ArrayList interstitialSamples = new ArrayList(3);
    private static ArrayList rewardSamples = new ArrayList(3);
    /**
     * eCPM in hundredths of a USD, so 300 means 3.00.
     */
    private static long interstitialEcpm = 0;
    private static long rewardEcpm = 0;


    private static void loadPrefs(){
        // The body runs only while prefs is null. A failure before prefs is assigned is swallowed
        // and leaves it null, so the next call tries again.
        if (prefs == null)
            try {
                prefs = AppActivity.sharedInstance().getApplicationContext().getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
                if (prefs != null) {
                    totalRevenue = prefs.getFloat("TaichiTroasCache", 0f);
                    interstitialEcpm = prefs.getLong("InterstitialAdEcpm", 0);
                    rewardEcpm = prefs.getLong("RewardAdEcpm", 0);
                }
            } catch (Exception e) {
            }
    }

    public static double getInterstitialEcpm() {
        loadPrefs();
        return (double)interstitialEcpm / 100;
    }

    public static double getRewardEcpm() {
        loadPrefs();
        return (double)rewardEcpm / 100;
    }

    public static boolean approxEquals(float a, float b) {
        return Math.abs(a - b) < 0.00001f;
    }

    /**
     * Returns the mean sample in whole USD: the micros are summed, then divided by the count and
     * by one million. A null or empty list, or an element that is not a Long, gives 0.
     */
    private static double average(ArrayList array)
    {
        if (array == null) {
            return 0;
        }

        double avg = 0d;
        try
        {
            int size = array.size();
            if (size <= 0) {
                return 0;
            }

            long sum = 0;
            for (Object v : array)
                sum += (long)v;
            avg = sum / ((double) size * 1000000);
        }
        catch (final Exception e)
        {
            return 0d;
        }
        return avg;
    }

    /**
     * Non-positive values and any adType other than 1 or 2 record nothing. Example: a reward
     * window holding 2000 and 4000 micros averages 6000 / (2 × 1,000,000) = 0.003 USD. Times 1000
     * that is an eCPM of 3, stored times 100 as 300, which getRewardEcpm turns back into 3.0.
     * Returns true only when the stored eCPM changed, which tells the caller a write is pending.
     */
    private static boolean recordSample(long valueMicros, int adType) {
        if (valueMicros <= 0) {
            return false;
        }

        if (adType == 1) {
            if (rewardSamples.size() >= 3) {
                rewardSamples.remove(0);
            }

            rewardSamples.add(valueMicros);

            long ecpm = (long) (average(rewardSamples) * 1000 * 100);

            if (ecpm != rewardEcpm) {
                rewardEcpm = ecpm;
                if (prefsEditor != null) {
                    prefsEditor.putLong("RewardAdEcpm", ecpm);
                }
                return true;
            } else {
                return false;
            }
        } else if (adType == 2) {
            if (interstitialSamples.size() >= 3) {
                interstitialSamples.remove(0);
            }

            interstitialSamples.add(valueMicros);

            long ecpm = (long) (average(interstitialSamples) * 1000 * 100);

            if (ecpm != interstitialEcpm) {
                interstitialEcpm = ecpm;
                if (prefsEditor != null) {
                    prefsEditor.putLong("InterstitialAdEcpm", ecpm);
                }
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public static void trackAdValue(AdValue adValue, int adType) {

        loadPrefs();

        // Convert micros to USD
        boolean isApplySuccess = false;
        try {
            long valueMicros = adValue.getValueMicros();
            isApplySuccess = recordSample(valueMicros, adType);

            // The analytics value is the same amount in USD, so 1500 micros becomes 0.0015.
            double loggingValue = valueMicros;
            loggingValue /= 1000000;
            Bundle params = new Bundle();
            params.putDouble("value", loggingValue);
            params.putString("currency", "USD");
            String name = "";
            switch( adValue.getPrecisionType() )
            {
                case AdValue.PrecisionType.UNKNOWN:
                    name = "UNKNOWN";
                    break;
                case AdValue.PrecisionType.ESTIMATED:
                    name = "ESTIMATED";
                    break;
                case AdValue.PrecisionType.PUBLISHER_PROVIDED:
                    name = "PUBLISHER_PROVIDED";
                    break;
                case AdValue.PrecisionType.PRECISE:
                    name = "PRECISE";
                    break;
                default:
                    name = "Invalid";
                    break;
            }
            params.putString("precisionType", name);
            Analysis.Firebase.FirebaseManager.sharedInstance().logEvent("Ad_Impression_Revenue", params);

            // A zero value is still logged as an impression but adds nothing to the carry.
            if (valueMicros == 0) {
                return;
            }

            // Example: a carry of 0.004 plus 0.007 gives 0.011, which reaches the threshold. A
            // total event with 0.011 is logged and the carry resets to 0. A sum of 0.006 would
            // instead be stored and carried forward. The reset is written only when the old carry
            // was non-zero.
            float newTotal = (float) (totalRevenue + loggingValue);
            if (newTotal >= 0.01) {
                Bundle revenuParams = new Bundle();
                revenuParams.putDouble("value", newTotal);
                revenuParams.putString("currency", "USD");
                Analysis.Firebase.FirebaseManager.sharedInstance().logEvent("Total_Ads_Revenue_001", revenuParams);
                if (!approxEquals(0f, totalRevenue)) {
                    totalRevenue = 0f;
                    if (prefsEditor != null) {
                        prefsEditor.putFloat("TaichiTroasCache", 0f);
                        isApplySuccess = true;
                    }
                }
            } else {
                totalRevenue = newTotal;
                if (prefsEditor != null) {
                    prefsEditor.putFloat("TaichiTroasCache", totalRevenue);
                    isApplySuccess = true;
                }
            }

            // One apply covers both the eCPM write from recordSample and the carry write. It is
            // skipped when neither changed anything.
            if (prefsEditor != null && isApplySuccess) {
                prefsEditor.apply();
            }
        } catch (Exception e) {
            // Ignore firebase errors
        }
    }

    public static void trackImpression(ImpressionData impressionData) {
        if (null == impressionData) {
            return;
        }

        loadPrefs();

        double revenue = 0d;
        boolean isApplySuccess = false;
        try {
            // Revenue here is already in USD and feeds neither eCPM window. Each impression logs
            // two events before the carry is updated by the same threshold rule.
            revenue = impressionData.getRevenue();

            Bundle params = new Bundle();
            params.putString("ad_platform", "ironSource");
            if (impressionData.getAdNetwork() != null)
                params.putString("ad_source", impressionData.getAdNetwork());
            if (impressionData.getAdUnit() != null)
                params.putString("ad_format", impressionData.getAdUnit());
            if (impressionData.getInstanceName() != null)
                params.putString("ad_unit_name", impressionData.getInstanceName());
            params.putString("currency", "USD");
            params.putDouble("value", revenue);
            Analysis.Firebase.FirebaseManager.sharedInstance().logEvent("ad_impression", params);

            Bundle revenuParams = new Bundle();
            revenuParams.putDouble("value", revenue);
            revenuParams.putString("currency", "USD");
            revenuParams.putString("precisionType", "UNKNOWN");
            Analysis.Firebase.FirebaseManager.sharedInstance().logEvent("Ad_Impression_Revenue", revenuParams);

            float newTotal = (float) (totalRevenue + revenue);
            if (newTotal >= 0.01) {
                Bundle revenuParams2 = new Bundle();
                revenuParams2.putDouble("value", newTotal);
                revenuParams2.putString("currency", "USD");
                Analysis.Firebase.FirebaseManager.sharedInstance().logEvent("Total_Ads_Revenue_001", revenuParams2);
                if (!approxEquals(0f, totalRevenue)) {
                    totalRevenue = 0f;
                    if (prefsEditor != null) {
                        prefsEditor.putFloat("TaichiTroasCache", 0f);
                        isApplySuccess = true;
                    }
                }
            } else {
                totalRevenue = newTotal;
                if (prefsEditor != null) {
                    prefsEditor.putFloat("TaichiTroasCache", totalRevenue);
                    isApplySuccess = true;
                }
            }

            if (prefsEditor != null && isApplySuccess) {
                prefsEditor.apply();
            }
        } catch (Exception e) {
            // Ignore firebase errors
        }

    }
}
