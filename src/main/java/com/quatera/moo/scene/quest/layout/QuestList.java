/*
 * Shows a vertical list of QuestDetail rows that appear one at a time. init only sizes the list
 * from the model count. run builds every row at once, but each row is added as a child by a
 * delayed action. Those actions are chained into one sequence, so a new row appears every 1/16
 * second.
 */
package com.quatera.moo.scene.quest.layout;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.quest.model.QuestDetailModel;

public class QuestList extends AbstractComponent implements Runnable {
    private final RootStage rootStage;
    private final Array<QuestDetailModel> array;
    private final Array<Disposable> autoDisposables = new Array<>(false, 16);
    private static final float LINE_MARGIN = 1.0f;


    public QuestList(RootStage rootStage, Array<QuestDetailModel> array) {
        this.rootStage = rootStage;
        this.array = array;
    }

    @Override
    public void init() {
        // Each row takes its height plus a 1-pixel margin, so five models give a height of 5 × 77
        // = 385.
        setSize(705f, array.size * (QuestDetail.HEIGHT + LINE_MARGIN));
    }

    @Override
    public void run() {
        final Array<Action> actions = Array.of(true, array.size, Action.class);

        for (int index = 0; index < array.size; index++) {
            final QuestDetailModel model = array.get(index);
            final QuestDetail detail = new QuestDetail(rootStage, model);
            // Rows are tracked as soon as they are built, so dispose releases them even if the
            // sequence has not yet added them.
            autoDisposables.add(detail);
            // Rows stack downward from the anchor: index 2 gives -154.
            final float y = (QuestDetail.HEIGHT + LINE_MARGIN) * (-index);

            final Action action = Actions.delay(1f / 16f, Actions.run(new Runnable() {
                // Keeps this row's offset for when the delayed action fires.
                float i = y;

                @Override
                public void run() {
                    addActor(detail);
                    PositionUtil.setAnchor(detail, 18, 0f, i);
                }
            }));
            actions.add(action);
        }

        // The sequence runs the delays one after another, so row n is added (n + 1)/16 second
        // after run.
        addAction(Actions.sequence(actions.toArray()));
    }

    @Override
    public void dispose() {
        // The parent's disposal runs first, then every row built by run.
        super.dispose();
        for (Disposable d : autoDisposables) {
            d.dispose();
        }
    }
}
