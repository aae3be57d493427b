// Stand-in for the AppLovin SDK: ad service that always has an interstitial preloaded.
package com.applovin.sdk;

public class AppLovinAdService {

    AppLovinAdService() {
    }

    public boolean hasPreloadedAd(AppLovinAdSize size) {
        return size == AppLovinAdSize.INTERSTITIAL;
    }
}
