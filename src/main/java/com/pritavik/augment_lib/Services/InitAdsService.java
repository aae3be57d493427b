package com.pritavik.augment_lib.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.Ads.AdsSettings;
import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.augment_lib.Utils.GameUtils;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class InitAdsService extends IntentService {
    public static final String ACTION_RECEIVED_VALID_ADS_SETTINGS = "ACTION_RECEIVED_VALID_ADS_SETTINGS";
    public static final String ACTION_RECEIVED_EXTRA_KEYS = "ACTION_RECEIVED_ADS_EXTRA_KEYS";
    public static final String EXTRA_KEYS = "EXTRA_KEYS";

    private static final String EXTRA_APP_ID = "EXTRA_APP_ID";
    private static final Logger logger = new Logger("init_ads");

    private static Retrofit retrofit;
    private static IAdsSettingsApi settingsApi;

    public InitAdsService() {
        super("InitAdsService");
    }

    private static void initApi() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("stats.server", "https://stats.example/"))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }

        if (settingsApi == null) {
            settingsApi = retrofit.create(IAdsSettingsApi.class);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        initApi();

        if (intent == null) {
            return;
        }

        try {
            Response<String> response = settingsApi.getSettings(intent.getStringExtra(EXTRA_APP_ID)).execute();
            if (!response.isSuccessful()) {
                throw new Exception("HTTP " + response.code());
            }

            JSONObject settings = new JSONObject(response.body());
            Ads.updateSettings(this, readAdsSettings(settings));

            if (settings.has("whitelabel")) {
                GameUtils.updateWhitelabel(this, settings.getBoolean("whitelabel"));
            }
            if (settings.has("iap")) {
                GameUtils.updateIAP(this, settings.getBoolean("iap"));
            }

            sendBroadcast(new Intent(ACTION_RECEIVED_VALID_ADS_SETTINGS));

            if (settings.has("extra_keys")) {
                Intent extra_keys = new Intent(ACTION_RECEIVED_EXTRA_KEYS);
                extra_keys.setPackage(getPackageName());
                extra_keys.putExtra(EXTRA_KEYS, settings.getJSONObject("extra_keys").toString());
                sendBroadcast(extra_keys);
            }
        } catch (Exception e) {
            logger.elog("ads settings not received: " + e);
        }
    }

    private static AdsSettings readAdsSettings(JSONObject o) {
        AdsSettings ss = new AdsSettings();

        ss.banner_type = AdsSettings.UserBannerType.valueOf(o.optString("banner_type", ss.banner_type.name()));
        ss.banner_admob_adunit = o.optString("banner_admob_adunit", ss.banner_admob_adunit);
        ss.banner_facebook_adplacement = o.optString("banner_facebook_adplacement", ss.banner_facebook_adplacement);

        ss.interstitial_type = AdsSettings.InterstitialType.valueOf(o.optString("interstitial_type", ss.interstitial_type.name()));
        ss.interstitial_appodeal_key = o.optString("interstitial_appodeal_key", ss.interstitial_appodeal_key);
        ss.interstitial_applovin_key = o.optString("interstitial_applovin_key", ss.interstitial_applovin_key);

        ss.rewarded_video_type = AdsSettings.RewardedVideoType.valueOf(o.optString("rewarded_video_type", ss.rewarded_video_type.name()));
        ss.rewarded_video_appodeal_key = o.optString("rewarded_video_appodeal_key", ss.rewarded_video_appodeal_key);
        ss.rewarded_video_applovin_key = o.optString("rewarded_video_applovin_key", ss.rewarded_video_applovin_key);

        return ss;
    }

    public static void init(Context context, String app_id) {
        logger.dlog("init: " + app_id);
        Intent intent = new Intent(context, InitAdsService.class);
        intent.putExtra(EXTRA_APP_ID, app_id);
        context.startService(intent);
    }

    public static AppLovinSdk getAppLovinSdk(Context context, String key) {
        return AppLovinSdk.getInstance(key, new AppLovinSdkSettings(), context);
    }
}
