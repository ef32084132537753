/*
 * Tells the user that in-app purchases are restricted, using the localized texts "sh_text19" and
 * "sh_text20"; pressing OK only closes the dialog.
 */
package com.quatera.moo.scene.purchase;

import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;

public class IapRestrictedDialog extends MessageDialog {
    public IapRestrictedDialog(RootStage rootStage) {
        super(rootStage,
                LocalizeHolder.INSTANCE.getText("sh_text19"),
                LocalizeHolder.INSTANCE.getText("sh_text20"),
                false);
    }

    @Override
    public void onOk() {
        closeScene();
    }
}
