/*
 * Supplies the high AdMob video unit id, read from global config and cached after the first read,
 * at normal priority.
 */
package ads.mediation;

import Global.GlobalConfig;

public class AdmobHighVideo extends FallbackAdNetwork {

	@Override
	public String getVideoUnitId() {
		if (videoUnitId == null) {
			videoUnitId = GlobalConfig.getAdmobVideoIDHigh();
		}

		return videoUnitId;
	}

	@Override
	public boolean isLowPriority() {
		return false;
	}
}
