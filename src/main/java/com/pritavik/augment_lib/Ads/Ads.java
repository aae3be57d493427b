package com.pritavik.augment_lib.Ads;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.augment_lib.Services.InitAdsService;

public class Ads {

    private static boolean invalid_settings = true;
    private static boolean interstitials_prepared = false;

    private static boolean show_banner_admob = false;
    private static boolean show_banner_facebook = false;

    private static boolean show_interstitial_appodeal = false;
    private static boolean show_interstitial_applovin = false;

    private static boolean show_rewarded_video_appodeal = false;
    private static boolean show_rewarded_video_applovin = false;

    private static String banner_admob_adunit = "";
    private static String banner_facebook_adplacement = "";

    private static String interstitial_appodeal_key = "";
    private static String interstitial_applovin_key = "";

    private static String rewarded_video_appodeal_key = "";
    private static String rewarded_video_applovin_key = "";

    private static final String KEY_LAST_SHOWN_INTERSTITIAL_TS = "KEY_LAST_SHOWN_INTERSTITIAL_TS";

    private static AppLovinIncentivizedInterstitial applovin_video = null;

    private static Logger logger = new Logger("ads");

    public static AdsSettings.UserBannerType needShowBanner() {

        if (show_banner_admob) {
            return AdsSettings.UserBannerType.BANNER_ADMOB;
        }

        if (show_banner_facebook) {
            return AdsSettings.UserBannerType.BANNER_FACEBOOK;
        }

        return AdsSettings.UserBannerType.BANNER_NONE;
    }

    private static AdsSettings.InterstitialType needShowInterstitial() {

        if (show_interstitial_appodeal) {
            return AdsSettings.InterstitialType.INTERSTITIAL_APPODEAL;
        }

        if (show_interstitial_applovin) {
            return AdsSettings.InterstitialType.INTERSTITIAL_APPLOVIN;
        }

        return AdsSettings.InterstitialType.INTERSTITIAL_NONE;
    }

    private static AdsSettings.RewardedVideoType needShowRewardedVideo() {

        if (show_rewarded_video_appodeal) {
            return AdsSettings.RewardedVideoType.REWARDED_VIDEO_APPODEAL;
        }

        if (show_rewarded_video_applovin) {
            return AdsSettings.RewardedVideoType.REWARDED_VIDEO_APPLOVIN;
        }

        return AdsSettings.RewardedVideoType.REWARDED_VIDEO_NONE;
    }

    public static String getBannerAdMobAdUnit() {
        return banner_admob_adunit;
    }

    public static String getBannerFacebookAdPlacement() {
        return banner_facebook_adplacement;
    }

    public static boolean invalidSettings() {
        return invalid_settings;
    }

    public static void invalidateSettingsNow() {
        invalid_settings = true;

        show_banner_admob = false;
        show_banner_facebook = false;

        interstitials_prepared = false;
    }

    public static void updateSettings(Context context, AdsSettings ss) {

        show_banner_admob = false;
        show_banner_facebook = false;

        switch (ss.banner_type) {
            case BANNER_ADMOB: {
                show_banner_admob = true;
                break;
            }
            case BANNER_FACEBOOK: {
                show_banner_facebook = true;
                break;
            }
        }

        show_interstitial_appodeal = false;
        show_interstitial_applovin = false;

        switch (ss.interstitial_type) {
            case INTERSTITIAL_APPODEAL: {
                show_interstitial_appodeal = true;
                break;
            }
            case INTERSTITIAL_APPLOVIN: {
                show_interstitial_applovin = true;
                break;
            }
        }

        show_rewarded_video_appodeal = false;
        show_rewarded_video_applovin = false;

        switch (ss.rewarded_video_type) {
            case REWARDED_VIDEO_APPODEAL: {
                show_rewarded_video_appodeal = true;
                break;
            }
            case REWARDED_VIDEO_APPLOVIN: {
                show_rewarded_video_applovin = true;
                break;
            }
        }
        banner_admob_adunit = ss.banner_admob_adunit;
        banner_facebook_adplacement = ss.banner_facebook_adplacement;

        interstitial_appodeal_key = ss.interstitial_appodeal_key;
        interstitial_applovin_key = ss.interstitial_applovin_key;

        rewarded_video_appodeal_key = ss.rewarded_video_appodeal_key;
        rewarded_video_applovin_key = ss.rewarded_video_applovin_key;

        invalid_settings = false;
    }

    public static void prepareInterstitialsAndRewardedVideos(Activity activity) {

        if (invalid_settings) {
            return;
        }

        if (interstitials_prepared) {
            return;
        }

        if (show_interstitial_appodeal ||
                show_rewarded_video_appodeal) {

            Appodeal.disableLocationPermissionCheck();

            String app_key = null;

            if (show_interstitial_appodeal) {
                app_key = interstitial_appodeal_key;
            }

            if (show_rewarded_video_appodeal) {
                app_key = rewarded_video_appodeal_key;
            }

            int ad_types = 0;

            if (show_interstitial_appodeal) {
                ad_types |= Appodeal.INTERSTITIAL;
            }

            if (show_rewarded_video_appodeal) {
                ad_types |= Appodeal.REWARDED_VIDEO;
            }

            Appodeal.initialize(activity, app_key, ad_types);

            Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {

                void log(String str) {
                    logger.dlog("appodeal: " + str);
                }

                @Override
                public void onInterstitialLoaded(boolean isPrecache) {
                    log("onInterstitialLoaded");
                }

                @Override
                public void onInterstitialFailedToLoad() {
                    log("onInterstitialFailedToLoad");
                }

                @Override
                public void onInterstitialShown() {
                    log("onInterstitialShown");
                }

                @Override
                public void onInterstitialClicked() {
                    log("onInterstitialClicked");
                }

                @Override
                public void onInterstitialClosed() {
                    log("onInterstitialClosed");
                }

                private Toast mToast;

            });

            Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {

                void log(String str) {
                    logger.dlog("appodeal: " + str);
                }

                @Override
                public void onRewardedVideoLoaded() {
                    log("onRewardedVideoLoaded");
                }

                @Override
                public void onRewardedVideoFailedToLoad() {
                    log("onRewardedVideoFailedToLoad");
                }

                @Override
                public void onRewardedVideoShown() {
                    log("onRewardedVideoShown");
                }

                @Override
                public void onRewardedVideoFinished(int amount, String name) {
                    log("onRewardedVideoFinished");
                }

                @Override
                public void onRewardedVideoClosed(boolean finished) {
                    log("onRewardedVideoClosed");
                }
            });

        }

        if (show_rewarded_video_applovin) {

            if (applovin_video == null) {

                applovin_video = AppLovinIncentivizedInterstitial.create(
                        InitAdsService.getAppLovinSdk(activity, rewarded_video_applovin_key));

                applovin_video.preload(new AppLovinAdLoadListener() {

                    @Override
                    public void adReceived(AppLovinAd ad) {
                        logger.wlog("applovin rewarded received: " + ad);
                    }

                    @Override
                    public void failedToReceiveAd(int code) {
                        logger.wlog("applovin rewarded failed to receive: " + code);
                    }
                });
            }
        }

        interstitials_prepared = true;

        logger.dlog("interstitials and rewarded videos prepared! - " + activity.toString());
    }

    private static boolean isLoadedInterstitial(Activity activity) {

        if (show_interstitial_appodeal) {
            return Appodeal.isLoaded(Appodeal.INTERSTITIAL);
        }

        if (show_interstitial_applovin) {
            return InitAdsService.getAppLovinSdk(activity, interstitial_applovin_key).getAdService().hasPreloadedAd(AppLovinAdSize.INTERSTITIAL);
        }

        return false;
    }

    public static boolean showInterstitialIfPossible(Activity activity, boolean allow_show_ads, boolean allow_show_interstitials) {

        if (!allow_show_ads) {
            logger.wlog("no interstitial (ads now allowed right now)");
            return false;
        }

        if (!allow_show_interstitials) {
            logger.wlog("no interstitial (need wait more time)");
            return false;
        }

        if (needShowInterstitial() != AdsSettings.InterstitialType.INTERSTITIAL_NONE) {

            if (isLoadedInterstitial(activity)) {

                logger.dlog("interstitial - showing...");

                boolean ok = false;

                if (show_interstitial_appodeal) {
                    Appodeal.show(activity, Appodeal.INTERSTITIAL);
                    ok = true;
                } else if (show_interstitial_applovin) {
                    AppLovinInterstitialAd.show(InitAdsService.getAppLovinSdk(activity, interstitial_applovin_key), activity, null);
                    ok = true;
                }

                if (ok) {
                    Prefs.putLong(activity, KEY_LAST_SHOWN_INTERSTITIAL_TS, System.currentTimeMillis());
                }

                return ok;

            } else {
                logger.wlog("interstitial not loaded");
            }
        }

        return false;
    }

    public static boolean isLoadedRewardedVideo(Context context) {

        if (needShowRewardedVideo() != AdsSettings.RewardedVideoType.REWARDED_VIDEO_NONE) {

            if (show_rewarded_video_appodeal) {
                return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
            }

            if (show_rewarded_video_applovin) {
                if (applovin_video != null) {
                    return applovin_video.isAdReadyToDisplay();
                }
            }
        }

        return false;
    }

    public static boolean showRewardedVideoIfPossible(Activity activity, boolean allow_show_rewarded_video) {

        if (!allow_show_rewarded_video) {
            logger.wlog("no rewarded (need more next clicks)");
            return false;
        }

        if (needShowRewardedVideo() != AdsSettings.RewardedVideoType.REWARDED_VIDEO_NONE) {

            if (isLoadedRewardedVideo(activity)) {

                logger.dlog("rewarded - showing...");

                boolean ok = false;

                if (show_rewarded_video_appodeal) {
                    Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
                    ok = true;
                } else if (show_rewarded_video_applovin) {
                    if (applovin_video != null) {
                        applovin_video.show(activity, null, null, new AppLovinAdDisplayListener() {

                            @Override
                            public void adDisplayed(AppLovinAd ad) {
                            }

                            @Override
                            public void adHidden(AppLovinAd ad) {

                                applovin_video.preload(null);
                            }
                        });
                        ok = true;
                    }
                }

                return ok;

            } else {
                logger.wlog("rewarded not loaded");
            }
        }

        return false;
    }

    public static long getLastShownInterstitialTS(Context context) {
        return Prefs.getLong(context, KEY_LAST_SHOWN_INTERSTITIAL_TS, 0L);
    }
}
