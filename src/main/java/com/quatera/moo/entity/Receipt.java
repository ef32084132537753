/*
 * A purchase receipt with its platform type, product, signature, order and transaction IDs, and
 * raw receipt bytes. Unknown JSON properties are ignored.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Receipt {
	
	public static final int TYPE_ANDROID = 0;
	public static final int TYPE_IOS = 1;

	public int type;
	public String productId;
	public String signature;
	public String order;
	public String transactionId;
	public byte[] receiptData;

	@Override
	public String toString() {
		// Arrays.toString lists receiptData byte by byte and prints null for a null array.
		return "Receipt{" +
				"type=" + type +
				", productId='" + productId + '\'' +
				", signature='" + signature + '\'' +
				", order='" + order + '\'' +
				", transactionId='" + transactionId + '\'' +
				", receiptData=" + Arrays.toString(receiptData) +
				'}';
	}
}
