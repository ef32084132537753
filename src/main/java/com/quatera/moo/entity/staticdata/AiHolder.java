/*
 * Holder for the ai table; select returns the row whose id is 0, or null if nothing is loaded or
 * that row is absent.
 */
package com.quatera.moo.entity.staticdata;

public class AiHolder extends AbstractHolder<Ai>{
	public static final AiHolder INSTANCE = new AiHolder();

	public AiHolder() {
		super("ai", Ai.class);
	}

	public Ai select() {
		return findById(0);
	}
}
