package com.pritavik.augment_lib.Logger;

import android.util.Log;

public class Logger {

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void dlog(String message) {
        Log.d(tag, message);
    }

    public void wlog(String message) {
        Log.w(tag, message);
    }

    public void elog(String message) {
        Log.e(tag, message);
    }
}
