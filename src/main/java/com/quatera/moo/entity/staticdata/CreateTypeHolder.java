/*
 * Singleton holder that gives AbstractHolder the "create_type" key; its private constructor leaves
 * INSTANCE as the only instance.
 */
package com.quatera.moo.entity.staticdata;

public class CreateTypeHolder extends AbstractHolder<CreateType> {
    public static final CreateTypeHolder INSTANCE = new CreateTypeHolder();

    private CreateTypeHolder() {
        super("create_type", CreateType.class);
    }
}
