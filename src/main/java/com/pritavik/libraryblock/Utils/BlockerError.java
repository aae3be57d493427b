/*
 * Reports exceptions by sending each to Crashlytics, logging its text and stack trace, and, when
 * the context is an Activity that is not finishing, showing a non-cancelable dialog whose close
 * button finishes that Activity. The blocker and critical variants also set a static flag read by
 * wasBlockerError. A stored hash of the last reporting context suppresses repeat logging and
 * dialogs; showDebugInfo bypasses that check.
 */
package com.pritavik.libraryblock.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.pritavik.libraryblock.R;

public final class BlockerError {

    private static final String DEBUG_TAG = "qan_error";
    /**
     * Set by showBlocker and showCritical and never reset anywhere here, so it stays true once
     * either has run.
     */
    private static boolean was_blocker = false;
    private static int last_call_hash = 0;

    
    public static void showBlocker(final Context context, Exception ex) {
        was_blocker = true;
        show(context, "BLOCKER ERROR!!!", ex);
    }

    public static void showCritical(final Context context,Exception ex) {
        was_blocker = true;
        show(context, "CRITICAL ERROR!", ex);
    }

    public static void showJust(final Context context, Exception ex) {
        show(context, "Just an Error", ex);
    }

    private static void show(final Context context, String title, Exception ex){
        Crashlytics.getInstance();
        Crashlytics.logException(ex);

        // Only the hash is compared, so a second error from the same context still reaches
        // Crashlytics but is neither logged nor shown, and two contexts with equal hashes would
        // suppress each other.
        int new_call_hash = context.hashCode();
        if (last_call_hash == new_call_hash) return; // на всякий случай
        else last_call_hash = new_call_hash;

        StringBuilder stack = new StringBuilder();
        stack.append('\n');
        for (StackTraceElement s_el : ex.getStackTrace()) { stack.append('\n'); stack.append(s_el.toString());} 
        String exception = ex.toString() + stack.toString();

        Log.e(DEBUG_TAG, title + " " + exception);

        // Если контекст не Activity или Activity завершается, алерт не создаём, а только пишем данные в лог
        if (context instanceof Activity == false) return;
        if (((Activity)context).isFinishing()) return;

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(title);
        adb.setMessage(exception);
        adb.setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(context instanceof Activity) {
                    ((Activity)context).finish();
                }
            }
        });
        // With cancel disabled, the close button is the only way to dismiss the dialog, and it
        // finishes the Activity.
        adb.setCancelable(false);
        adb.show();
    }
    
    public static void showDebugInfo(Context context, String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(context.getString(R.string.debug_info));
        adb.setMessage(message);
        adb.setPositiveButton(context.getString(R.string.close), null);
        adb.show();
    }

    private static void exitApp(Context context) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    public static boolean wasBlockerError() { return was_blocker; }
}
