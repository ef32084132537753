/*
 * Bottom strip of the travel screen that pages through the characters in model.rest, six per page,
 * over a translucent wavy backdrop. The constructor builds every TravelCharacter up front into
 * pages, lays out the first page on charaLayer and adds left and right arrow buttons. The arrows
 * call prev() and next(), which detach the current page, move the page index within range and lay
 * out the new page; each arrow polls currentPage every frame to hide itself at the first or last
 * page. getCharacters() flattens all pages in order.
 */
package com.quatera.moo.scene.travel.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;
import com.quatera.moo.scene.travel.model.TravelModel;

public class TravelCharacterSelectGroup extends Group {
    private static final int CHARA_PER_PAGE = 6;
    public static final int BOTTOM_HEIGHT = 160;
    /**
     * Always holds at least one page, possibly empty, so pages.get(currentPage) works even when
     * model.rest is empty.
     */
    private final Array<Array<TravelCharacter>> pages = new Array<>();
    private int currentPage = 0;
    private final Group charaLayer = new Group();

    public TravelCharacterSelectGroup(RootStage rootStage, TravelModel model) {
        setSize(RootStage.GAME_WIDTH, BOTTOM_HEIGHT);

        WavyBorderObject wbo = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, BOTTOM_HEIGHT);
        wbo.setColor(1, 1, 1, 0.66f);
        addActor(wbo);

        Array<TravelCharacter> page = new Array<>(CHARA_PER_PAGE);
        pages.add(page);
        for (TravelCharacterModel charaModel : model.rest) {
            try {
                TravelCharacter chara = new TravelCharacter(rootStage, charaModel);
                // A new page is opened only after a character was built, so a skipped model never
                // leaves an empty trailing page.
                if (page.size >= CHARA_PER_PAGE) {
                    page = new Array<>(CHARA_PER_PAGE);
                    pages.add(page);
                }
                page.add(chara);
            } catch (NullPointerException e) {
                Logger.debug("skip:" + (charaModel.chara != null ? charaModel.chara.name_en : null));
            }
        }

        addActor(charaLayer);
        charaLayer.setSize(getWidth(), getHeight());
        PositionUtil.setCenter(charaLayer, 0, 0);
        final Array<TravelCharacter> charas = pages.get(currentPage);
        for (int i = 0; i < charas.size; i++) {
            final TravelCharacter chara = charas.get(i);
            chara.startStanding();
            chara.setScale(chara.getScaleX() * 0.73f);
            charaLayer.addActor(chara);

            // Integer arithmetic: n/2 and n%2-1 are whole numbers. With width 100 and n=3 the
            // offsets are -135, 0, 135; with n=4 the last term adds 50, giving -220, -85, 50, 185.
            float dstOffsetX = (i - charas.size / 2) * (chara.getWidth() + 35) - chara.getWidth() * (charas.size % 2 - 1) / 2;
            PositionUtil.setAnchor(chara, Align.bottom, dstOffsetX, 0);
        }

        final TextureAtlas.AtlasRegion region = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_button_next");
        final AbstractButton btn;
        btn = new AbstractButton(rootStage, region) {
            @Override
            public void onClick() {
                prev();
            }
        };
        addActor(btn);
        btn.setDefaultScale(0.7f);
        PositionUtil.setAnchor(btn, Align.left, 10, 0);
        btn.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                btn.setVisible(currentPage > 0);
            }
        })));

        final AbstractButton btn2 = new AbstractButton(rootStage, region) {
            @Override
            public void onClick() {
                next();
            }
        };
        addActor(btn2);
        btn2.setDefaultScale(0.7f);
        // Same region as the left arrow, mirrored so it points the other way.
        btn2.image.setFlip(true);
        btn2.shadow.setFlip(true);
        PositionUtil.setAnchor(btn2, Align.right, -10, 0);
        btn2.addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                btn2.setVisible(currentPage < pages.size - 1);
            }
        })));
    }

    private void next() {
        // The old page is detached before currentPage changes, because clearCharas looks the page
        // up by that index.
        clearCharas();
        if (currentPage < pages.size - 1) {
            currentPage++;
        }
        showCharas();
    }

    private void prev() {
        clearCharas();
        if (currentPage > 0) {
            currentPage--;
        }
        showCharas();
    }

    private void clearCharas() {
        for (TravelCharacter chara : pages.get(currentPage)) {
            chara.remove();
        }
    }

    private void showCharas() {
        final Array<TravelCharacter> charas = pages.get(currentPage);
        for (int i = 0; i < charas.size; i++) {
            final TravelCharacter chara = charas.get(i);
            chara.startStanding();
            // Sets the scale outright rather than multiplying, so showing a page again does not
            // compound the shrink.
            chara.setScale(0.73f);
            charaLayer.addActor(chara);

            float dstOffsetX = (i - charas.size / 2) * (chara.getWidth() + 35) - chara.getWidth() * (charas.size % 2 - 1) / 2;
            PositionUtil.setAnchor(chara, Align.bottom, dstOffsetX, 0);
        }
    }

    public Array<TravelCharacter> getCharacters() {
        final Array<TravelCharacter> result = new Array<>(pages.size * CHARA_PER_PAGE);
        for (Array<TravelCharacter> page : pages) {
            for (TravelCharacter chara : page) {
                result.add(chara);
            }
        }
        return result;
    }
}
