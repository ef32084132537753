/*
 * Hosts tutorial UI. showHelpText adds a scaled message window anchored at the vertical position
 * decoded from the align code, and showHelpWindow opens a help scene on this layer, running the
 * caller's callback when its close animation ends.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.TutorialHelpScene;
import com.quatera.moo.component.TutorialMessageWindow;

public class HelpLayer extends AbstractComponent {
    private final RootStage rootStage;

    public HelpLayer(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
    }

    public void showHelpText(String[] title, String[] sentence, int align, final Runnable onFinish) {
        final TutorialMessageWindow.VALIGN vAlign = TutorialMessageWindow.getValign(align);

        final TutorialMessageWindow window = new TutorialMessageWindow(rootStage, vAlign == TutorialMessageWindow.VALIGN.TOP);
        addActor(window);
        window.setScale(0.7f);
        // Anchoring also sets the window's origin to the same point, so the 0.7 scale shrinks the
        // window toward its anchored edge.
        PositionUtil.setAnchor(window, vAlign.getAlign(), 0, vAlign.getOffset());
        // The window is shown through an action, so show runs on the layer's next act, after the
        // window has been added and positioned.
        addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                window.show(title, sentence, onFinish);
            }
        }));
    }

    public void showHelpWindow(int helpId, String[] imageNames, String[] title, String[] sentence, final Runnable onFinish) {
        TutorialHelpScene scene = new TutorialHelpScene(rootStage, helpId, imageNames, title, sentence) {
            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                // Null is allowed; the close animation still runs.
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        };
        scene.showScene(this);
    }
}
