/*
 * Abstract application base that initializes Fabric with Crashlytics right after the platform's
 * own onCreate.
 */
package com.pritavik.libraryblock.SkeletonBlockTemplate;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public abstract class SkeletonApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }
}
