/*
 * Single-method contract that sets a decoration's integer state using game data.
 */
package com.quatera.moo.component.deco;

import com.quatera.moo.entity.GameData;

public interface DecoState {
    void setState(GameData gameData, int state);
}
