/*
 * Singleton holder that loads Adventure3 rows from the "adventure3" array of
 * staticdata/adventure3.json; its private constructor leaves INSTANCE as the only instance.
 */
package com.quatera.moo.entity.staticdata;

public class Adventure3Holder extends AbstractHolder<Adventure3>{
	public static final Adventure3Holder INSTANCE = new Adventure3Holder();

	private Adventure3Holder() {
		super("adventure3", Adventure3.class);
	}
}
