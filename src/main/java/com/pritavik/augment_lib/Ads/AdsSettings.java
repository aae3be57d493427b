package com.pritavik.augment_lib.Ads;

public class AdsSettings {

    public enum UserBannerType {
        BANNER_ADMOB,
        BANNER_FACEBOOK,
        BANNER_NONE
    }

    public enum InterstitialType {
        INTERSTITIAL_APPODEAL,
        INTERSTITIAL_APPLOVIN,
        INTERSTITIAL_NONE
    }

    public enum RewardedVideoType {
        REWARDED_VIDEO_APPODEAL,
        REWARDED_VIDEO_APPLOVIN,
        REWARDED_VIDEO_NONE
    }

    // --- BANNER ---

    public UserBannerType banner_type = UserBannerType.BANNER_NONE;

    public String banner_admob_adunit = "";

    public String banner_facebook_adplacement = "";

    // --- INTERSTITIALS ---

    public InterstitialType interstitial_type = InterstitialType.INTERSTITIAL_NONE;

    public String interstitial_appodeal_key = "";

    public String interstitial_applovin_key = "";

    // --- REWARDED VIDEOS ---

    public RewardedVideoType rewarded_video_type = RewardedVideoType.REWARDED_VIDEO_NONE;

    public String rewarded_video_appodeal_key = "";

    public String rewarded_video_applovin_key = "";

}
