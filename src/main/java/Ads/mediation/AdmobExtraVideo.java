/*
 * Supplies the extra AdMob video unit id, read from global config and cached after the first read,
 * and marks this network as low priority.
 */
package ads.mediation;

import Global.GlobalConfig;

public class AdmobExtraVideo extends FallbackAdNetwork {

	@Override
	public String getVideoUnitId() {
		if (videoUnitId == null) {
			videoUnitId = GlobalConfig.getAdmobVideoIDExtra();
		}

		return videoUnitId;
	}

	@Override
	public boolean isLowPriority() {
		return true;
	}
}
