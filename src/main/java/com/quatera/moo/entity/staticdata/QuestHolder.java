/*
 * Singleton holder for quest records, built once through the private constructor.
 */
package com.quatera.moo.entity.staticdata;

public class QuestHolder extends AbstractHolder<Quest> {
    public static final QuestHolder INSTANCE = new QuestHolder();

    private QuestHolder() {
        super("quest", Quest.class);
    }
}
