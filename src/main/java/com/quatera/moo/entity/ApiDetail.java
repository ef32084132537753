/*
 * Immutable record of one change to a player resource: its kind (XP, shell, ruby or roulette
 * ticket), the amount, and the ApiCause tied to it.
 */
package com.quatera.moo.entity;

import com.quatera.moo.framework.ApiCause;

public class ApiDetail {
    public static enum Type {
        XP, SHELL, RUBY, ROULETTE_TICKET
    }

    public final Type type;
    public final int value;
    public final ApiCause apiCause;

    public ApiDetail(Type type, int value, ApiCause apiCause) {
        this.type = type;
        this.value = value;
        this.apiCause = apiCause;
    }
}
