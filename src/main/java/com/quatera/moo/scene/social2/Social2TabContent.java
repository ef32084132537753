/*
 * Base for a tab page that is told of each follow-related UpdateEvent through update.
 */
package com.quatera.moo.scene.social2;

import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.scene.social2.model.Social2User;

public abstract class Social2TabContent extends AbstractComponent {

    public abstract void update(Social2Scene.UpdateEvent updateEvent, Social2User user);
}
