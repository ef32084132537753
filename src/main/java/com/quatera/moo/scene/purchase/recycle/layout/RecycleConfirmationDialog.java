/*
 * Asks the player to confirm recycling the selected decorations. It shows them in a grid of at
 * most five columns, along with a red note, an OK button and a close button. The ticket count
 * appears as content text only when at least one ticket would be gained. OK calls the abstract
 * onOk supplied by a subclass and then closes the scene, while the close button only closes. Title
 * and content come from the overridden showTitle and showContent, and the title's vertical
 * position depends on whether the content text is empty.
 */
package com.quatera.moo.scene.purchase.recycle.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.purchase.recycle.layout.model.RecycleTabModel;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoModel;

public abstract class RecycleConfirmationDialog extends CommonMessageDialog {
    private static final int MAX_DECO_MATRIX_COLUMN = 5;
    private static final int MAX_DECO_MATRIX_ROW = 2;
    private  RecycleTabModel recycleTabModel;
    private Actor decoMatrix;
    private TextObject noteLabel;
    private CommonButton okButton;
    private TextObject okLabel;

    public RecycleConfirmationDialog(RootStage rootStage, RecycleTabModel model) {
        super(rootStage, createTitleText(), createContentText(model), false);
        this.recycleTabModel = model;
    }

    private static String createTitleText() {
        return LocalizeHolder.INSTANCE.getText("recycle_text3");
    }

    private static String createContentText(RecycleTabModel model) {
        int numberOfObtainableTicket = model.getCurrentRecycleResult();
        // Zero tickets gives an empty content string, which showTitle checks to choose the title
        // position.
        return numberOfObtainableTicket >= 1 ?
                LocalizeHolder.INSTANCE.getText("recycle_text4", numberOfObtainableTicket) :
                "";
    }

    @Override
    public void init(Group contentLayer) {
        super.init(contentLayer);

        Array<RecyclableDecoComponent> decoComponents = new Array<>();
        for (RecyclableDecoModel decoModel : this.recycleTabModel.getSelectingDecos()) {
            RecyclableDecoComponent decoComponent = new RecyclableDecoComponent(this.rootStage, decoModel, false);
            // Touch is disabled, so entries in this dialog are display only.
            decoComponent.setTouchable(Touchable.disabled);
            decoComponents.add(decoComponent);
            this.autoDisposables.add(decoComponent);
        }
        // Rows round up and columns cap at five: 7 decorations give 2 rows of 5 columns, and 3
        // give 1 row of 3.
        int row = ((decoComponents.size - 1) / MAX_DECO_MATRIX_COLUMN) + 1;
        int column = Math.min(decoComponents.size, MAX_DECO_MATRIX_COLUMN);
        decoMatrix = RecyclableDecoList.createDecoMatrix(decoComponents, 0, row , column, 1);
        this.window.addActor(decoMatrix);
        // The scale is applied after the matrix is built, from its unscaled size.
        decoMatrix.setScale(calcDecoMatrixScale(row, column));
        PositionUtil.setCenter(decoMatrix, 0, 0);

        this.noteLabel = new TextObject(this.rootStage, 512, 64);
        this.autoDisposables.add(this.noteLabel);
        this.noteLabel.setFont(1);
        this.noteLabel.setText(LocalizeHolder.INSTANCE.getText("recycle_text8"), 20, 0, Color.RED, -1);
        this.window.addActor(this.noteLabel);
        PositionUtil.setAnchor(noteLabel, 4, 0, 80);

        okButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // onOk runs before the dialog closes.
                onOk();
                RecycleConfirmationDialog.this.closeSe = null;
                RecycleConfirmationDialog.this.closeScene();
            }
        };
        this.autoDisposables.add(okButton);
        this.window.addActor(okButton);
        okButton.setScale(0.66f);
        PositionUtil.setAnchor(okButton, 4, 0, 30);

        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
        AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_base6")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.75f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        image.setScale(0.8f);
        okButton.imageGroup.addActor(image);
        PositionUtil.setCenter(image, 0, 3);

        okLabel = new TextObject(rootStage, 256, 64);
        autoDisposables.add(okLabel);
        okLabel.setFont(2);
        okLabel.setText(LocalizeHolder.INSTANCE.getText("recycle_text2"), 42, 0, Color.BLACK, -1);
        okButton.imageGroup.addActor(okLabel);
        PositionUtil.setCenter(okLabel, 0, 0);

        CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // Closes without calling onOk.
                RecycleConfirmationDialog.this.closeScene();
            }
        };
        this.autoDisposables.add(btn);
        // Shrinks relative to the button's current scale instead of setting an absolute one.
        btn.setScale(btn.getScaleX() * 0.79f);
        btn.se = null;
        window.addActor(btn);
        PositionUtil.setAnchor(btn, 18, 5, 5);
    }

    // scales the matrix so that a full-size matrix (MAX columns x MAX rows) fits in the window
    private float calcDecoMatrixScale(int row, int column) {
        // Example: 3 columns 300 wide give 100 per column and 500 for five; in a 600-wide window
        // the limit is 420, so the scale is 0.84, and the height check can only lower it further.
        // The scale never exceeds 1, and with equal cells it does not depend on how many
        // decorations are selected.
        final float maxDecoMatrixWidth = decoMatrix.getWidth() / column * MAX_DECO_MATRIX_COLUMN;
        final float maxDecoMatrixHeight = decoMatrix.getHeight() / row * MAX_DECO_MATRIX_ROW;
        final float requiredMaxDecoMatrixWidth = this.window.getWidth() * 0.7f;
        final float requiredMaxDecoMatrixHeight = this.window.getHeight() * 0.5f;

        float scale = 1.0f;
        if (maxDecoMatrixWidth > requiredMaxDecoMatrixWidth) {
            scale = requiredMaxDecoMatrixWidth / maxDecoMatrixWidth;
        }
        if (maxDecoMatrixHeight > requiredMaxDecoMatrixHeight) {
            scale = Math.min(scale, requiredMaxDecoMatrixHeight / maxDecoMatrixHeight);
        }

        return scale;
    }

    @Override
    protected void showTitle(String text) {
        title = new TextObject(rootStage, 1024, 64);
        title.setFont(1);
        title.setText(text, 27, 0, Color.BLACK, 650);
        autoDisposables.add(title);
        title.getColor().a = 0;
        window.addActor(title);
        final float offset = isMiniWindow ? 15 : 0;
        // Re-derives the content text from the model: the title sits at -60 with no content and at
        // -37.5 when content is shown below it.
        if ("".equals(createContentText(this.recycleTabModel))) {
            PositionUtil.setAnchor(title, 2, 0, -60 + offset);
        } else {
            PositionUtil.setAnchor(title, 2, 0, -37.5f + offset);
        }
        title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    @Override
    protected void showContent(String text) {
        content = new TextObject(rootStage, 1024, 64);
        content.setFont(1);
        content.setText(text, 27, 0, Color.BLACK, 490);
        autoDisposables.add(content);
        content.getColor().a = 0;
        window.addActor(content);
        final float offset = isMiniWindow ? 15 : 0;
        // Anchored below the title position used when content exists, and faded in the same way as
        // the title.
        PositionUtil.setAnchor(content, 2, 0, -72.5f + offset);
        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    /**
     * Called when OK is pressed, before the scene closes.
     */
    protected abstract void onOk();
}
