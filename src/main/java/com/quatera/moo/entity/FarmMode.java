/*
 * Names four farm modes as enum constants.
 */
package com.quatera.moo.entity;

public enum FarmMode {
    NORAML,
    NEW_DECO,
    MOVE_DECO,
    HARVEST;
}
