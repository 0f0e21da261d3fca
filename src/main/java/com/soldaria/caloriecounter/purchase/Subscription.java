/*
 * Product id and purchase timestamp as cached in preferences; neither changes after construction.
 */
package com.soldaria.caloriecounter.purchase;

public class Subscription {

	private String productId;
	private long timestamp;

	public Subscription(String productId, long timestamp) {
		super();
		this.productId = productId;
		this.timestamp = timestamp;
	}

	public String getProductId() {
		return productId;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
