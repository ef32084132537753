/*
 * Three long timing settings for a special offer, read from JSON with unknown properties ignored.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpecialOfferData {
	public long interval; // 表示間隔
	public long start_showing; // 表示開始
	public long end_showing; // 表示終了
}
