/*
 * Lets the user write the app's database out to a JSON file and read it back in, each on a
 * background thread. Both buttons first check that external storage is mounted. They then pass the
 * same two values to an AsyncTask: the directory from PathUtils and the base name "profiledump".
 * The export task hands both values to DataExporter with a JSONBuilder. The import task builds the
 * full path itself by appending ".json" and hands it to DataImporter with a JSONParser. Each task
 * shows a progress dialog while it runs, then reports success or the caught exception's message in
 * a toast.
 */
package com.soldaria.caloriecounter.ui.more;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.util.file.PathUtils;
import com.soldaria.caloriecounter.util.sync.export.DataExporter;
import com.soldaria.caloriecounter.util.sync.export.DocumentBuilderException;
import com.soldaria.caloriecounter.util.sync.export.JSONBuilder;
import com.soldaria.caloriecounter.util.sync.imprt.DataImporter;
import com.soldaria.caloriecounter.util.sync.imprt.DocumentParserException;
import com.soldaria.caloriecounter.util.sync.imprt.JSONParser;

import java.io.File;
import java.io.IOException;

public class ExportImportActivity extends OrmLiteBaseActivity<DatabaseHelper> {
	public static final String TAG = "ExportImportActivity";
	
	private Button exportDbToSdButton;
	private Button importDbToSdButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_export_import);
		
		exportDbToSdButton = (Button) findViewById(R.id.exportdbtosdbutton);
		
		exportDbToSdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isExternalStorageAvail()) {			
					// The arguments are read by position in doInBackground: index 0 is the
					// directory and index 1 is the file base name without an extension.
					new ExportDataToSDTask().execute(PathUtils.getApplicationDataDirectory().getPath(), "profiledump");
				} else {
					Toast.makeText(ExportImportActivity.this, "External storage is not available, unable to export data.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		importDbToSdButton = (Button) findViewById(R.id.importdbtosdbutton);
		
		importDbToSdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isExternalStorageAvail()) {
					// Uses the same directory and base name as the export; doInBackground turns
					// them into directory + separator + "profiledump.json".
					new ImportDataFromSDTask().execute(PathUtils.getApplicationDataDirectory().getPath(), "profiledump");
				} else {
					Toast.makeText(ExportImportActivity.this, "External storage is not available, unable to import data.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	/**
	 * Only MEDIA_MOUNTED counts as available, so a read-only mount or any other state returns
	 * false and neither task is started.
	 */
	private boolean isExternalStorageAvail() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageAvailable = true;
		}
		
		return mExternalStorageAvailable;
	}
	
	/**
	 * Returns null on success or the failure message on error; onPostExecute picks the toast by
	 * that null check.
	 */
	private class ExportDataToSDTask extends AsyncTask<String, Void, String> {
		/**
		 * Built with the activity as its context when the task object is created inside the click
		 * handler, which runs on the UI thread.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ExportImportActivity.this);
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Exporting database...");
			dialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			// Stays null unless IOException or DocumentBuilderException is thrown; only those two
			// types are caught here.
			String errCause = null;
			try {
				// Runs on the background thread and uses the activity's ORMLite helper from
				// getHelper() as the data source.
				DataExporter<JSONBuilder> exporter = new DataExporter<JSONBuilder>(ExportImportActivity.this, getHelper(), new JSONBuilder());
				String exportDirectory = args[0];
				String exportFilename = args[1];
				exporter.exportData(exportDirectory, exportFilename);
			} catch (IOException e) {
				Log.e(TAG, "Can't Export", e);
				errCause = e.getMessage();
			} catch (DocumentBuilderException e) {
				Log.e(TAG, "Can't Export", e);
				errCause = e.getMessage();
			}
			return errCause;
		}
		
		@Override
		protected void onPostExecute(String errMsg) {
			// Dismisses only if the dialog is still showing.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if(errMsg == null) {
				Toast.makeText(ExportImportActivity.this, "Export successful!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ExportImportActivity.this, "Export failed - " + errMsg, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	private class ImportDataFromSDTask extends AsyncTask<String, Void, String> {
		/**
		 * Same pattern as the export task: created with the activity as context and shown before
		 * the background work starts.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ExportImportActivity.this);
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Importing database...");
			dialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			String errCause = null;
			try {
				DataImporter<JSONParser> importer = new DataImporter<JSONParser>(getHelper(), new JSONParser());
				String exportDirectory = args[0];
				String exportFilename = args[1];
				// With a directory d, the file read is d + File.separator + "profiledump.json".
				importer.importData(exportDirectory + File.separator + exportFilename + ".json");
			} catch (IOException e) {
				Log.e(TAG, "Can't import db.", e);
				errCause = e.getMessage();
			} catch (DocumentParserException e) {
				Log.e(TAG, "Can't import db.", e);
				// The exception message becomes the toast text, so a null message still counts as
				// success in onPostExecute.
				errCause = e.getMessage();
			}
			return errCause;
		}
		
		@Override
		protected void onPostExecute(String errMsg) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if(errMsg == null) {
				Toast.makeText(ExportImportActivity.this, "Import successful!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ExportImportActivity.this, "Import failed - " + errMsg, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
}
