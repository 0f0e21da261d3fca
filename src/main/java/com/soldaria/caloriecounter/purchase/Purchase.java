/*
 * Read-only record of one purchase entry from the purchases server's JSON reply, filled in only
 * through initWith.
 */
package com.soldaria.caloriecounter.purchase;

import org.json.JSONObject;

public class Purchase {

	private static final String PRODUCT_ID = "product_id";

	private static final String PRODUCT_LENGTH = "product_length";

	private static final String PURCHASE_DATE = "purchase_date";

	private static final String MODIFICATION_DATE = "modification_date";

	private static final String INFO = "info";

    private static final String TIMESTAMP = "timestamp";

    private String productId;

	private String productLength;

	private String purchaseDate;

	private String modificationDate;

	private String info;

    private long timestamp;
	
	/**
	 * Returns null for a null object. Missing keys never throw: optString yields an empty string
	 * and optLong yields 0, so a bare {} gives empty text fields and timestamp 0.
	 */
	public static Purchase initWith(JSONObject object) {
        if(object == null) {
        return null;
    }
        
    Purchase purchase = new Purchase();
    purchase.productId = object.optString(PRODUCT_ID);
    purchase.productLength = object.optString(PRODUCT_LENGTH);
    purchase.purchaseDate = object.optString(PURCHASE_DATE);
    purchase.modificationDate = object.optString(MODIFICATION_DATE);
    purchase.info = object.optString(INFO);
    purchase.timestamp = object.optLong(TIMESTAMP);
    return purchase;
	}
    
    public String getProductId() {
		return productId;
	}

	public String getProductLength() {
		return productLength;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public String getModificationDate() {
		return modificationDate;
	}

	public String getInfo() {
		return info;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
}
