/*
 * Holds string keys for five ad formats (splash, interstitial, native, banner and reward video) in
 * two nested constant classes; there is no logic here, only the key values.
 */
package app.ads;

public class AdConstants {

    public static class AdShowKeys {
        public static final String SPLASH = "splash_ad_show_1";

        public static final String INTERSTITIAL = "interstitial_ad_show_1";

        public static final String NATIVE = "native_ad_show_1";

        public static final String BANNER = "banner_ad_show_1";

        public static final String REWARD_VIDEO = "reward_video_ad_show_1";

    }

    /**
     * A parallel set of custom-ext keys, one for each format listed in AdShowKeys.
     */
    public static class AdCustomExtKeys {

        public static final String SPLASH_CUSTOM_EXT = "splash_ad_show_custom_ext";

        public static final String INTERSTITIAL_CUSTOM_EXT = "interstitial_ad_show_custom_ext";

        public static final String NATIVE_CUSTOM_EXT = "native_ad_show_custom_ext";

        public static final String BANNER_CUSTOM_EXT = "banner_ad_show_custom_ext";

        public static final String REWARD_VIDEO_CUSTOM_EXT = "reward_video_ad_show_custom_ext";

    }


}
