/*
 * Reports installs and sessions to a stats server from a background IntentService. appOpened
 * starts the service with an app id extra. onHandleIntent lazily builds the shared static Retrofit
 * client, stores the id, sends an install event while the preference flag is still false, then
 * always sends a session event. Both calls are enqueued asynchronously, and their callbacks update
 * Prefs: the install flag takes the response's success, and the pending-session counter is cleared
 * on success or keeps the attempted total for the next launch to resend.
 */
package com.pritavik.augment_lib.Tracking;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.augment_lib.Logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class InstallAndSessionTracker extends IntentService {
    private final String KEY_WAS_FIRST_INSTALL_SENT = "KEY_WAS_FIRST_INSTALL_SENT";
    private static final Logger logger = new Logger("tracking");

    private final String KEY_SESSIONS_TO_SEND_COUNT = "KEY_SESSIONS_TO_SEND_COUNT";

    private static Retrofit retrofit;
    private static ITrackingApi trackingApi;

    private static final String EXTRA_APP_ID = "EXTRA_APP_ID";

    public InstallAndSessionTracker() {
        super("InstallAndSessionTracker");
    }

    private static void initApi() {
        if (retrofit == null) {
            // The base URL comes from the stats.server system property or the default; Retrofit
            // resolves the interface's relative path against it, so it must end with a slash. The
            // scalars converter lets the body be read as a String.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("stats.server", "https://stats.example/"))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }

        if (trackingApi == null) {
            trackingApi = retrofit.create(ITrackingApi.class);
        }
    }

    private String app_id;

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        initApi();

        if (intent != null) {
            app_id = intent.getStringExtra(EXTRA_APP_ID);

            // A non-successful response writes false back and onFailure writes nothing, so the
            // install is resent on every launch until one succeeds.
            if (!Prefs.getBoolean(this, KEY_WAS_FIRST_INSTALL_SENT, false)) {
                newInstall();
            }

            newSession();
        }
    }

    private String getApp() {
        return app_id;
    }

    private String getDate() {
        // Day-month-year with two-digit day and month, in the device's default time zone.
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    private void newInstall() {
        trackingApi.sendStats(getApp(), ITrackingApi.TYPE_INSTALL, getDate(), 1).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                logger.dlog("Response: " + response);
                Prefs.putBoolean(InstallAndSessionTracker.this, KEY_WAS_FIRST_INSTALL_SENT, response.isSuccessful());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                logger.dlog("Failure: " + t);
            }
        });
    }

    private void saveSessions(int count) {
        Prefs.putInt(this, KEY_SESSIONS_TO_SEND_COUNT, count);
    }

    private void newSession() {
        // unsent sessions from earlier failures plus the current one
        final int sessions_to_send = Prefs.getInt(this, KEY_SESSIONS_TO_SEND_COUNT, 0) + 1;

        trackingApi.sendStats(getApp(), ITrackingApi.TYPE_SESSION, getDate(), sessions_to_send).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                logger.dlog("Response: " + response);
                // Example: two earlier failed sessions stored as 2 give vol 3; success resets the
                // counter to 0, while an error response or a failure stores 3, so the next launch
                // sends 4.
                saveSessions(response.isSuccessful() ? 0 : sessions_to_send);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                logger.dlog("Failure: " + t);
                saveSessions(sessions_to_send);
            }
        });


    }

    public static void appOpened(Context context, String app_id) {
        logger.dlog("App opened: " + context.getPackageName() + " id: " + app_id);
        Intent intent = new Intent(context, InstallAndSessionTracker.class);
        intent.putExtra(EXTRA_APP_ID, app_id);
        context.startService(intent);
    }
}
