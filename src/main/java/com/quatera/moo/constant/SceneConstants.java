/*
 * Distinct integer codes, one to four, naming the purchase offer scenes.
 */
package com.quatera.moo.constant;

public class SceneConstants {
  public static final int BEGINNER_PACK = 1;

  public static final int WELCOME_PACK = 2;

  public static final int LIMITED_PURCHASE_BONUS = 3;

  public static final int RUBY_SALE = 4;
}
