/*
 * Holds shared libGDX Color values, each with alpha 1, for terrain tiles and screen backgrounds.
 * Each terrain color has an ETC2 twin whose channels differ only slightly from it.
 */
package com.quatera.moo.constant;

import com.badlogic.gdx.graphics.Color;

public class ColorConstants {
  /**
   * Final fixes only the reference. Color is mutable, so a caller that changes one of these
   * instead of a copy changes it for every other user.
   */
  public static final Color SEA = new Color(0.6666667f, 0.8f, 0.93333334f, 1.0f);
  public static final Color SEA_ETC2 = new Color(0.67058825f, 0.7882353f, 0.95686275f, 1.0f);

  public static final Color PLAIN = new Color(0.33333334f, 0.53333336f, 0.13333334f, 1.0f);
  public static final Color PLAIN_ETC2 = new Color(0.3529412f, 0.54509807f, 0.10980392f, 1.0f);

  public static final Color MOUNTAIN = new Color(0.6666667f, 0.6f, 0.6f, 1.0f);
  public static final Color MOUNTAIN_ETC2 = new Color(0.654902f, 0.62352943f, 0.6f, 1.0f);

  public static final Color SHOP_BG = new Color(0.32156864f, 0.5411765f, 0.12941177f, 1.0f);
  public static final Color SOCIAL_BG = new Color(0.16862746f, 0.50980395f, 0.6862745f, 1.0f);
  public static final Color HOME_STORAGE_BG = new Color(0.9411765f, 0.5294118f, 0.05882353f, 1.0f);

}
