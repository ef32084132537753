/*
 * Holds a single fixed texture file name constant.
 */
package com.quatera.moo.constant;

public class TextureConstants {

	public static final String HOGE = "hoge.png";

}
