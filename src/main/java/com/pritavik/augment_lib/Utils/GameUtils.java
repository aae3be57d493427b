/*
 * Static helpers around the game configuration read through AccessObject. getGameValue is the
 * shared lookup: it casts the value under a key to the requested type, shows the blocker error on
 * any exception and then returns null. The whitelabel and IAP flags come from Prefs, which the
 * update methods write, and fall back to values from the game config. Other helpers check
 * installed packages, send feedback by email and share text or an image, showing a toast when no
 * app can handle the intent.
 */
package com.pritavik.augment_lib.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.augment_lib.R;
import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.ResourceIDBuilder;
import com.pritavik.libraryblock.Utils.BlockerError;

public class GameUtils {

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * mapped to false.
     */
    private static boolean hasApp(Context context, String package_name) {
        try {
            context.getPackageManager().getPackageInfo(package_name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    public static boolean hasFacebookApp(Context context) {
        return hasApp(context, GameUtils.FACEBOOK_PACKAGE_NAME);
    }

    private static final String VK_PACKAGE_NAME = "com.vkontakte.android";

    public static boolean hasVkApp(Context context) {
        return hasApp(context, GameUtils.VK_PACKAGE_NAME);
    }

    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";

    public static boolean hasTwitterApp(Context context) {
        return hasApp(context, GameUtils.TWITTER_PACKAGE_NAME);
    }

    private static final String KEY_WHITELABEL = "KEY_WHITELABEL";

    public static boolean isWhitelabel(Context context) {
        // The default is computed from the game config on every call, even when a stored value
        // exists, because it is an argument to getBoolean.
        return Prefs.getBoolean(context, KEY_WHITELABEL, defaultWhitelabel(context));
    }

    private static final String KEY_IAP = "KEY_IAP";

    public static boolean isIAP(Context context) {
        return Prefs.getBoolean(context, KEY_IAP, defaultIAP(context));
    }

    public static void updateWhitelabel(Context context, boolean whitelabel) {
        Prefs.putBoolean(context, KEY_WHITELABEL, whitelabel);
    }

    public static void updateIAP(Context context, boolean iap) {
        Prefs.putBoolean(context, KEY_IAP, iap);
    }

    private static boolean defaultWhitelabel(Context context) {
        boolean result = false;

        try {
            // A missing key gives a null Boolean, and unboxing it throws the NullPointerException
            // caught below, leaving false.
            result = getGameValue(context, "whitelabel", Boolean.class);
        } catch (NullPointerException npe) {
            //not set in game file
        }

        return result;
    }

    private static boolean defaultIAP(Context context) {
        try {
            AccessObject ao = new AccessObject(context, new ResourceIDBuilder().game());
            // Without a premium object the result is false; with one, its is_premium boolean
            // decides.
            if (ao.contains("premium")) {
                return ao.get("premium").getBoolean("is_premium");
            }
        } catch (Exception e) {
            BlockerError.showBlocker(context, e);
        }

        return false;
    }

    public static String getGameName(Context context) {
        return GameUtils.getGameValue(context, "game_name", String.class);
    }

    public static String getAppId(Context context) {
        try {
            if (!new AccessObject(context, new ResourceIDBuilder().game()).contains("app_id")) {
                // Returns the four-letter string "null", not a null reference, when the key is
                // absent; if the check itself throws, the stack trace is printed and the lookup
                // below runs, showing the blocker and returning null.
                return "null";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return GameUtils.getGameValue(context, "app_id", String.class);
    }

    public static String getContactEmail(Context context) {
        return GameUtils.getGameValue(context, "contact_email", String.class);
    }


    public static String getPrivacyPolicy(Context context) {
        return GameUtils.getGameValue(context, "privacy_policy_link", String.class);
    }

    public static void sendFeedback(Context context, String body) {

        String subject = getGameName(context) + " feedback";
        String email = getContactEmail(context);

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI limits handlers to email apps; when none exists the
        // toast below is shown instead.
        emailIntent.setData(Uri.parse("mailto:" + email));

        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, email);

        try {
            context.startActivity(emailIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, context.getString(R.string.error_no_email_app_found),
                    Toast.LENGTH_LONG).show();
        }
    }

    private static <T> T getGameValue(Context context, String key, Class<T> type) {
        T res = null;
        try {
            AccessObject ao = new AccessObject(context, new ResourceIDBuilder().game());
            // type.cast throws ClassCastException when the stored value has another type, such as
            // a number under game_name; the key is added to that message.
            res = type.cast(ao.getObject(key));
        } catch (ClassCastException e) {
            BlockerError.showBlocker(context, new Exception(e.toString() + " (game key == \"" + key + "\")"));
        } catch (Exception e) {
            BlockerError.showBlocker(context, e);
        }

        return res;
    }

    private static String fillAliases(Context context, String s) {
        // a missing game name has shown the blocker error already
        String game_name = GameUtils.getGameValue(context, "game_name", String.class);
        // Example: "Play ${app_name}: ${play_link}" becomes the game name followed by the store
        // details link built from this package name; a null name becomes empty.
        return s.replace("${app_name}", game_name != null ? game_name : "")
                .replace("${play_link}", "http://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    public static void shareThisCoolApp(Context context, @Nullable String package_name, String share_text, @Nullable Uri stream) {
        try {
            String s = fillAliases(context, share_text);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, s);
            // A non-null package sends the intent to that one app only; without it, any app
            // accepting the type may handle it.
            if (package_name != null)
                sendIntent.setPackage(package_name);
            if (stream != null) {
                sendIntent.putExtra(Intent.EXTRA_STREAM, stream);
                sendIntent.setType("image/*");
            }
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "App is not found", Toast.LENGTH_SHORT).show();
        }
    }

}
