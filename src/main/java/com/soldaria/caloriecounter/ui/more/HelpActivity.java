/*
 * Shows the help menu and routes a tapped item to one of two places: an About dialog or
 * HelpPageActivity. Each item view carries a tag that must equal a HelpPage constant name. The
 * chosen constant travels as a serializable intent extra, which HelpPageActivity reads under the
 * same key.
 */
package com.soldaria.caloriecounter.ui.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.soldaria.caloriecounter.R;

public class HelpActivity extends Activity {
	public static final String TAG = HelpActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);
	}

	public void onHelpItemClick(View v) {
		String helpTag = (String) v.getTag();
		// Enum.valueOf throws IllegalArgumentException if the tag is not exactly a constant name,
		// and NullPointerException if the view has no tag.
		HelpPage helpPage = HelpPage.valueOf(helpTag);

		if (helpPage == HelpPage.ABOUT) {
			showAboutDialog();
		} else {
			Intent startIntent = new Intent(this, HelpPageActivity.class);
			// This key must match the one HelpPageActivity passes to getSerializable.
			startIntent.putExtra("com.soldaria.caloriecounter.extra.HELP_PAGE", helpPage);
			startActivity(startIntent);
		}
	}

	private void showAboutDialog() {
		// Stays empty if the package lookup fails, so the About message then ends with a space and
		// no version.
		String version = "";

		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo("com.soldaria.caloriecounter", 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Ignore
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.about_title);
		builder.setMessage(getString(R.string.about_text) + " " + version);
		// A null listener makes OK simply close the dialog.
		builder.setPositiveButton(R.string.button_ok, null);
		builder.setNeutralButton(R.string.about_btn_visit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.about_site)));
				startActivity(intent);
			}
		});

		builder.show();
	}
}
