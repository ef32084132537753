/*
 * Base for the 800x470 tabs of the event scene: each subclass supplies a tab name and builds
 * itself in init, while this base gives access to the parent scene's event model,
 * language-specific resource names and ranking labels, and releases registered resources after the
 * component itself.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;

public abstract class AbstractTabContent extends AbstractComponent {
    public final GrokeEventScene parent;
    /**
     * Subclasses add resources here; dispose releases each one after super.dispose has run.
     */
    protected Array<Disposable> autoDisposables = new Array<>();

    public AbstractTabContent(GrokeEventScene parent) {
        this.parent = parent;
        setSize(800, 470);
    }

    public abstract String getTabName();

    public void onShowScene() {
    }

    @Override
    public abstract void init();

    public GrokeEventModel getEventModel(){
        return parent.eventModel;
    }

    @Override
    public void dispose() {
        super.dispose();
        for(Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }

    /**
     * Ranks from 1 through the model's reward lower bound are shown as numbers; zero, negatives
     * and worse ranks show the placeholder instead.
     */
    public String rankingText(final int rank) {
        if (rank >= 1 && rank <= parent.eventModel.getRankinLowerBoundForReward()) {
            return LocalizeHolder.INSTANCE.getText("ranking_event03", Integer.toString(rank));
        } else {
            return LocalizeHolder.INSTANCE.getText("ranking_event03", "---");
        }
    }

    /**
     * Only Japanese gets the _ja suffix; every other language falls back to _en.
     */
    protected String getLangResourceName(final String basename) {
        final Lang lang = parent.rootStage.gameData.sessionData.lang;
        if (lang == Lang.JA) {
            return basename + "_ja";
        } else {
            return basename + "_en";
        }
    }

    public void refreshFollowStatus(){

    }
}
