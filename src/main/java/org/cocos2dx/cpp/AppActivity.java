package org.cocos2dx.cpp;

import android.os.Bundle;

import IAP.IAPManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    private static AppActivity sInstance = null;

    public static AppActivity sharedInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IAPManager.sharedInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        IAPManager.sharedInstance().onDestroy();
        super.onDestroy();
    }
}
