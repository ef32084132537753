/*
 * Singleton holder that passes the animation_title table name and AnimationTitle row type to
 * AbstractHolder and adds no lookups of its own.
 */
package com.quatera.moo.entity.staticdata;

public class AnimationTitleHolder extends AbstractHolder<AnimationTitle> {
    public static final AnimationTitleHolder INSTANCE = new AnimationTitleHolder();

    public AnimationTitleHolder() {
        super("animation_title", AnimationTitle.class);
    }
}
