/*
 * Singleton with a private constructor that finds the create_lv row for a table_id and create
 * level by linear scan over findAll(), returning null when the pair is absent.
 */
package com.quatera.moo.entity.staticdata;

public class CreateLvHolder extends AbstractHolder<CreateLv> {
    public static final CreateLvHolder INSTANCE = new CreateLvHolder();

    private CreateLvHolder() {
        super("create_lv", CreateLv.class);
    }

    public CreateLv findByTableIdAndCreateLv(int table_id, int create_lv) {
        for (CreateLv create_lv_entity : findAll()) {
            if (create_lv_entity.table_id == table_id
                    && create_lv_entity.create_lv == create_lv) {
                return create_lv_entity;
            }
        }
        return null;
    }

}
