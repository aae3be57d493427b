// Stand-in for the AppLovin SDK: an ad handed to listeners.
package com.applovin.sdk;

public interface AppLovinAd {
}
