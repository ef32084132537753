/*
 * Adds cancelDrag to DragAndDrop, which forcibly ends the current drag for every registered source
 * listener.
 */
package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.quatera.moo.framework.Logger;

public class DragAndDrop2 extends DragAndDrop {
	public void cancelDrag() {
		for(final DragListener listener : sourceListeners.values()) {
			Logger.debug("dnd event cancel/" + listener);
			isValidTarget = false;
			InputEvent event = new InputEvent();
			// isValidTarget is cleared first so dragStop sees no valid target; it gets a new empty
			// event and the fixed coordinates -9999.
			listener.dragStop(event, -9999, -9999, activePointer);
			listener.cancel();
		}
	}
}
