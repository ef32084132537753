/*
 * One recommendList entry: user and userData as strings, unknown JSON fields skipped; toString
 * prints null fields as "null".
 */
package com.quatera.moo.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendGardenData {
public String user;
public String userData;

@Override
public String toString() {

	String str = "RecommendGardenData{ ";
	str += " user:" + user;
	str += " userData:" + userData;
	str += " }";
	return str;
}
}
