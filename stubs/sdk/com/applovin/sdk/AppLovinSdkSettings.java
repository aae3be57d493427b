// Stand-in for the AppLovin SDK: settings object, holds nothing.
package com.applovin.sdk;

public class AppLovinSdkSettings {

    public AppLovinSdkSettings() {
    }
}
