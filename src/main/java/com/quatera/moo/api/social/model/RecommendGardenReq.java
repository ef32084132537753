/*
 * Holds one code string, its only field.
 */
package com.quatera.moo.api.social.model;

public class RecommendGardenReq {
public String code;
}
