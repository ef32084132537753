/*
 * Gathers the character links of one square scene and splits them into runs by group_id, then
 * returns them as a map from group id to that group's links.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Predicate;

public class SquareCharaLinkHolder extends AbstractHolder<SquareCharaLink> {
    public static final SquareCharaLinkHolder INSTANCE = new SquareCharaLinkHolder();

    public SquareCharaLinkHolder() {
        super("square_chara_link", SquareCharaLink.class);
    }

    public IntMap<Array<SquareCharaLink>> findBySceneId(final int squareShopId, final int sceneId) {
        IntMap<Array<SquareCharaLink>> result = new IntMap<Array<SquareCharaLink>>();
        Array<SquareCharaLink> all = findAll();
        // Keeps findAll order, which the grouping below depends on.
        Iterable<SquareCharaLink> ite = all.select(new Predicate<SquareCharaLink>() {
            @Override
            public boolean evaluate(SquareCharaLink link) {
                return link.square_id == squareShopId && link.scene_id == sceneId;
            }
        });
        Array<SquareCharaLink> group = new Array<SquareCharaLink>();
        // -1 marks that no group has been seen yet; if the first link has group_id -1, it simply
        // joins the group saved under -1.
        int oldGroupId = -1;
        for (SquareCharaLink link : ite) {
            // Groups are consecutive runs: ids 1,1,2 give {1:[a,b], 2:[c]}, while 1,2,1 puts the
            // last run under key 1 in place of the first.
            if(link.group_id != oldGroupId) {
                if(group.size > 0) {
                    result.put(oldGroupId, group);
                    group = new Array<SquareCharaLink>();
                }
                oldGroupId = link.group_id;
            }
            group.add(link);
        }
        // Saves the final run; with no matching links the map stays empty.
        if(group.size > 0) {
            result.put(oldGroupId, group);
        }
        return result;
    }
}
