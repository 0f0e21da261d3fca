/*
 * Shows one help topic, chosen by the HelpPage passed in the launching intent. For each topic it
 * sets the title from a string resource and loads the matching HTML string into the WebView. ABOUT
 * leaves both views as the layout defines them, because HelpActivity opens a dialog for that
 * topic.
 */
package com.soldaria.caloriecounter.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;

public class HelpPageActivity extends Activity {
	public static final String TAG = HelpPageActivity.class.getSimpleName();

	private static final String MIME_HTML = "text/html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help_page);

		TextView title = (TextView) findViewById(R.id.title);

		WebView helpInfo = (WebView) findViewById(R.id.help_info);

		// Reads the extra under the same key HelpActivity writes it with.
		HelpPage helpPage = (HelpPage) getIntent().getExtras().getSerializable("com.soldaria.caloriecounter.extra.HELP_PAGE");

		switch (helpPage) {
			case ABOUT:
				// Nothing is set for ABOUT; the title and WebView keep their layout defaults.
				break;
			case DISCLAIMER:
				title.setText(R.string.title_disclaimer);
				// The resource text is loaded as HTML markup with no encoding named; every topic
				// case below follows this same pattern.
				helpInfo.loadData(getString(R.string.help_text_disclaimer), MIME_HTML, null);
				break;
			case FOOD_SCREEN:
				title.setText(R.string.title_food_screen);
				helpInfo.loadData(getString(R.string.help_text_food_screen), MIME_HTML, null);
				break;
			case SETUP_NUTRITION_PLAN:
				title.setText(R.string.title_setup_nutrition_plan);
				helpInfo.loadData(getString(R.string.help_text_setup_nutrition_plan), MIME_HTML, null);
				break;
			case SUMMARY_SCREEN:
				title.setText(R.string.title_summary_screen);
				helpInfo.loadData(getString(R.string.help_text_summary_screen), MIME_HTML, null);
				break;
			case ACTIVITIES_SCREEN:
				title.setText(R.string.title_activities_screen);
				helpInfo.loadData(getString(R.string.help_text_activities_screen), MIME_HTML, null);
				break;
			case DIARY_SCREEN:
				title.setText(R.string.title_diary_screen);
				helpInfo.loadData(getString(R.string.help_text_diary_screen), MIME_HTML, null);
				break;
			case MORE_SCREEN:
				title.setText(R.string.title_more_screen);
				helpInfo.loadData(getString(R.string.help_text_more_screen), MIME_HTML, null);
				break;
		}
	}
}
