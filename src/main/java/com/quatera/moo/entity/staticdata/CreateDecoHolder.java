/*
 * Singleton with a private constructor that returns the first create_deco row whose deco_type and
 * deco_id both match, or null when none does.
 */
package com.quatera.moo.entity.staticdata;

public class CreateDecoHolder extends AbstractHolder<CreateDeco> {
    public static final CreateDecoHolder INSTANCE = new CreateDecoHolder();

    private CreateDecoHolder() {
        super("create_deco", CreateDeco.class);
    }

    public CreateDeco findByDeco(int deco_type, int deco_id) {
        for (CreateDeco create_deco : findAll()) {
            if (create_deco.deco_type == deco_type
                    && create_deco.deco_id == deco_id) {
                return create_deco;
            }
        }
        return null;
    }

}
