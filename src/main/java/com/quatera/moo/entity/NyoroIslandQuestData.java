/*
 * Stores the island quest phase and its state as int ids, starting from the NOT_BEGIN phase and
 * READY state.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NyoroIslandQuestData {
    public int phase_type = NyoroIslandQuestPhase.PhaseType.NOT_BEGIN.phaseId;
    public int phase_state = NyoroIslandQuestPhase.PhaseState.READY.stateId;
}
