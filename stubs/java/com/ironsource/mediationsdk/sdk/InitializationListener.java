// Stand-in for the ironSource LevelPlay mediation SDK: told when initialising completed.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
