/*
 * Record read by Jackson that pairs a dinner id with its array of required food-kind counts;
 * unknown JSON properties are skipped.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

/**
 * 夕食に必要なアイテムの種類数
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Dinner {
    /** 配列キー */
    public int id;
    /** 必要アイテムの種類数 */
    public int[] required_food_kind;

    @Override
    public String toString() {
        return "Dinner{id=" + id + ", required_food_kind=" + Arrays.toString(required_food_kind) + "}";
    }

}
