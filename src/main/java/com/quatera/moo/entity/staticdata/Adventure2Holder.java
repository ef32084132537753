/*
 * Singleton holder that loads Adventure2 rows from the "adventure2" array of
 * staticdata/adventure2.json; its private constructor leaves INSTANCE as the only instance.
 */
package com.quatera.moo.entity.staticdata;

public class Adventure2Holder extends AbstractHolder<Adventure2>{
	public static final Adventure2Holder INSTANCE = new Adventure2Holder();

	private Adventure2Holder() {
		super("adventure2", Adventure2.class);
	}
}
