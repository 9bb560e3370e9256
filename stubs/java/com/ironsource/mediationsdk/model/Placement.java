// Stand-in for the ironSource LevelPlay mediation SDK: the placement a rewarded video was shown in.
package com.ironsource.mediationsdk.model;

public class Placement {
}
