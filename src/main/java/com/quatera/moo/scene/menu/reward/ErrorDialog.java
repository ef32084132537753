/*
 * Shows the reward-code error message, with the title from op_text18 and the body from op_text17;
 * OK simply closes it.
 */
package com.quatera.moo.scene.menu.reward;

import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;

public class ErrorDialog extends MessageDialog {

    public ErrorDialog(RootStage rootStage) {
        // title() and content() are static because Java forbids instance calls in the arguments to
        // super.
        super(rootStage, title(), content());
    }

    @Override
    public void onOk() {
        closeScene();
    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("op_text18");
    }

    private static String content() {
        return LocalizeHolder.INSTANCE.getText("op_text17");
    }
}
