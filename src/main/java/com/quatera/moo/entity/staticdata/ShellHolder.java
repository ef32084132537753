/*
 * Singleton holder that loads the shell records once.
 */
package com.quatera.moo.entity.staticdata;

public class ShellHolder extends AbstractHolder<Shell> {
	public static final ShellHolder INSTANCE = new ShellHolder();

	private ShellHolder() {
		super("shell", Shell.class);
	}
}
