/*
 * Groups the identifiers and keys that external SDKs need, nested by SDK and then by platform or
 * environment. A caller reads a value by naming the SDK class, then the IOS or Android class, then
 * the field. Only the consumer key and secret are read through methods; every other value is a
 * plain constant. The private constructor keeps the outer class from being instantiated.
 */
package com.quatera.moo.constant;

/**
 * 外部SDKの定数
 */
public class SdkConstants {
  private SdkConstants() {
  }

  public static class TwitterKit {

    public static class Android {
      // 言語に関わらず同じキーを使う
      public static String getConsumerKey(Lang lang) {
        // The lang argument is never read, so null is accepted and gives the same key as EN or JA.
        return JA.CONSUMER_KEY;
      }

      public static String getConsumerSecret(Lang lang) {
        return JA.CONSUMER_SECRET;
      }

      /**
       * Private, so its values are reachable only through the two getters above.
       */
      private static class JA {
        public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
        public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
      }
    }
  }

  public static class AppsFlyer {

    public static class ContentType {
      public static final String RUBY = "ruby";
      public static final String WELCOME_PACKAGE = "welcome_package";
    }

    public static class IOS {
      public static final String APPLE_APP_ID = "YOUR_APPLE_APP_ID";
      public static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    }

    public static class Android {
      public static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    }
  }

  public static class Adfurikun {
    /**
     * Only a production group exists here, with one app id per platform.
     */
    public static class Production {
      public static class IOS {
        public static final String APPID = "YOUR_ADFURIKUN_IOS_APPID";
      }

      public static class Android {
        public static final String APPID = "YOUR_ADFURIKUN_ANDROID_APPID";
      }
    }
  }

  public static class Tapjoy {
    /**
     * Placement names are shared by both platforms, unlike the per-platform SDK keys below.
     */
    public static final String SPECIAL_OFFER_PLACEMENT = "SPECIAL_OFFER";
    public static final String SHOW_OFFERS_PLACEMENT = "SHOW_OFFERS";

    public static class IOS {
      public static final String SDK_KEY = "YOUR_TAPJOY_IOS_SDK_KEY";
    }

    public static class Android {
      public static final String SDK_KEY = "YOUR_TAPJOY_ANDROID_SDK_KEY";
    }
  }

  public static class Chartboost {
    public static class IOS {
      public static final String APP_ID = "YOUR_CHARTBOOST_IOS_APP_ID";
      public static final String APP_SIGNATURE = "YOUR_CHARTBOOST_IOS_APP_SIGNATURE";
    }

    public static class Android {
      public static final String APP_ID = "YOUR_CHARTBOOST_ANDROID_APP_ID";
      public static final String APP_SIGNATURE = "YOUR_CHARTBOOST_ANDROID_APP_SIGNATURE";
    }
  }

  public static class PartyTrack {
    public static class Android {
      public static final int APP_ID = 0;
      public static final String APP_KEY = "YOUR_PARTYTRACK_ANDROID_APP_KEY";
    }

    public static class IOS {
      public static final int APP_ID = 0;
      public static final String APP_KEY = "YOUR_PARTYTRACK_IOS_APP_KEY";
    }
  }

  public static class AppDriver {
    /**
     * Production and Sandbox declare the same three fields, so a caller switches environment by
     * choosing the class.
     */
    public static class Production {
      public static final int SITE_ID = 0;
      public static final int MEDIA_ID = 0;
      public static final String SITE_KEY = "YOUR_APPDRIVER_SITE_KEY";
    }

    public static class Sandbox {
      public static final int SITE_ID = 0;
      public static final int MEDIA_ID = 0;
      public static final String SITE_KEY = "YOUR_APPDRIVER_SANDBOX_SITE_KEY";
    }
  }

  public static class SuperSonic {
    public static class IOS {
      public static final String APP_KEY = "YOUR_SUPERSONIC_IOS_APP_KEY";
    }

    public static class Android {
      public static final String APP_KEY = "YOUR_SUPERSONIC_ANDROID_APP_KEY";
    }
  }
}
