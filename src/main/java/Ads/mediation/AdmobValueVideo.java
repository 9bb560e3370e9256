/*
 * Fallback AdMob network that tags each interstitial and rewarded request with a "UserValueGroup"
 * custom key chosen from the user's tracked eCPM. Thresholds come from comma-separated remote
 * config strings, parsed once into static integer lists that all instances share. getValueGroup
 * finds where the eCPM falls among those thresholds and names the group. setValueTopEnabled
 * changes how the top band and the lower bands are labelled. Unit ids come from global config and
 * are cached after the first read.
 */
package ads.mediation;

import Ads.AdRevenueTracker;

import Analysis.Firebase.FirebaseConfig;

import Global.GlobalConfig;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public class AdmobValueVideo extends FallbackAdNetwork {

	private boolean valueTopEnabled=true;
	/**
	 * Type 2 uses the interstitial thresholds and eCPM, type 1 the rewarded ones; any other type,
	 * an empty list or an exception gives "ValueDefault". The loop counts the thresholds that are
	 * at or below the revenue. With thresholds 5,10,20: revenue 12 gives index 2, so "Value20"
	 * when top is enabled, else "Value10". Revenue 25 gives "ValueTop" or "Value20". Revenue 3
	 * gives "Value5" or, with top disabled, "Value10".
	 */
	private String getValueGroup(int type){
		try{
			double revenue=0.0;
			ArrayList valueArray=null;
			if(type==2){
				valueArray=getInterstitialValues();
				revenue=AdRevenueTracker.getInterstitialEcpm();
			} else if(type==1){
				valueArray=getVideoValues();
				revenue=AdRevenueTracker.getRewardEcpm();
			}

			if(valueArray!=null&&valueArray.size()>0){
				int index=0;
				Iterator iterator=valueArray.iterator();
				while(iterator.hasNext()){
					Integer value=(Integer)iterator.next();
					if(revenue<value){
						break;
					}

					index++;
				}

				if(index>=valueArray.size()){
					if(valueTopEnabled){
						return "ValueTop";
					} else{
						Integer value=(Integer)valueArray.get(valueArray.size()-1);
						return "Value"+value.toString();
					}
				} else{
					if(valueTopEnabled){
						Integer value=(Integer)valueArray.get(index);
						return "Value"+value.toString();
					} else{
						if(index==0){
							if(valueArray.size()>1){
								Integer value=(Integer)valueArray.get(1);
								return "Value"+value.toString();
							} else{
								return "ValueDefault";
							}
						} else{
							return "Value"+valueArray.get(index-1);
						}
					}
				}
			}
		} catch(Exception e){
		}

		return "ValueDefault";
	}

	private static String videoValueConfig;

	private static ArrayList videoValues;
	/**
	 * The list is cached after its first build, even when empty, so the remote value is read only
	 * once per process. Entries that Integer.parseInt rejects, such as ones with surrounding
	 * spaces, are skipped.
	 */
	private static ArrayList getVideoValues(){
		try{
			if(videoValues!=null){
				return videoValues;
			}

			if(videoValueConfig==null){
				videoValueConfig=FirebaseConfig.getStringForKey("ad_mediation_video_value");
			}

			videoValues=new ArrayList();
			if(videoValueConfig!=null){
				String[] valueArray=videoValueConfig.split(",");
				for(int i=0;i<valueArray.length;i++){
					try{
						int value=Integer.parseInt(valueArray[i]);
						videoValues.add(value);
					} catch(Exception e){
					}
				}
			}
		} catch(Exception e){
		}

		return videoValues;
	}

	private static String interstitialValueConfig;

	private static ArrayList interstitialValues;
	/**
	 * Uses the same parsing and caching as the video list, but reads the interstitial config key.
	 */
	private static ArrayList getInterstitialValues(){
		try{
			if(interstitialValues!=null){
				return interstitialValues;
			}

			if(interstitialValueConfig==null){
				interstitialValueConfig=FirebaseConfig.getStringForKey("ad_mediation_interstitial_value");
			}

			interstitialValues=new ArrayList();
			if(interstitialValueConfig!=null){
				String[] valueArray=interstitialValueConfig.split(",");
				for(int i=0;i<valueArray.length;i++){
					try{
						int value=Integer.parseInt(valueArray[i]);
						interstitialValues.add(value);
					} catch(Exception e){
					}
				}
			}
		} catch(Exception e){
		}

		return interstitialValues;
	}

	@Override
	public String getVideoUnitId() {
		if (videoUnitId == null) {
			videoUnitId = GlobalConfig.getAdmobVideoIDValue();
		}

		return videoUnitId;
	}

	/**
	 * Switches the labelling used by getValueGroup on the next extras request.
	 */
	public void setValueTopEnabled(boolean valueTopEnabled){
		this.valueTopEnabled=valueTopEnabled;
	}

	@Override
	public boolean isLowPriority() {
		return false;
	}

	@Override
	public Bundle getInterstitialExtras(){
		Bundle bundle=new Bundle();
		Bundle keyValue=new Bundle();
		keyValue.putString("UserValueGroup",getValueGroup(2));

		bundle.putBundle("admob_custom_keyvals",keyValue);
		return bundle;
	}

	@Override
	public Bundle getRewardedExtras(){
		Bundle bundle = new Bundle();
		Bundle keyValue=new Bundle();
		keyValue.putString("UserValueGroup",getValueGroup(1));

		bundle.putBundle("admob_custom_keyvals",keyValue);
		return bundle;
	}

	@Override
	public String getInterstitialUnitId(){
		if(interstitialUnitId==null){
			interstitialUnitId=GlobalConfig.getAdmobInterstitialIDValue();
		}

		return interstitialUnitId;
	}
}
