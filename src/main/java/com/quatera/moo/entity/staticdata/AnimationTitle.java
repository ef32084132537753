/*
 * One row of animation title data with phase list, stop timing, speed and screen position;
 * instances sort by the orders field in ascending order.
 */
package com.quatera.moo.entity.staticdata;

public class AnimationTitle implements Comparable<AnimationTitle> {

    @Override
    public int compareTo(AnimationTitle o) {
        return orders - o.orders;
    }

    public int id;
    public int[] anime_phase;
    public int stop_phase;
    public int min_stop_sec;
    public int max_stop_sec;
    public int anime_speed;
    public int x_position;
    public int y_position;
    public int orders;

}
