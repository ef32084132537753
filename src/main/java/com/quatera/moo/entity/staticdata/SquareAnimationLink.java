/*
 * Animation setup for one scene of a square shop item, read from JSON. square_id and scene_id
 * select it, loop_num and anime_speed go with it, and layer1 to layer20 are separate string array
 * fields; unknown fields are ignored.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SquareAnimationLink implements Comparable<SquareAnimationLink> {
    public int id;
    public int square_id;
    public int scene_id;
    public int loop_num;
    public int anime_speed;
    /**
     * These are twenty fixed fields rather than one array, so a new layer needs a new field here
     * whose name matches the JSON key.
     */
    public String[] layer1;
    public String[] layer2;
    public String[] layer3;
    public String[] layer4;
    public String[] layer5;
    public String[] layer6;
    public String[] layer7;
    public String[] layer8;
    public String[] layer9;
    public String[] layer10;
    public String[] layer11;
    public String[] layer12;
    public String[] layer13;
    public String[] layer14;
    public String[] layer15;
    public String[] layer16;
    public String[] layer17;
    public String[] layer18;
    public String[] layer19;
    public String[] layer20;

    @Override
    public int compareTo(final SquareAnimationLink o) {
        return this.id - o.id;
    }

    @Override
    public String toString() {
        // Prints only the id.
        return "SquareAnimationLink{" +
                "id=" + id +
                '}';
    }
}
