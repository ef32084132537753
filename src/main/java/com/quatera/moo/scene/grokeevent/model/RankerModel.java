/*
 * Fixed snapshot of one ranking entry, built from a Ranker or a BorderRanker. Both of those
 * constructors pass their values to the six-argument constructor.
 */
package com.quatera.moo.scene.grokeevent.model;

import com.quatera.moo.api.ranking.model.BorderRanker;
import com.quatera.moo.api.ranking.model.Ranker;

public class RankerModel {
    public final int rank;
    public final String code;
    public final String name;
    public final int point;
    public final int border;
    public final int iconId;

    public RankerModel(Ranker ranker) {
        // A plain Ranker has no border value, so border is set to -1.
        this(ranker.rank, ranker.code, ranker.name, ranker.point, -1, ranker.iconId);
    }

    public RankerModel(BorderRanker ranker) {
        // Copies the border from the border ranker; all other fields match the Ranker case.
        this(ranker.rank, ranker.code, ranker.name, ranker.point, ranker.border, ranker.iconId);
    }

    public RankerModel(int rank, String code, String name, int point, int border, int iconId) {
        this.rank = rank;
        this.code = code;
        this.name = name;
        this.point = point;
        this.border = border;
        this.iconId = iconId;
    }
}
