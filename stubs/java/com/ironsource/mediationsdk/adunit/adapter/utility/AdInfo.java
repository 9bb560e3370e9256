// Stand-in for the ironSource LevelPlay mediation SDK: what a listener is told of the ad.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
