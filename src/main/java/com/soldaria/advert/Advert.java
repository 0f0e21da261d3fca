/*
 * Holds one advert read from a JSON object: a numeric id, title, body text, a link path for the
 * accept button, and portrait and landscape image paths. AdvertsRetriever builds these objects,
 * and AdvertsActivity turns them into pages.
 */
package com.soldaria.advert;

import org.json.JSONObject;

public class Advert {
	
	private static final String ID_AD = "id_ad";
	private static final String TITLE = "title";
	private static final String TEXT = "text";
	private static final String YES_BUTTON_LINK = "yesbuttonlink";
	/**
	 * Matched literally against the JSON key; AdvertsActivity builds the image download URL and
	 * the local file name from this value.
	 */
	private static final String IMAGE_PORTRAIT = "image_portraite";
	private static final String IMAGE_LANDSCAPE = "image_landscape";
	
	private int id;
	private String title;
	private String text;
	private String yesLink;
	private String imagePortrait;
	private String imageLandscape;
	
	/**
	 * Returns null for a null object. Otherwise optString and optInt turn each missing key into an
	 * empty string, or 0 for the id, so callers can compare getters with "" without a null check.
	 */
	public static Advert initWith(JSONObject json) {
		Advert advert = null;
		
		if (json == null) {
			return advert;
		}
		
		advert = new Advert();
		advert.id = json.optInt(ID_AD);
		advert.title = json.optString(TITLE);
		advert.text = json.optString(TEXT);
		advert.yesLink = json.optString(YES_BUTTON_LINK);
		advert.imagePortrait = json.optString(IMAGE_PORTRAIT);
		advert.imageLandscape = json.optString(IMAGE_LANDSCAPE);
		
		return advert;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getYesLink() {
		return yesLink;
	}

	public String getImagePortrait() {
		return imagePortrait;
	}

	public String getImageLandscape() {
		return imageLandscape;
	}
}
