/*
 * Holds one server message read from a JSON object: id, title, body, the two button labels, the
 * link for the positive button, and the minimum days of use and run count. AdvertsRetriever checks
 * those two minimums before showing the message in a dialog.
 */
package com.soldaria.advert;

import org.json.JSONObject;

public class Message {
	
	private static final String ID_AD = "id_ad";
	private static final String TITLE = "title";
	private static final String TEXT = "text";
	private static final String YES_BUTTON_TEXT = "yesbuttontext";
	private static final String NO_BUTTON_TEXT = "nobuttontext";
	private static final String YES_BUTTON_LINK = "yesbuttonlink";
	private static final String MIN_DAYS_OF_USE = "min_days_of_use";
	private static final String MIN_RUNS = "min_runs";
	
	/**
	 * Read as a string from the same id_ad key that Advert reads as an int. getMessage compares it
	 * with equals to decide whether to replace the stored message.
	 */
	private String id;
	private String title;
	private String text;
	private String noButtonText;
	private String yesButtonText;
	private String yesButtonLink;
	private int minDaysOfUse;
	private int minRuns;
	
	/**
	 * Returns null for a null object. Missing keys become empty strings or 0. A message with no
	 * thresholds therefore passes the run check from the first counted run, and the day check as
	 * soon as now is later than the recorded install time.
	 */
	public static Message initWith(JSONObject json) {
		Message message = null;
		
		if (json == null) {
			return message;
		}
		
		message = new Message();
		message.id = json.optString(ID_AD);
		message.title = json.optString(TITLE);
		message.text = json.optString(TEXT);
		message.noButtonText = json.optString(NO_BUTTON_TEXT);
		message.yesButtonText = json.optString(YES_BUTTON_TEXT);
		message.yesButtonLink = json.optString(YES_BUTTON_LINK);
		message.minDaysOfUse = json.optInt(MIN_DAYS_OF_USE);
		message.minRuns = json.optInt(MIN_RUNS);
		
		return message;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getNoButtonText() {
		return noButtonText;
	}

	public String getYesButtonText() {
		return yesButtonText;
	}

	public String getYesButtonLink() {
		return yesButtonLink;
	}
	
	public String getId() {
		return id;
	}
	
	public int getMinDaysOfUse() {
		return minDaysOfUse;
	}
	
	public int getMinRuns() {
		return minRuns;
	}
}
