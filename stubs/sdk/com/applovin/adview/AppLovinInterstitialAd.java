// Stand-in for the AppLovin SDK: interstitial display, only logs.
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {
    }

    public static void show(AppLovinSdk sdk, Activity activity, String placement) {
        Log.i("AppLovin", "interstitial shown (stand-in), placement: " + placement);
    }
}
