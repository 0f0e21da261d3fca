/*
 * Lists the stored profiles followed by two action rows, one to create a profile and one to load a
 * profile from Dropbox, and routes each tap. A profile without a password becomes current and
 * opens TabsActivity directly; one with a password goes through LoginActivity, and an OK result
 * from login or profile creation finishes this activity. The Dropbox row stores a temporary
 * profile, makes it current and starts Dropbox authentication; onResume then finishes linking and
 * runs LoadProfileFromDropBoxTask. tempProfile and syncAutoStart carry that flow across the trip
 * out to Dropbox, and the temporary profile is deleted unless loading succeeds.
 */
package com.soldaria.caloriecounter.ui.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.common.dropbox.DropBoxManager;
import com.soldaria.caloriecounter.common.dropbox.DropBoxSessionStore;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.db.masterdata.Gender;
import com.soldaria.caloriecounter.db.masterdata.Lifestyle;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.purchase.AppVersionManager;
import com.soldaria.caloriecounter.ui.TabsActivity;
import com.soldaria.caloriecounter.util.PreferenceUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ProfilesActivity extends OrmLiteBaseActivity<DatabaseHelper> {
    public static final String TAG = ProfilesActivity.class.getSimpleName(); 
    
    /**
     * On RESULT_OK onActivityResult finishes this activity for either code; the codes are not
     * otherwise told apart.
     */
    private static final int LOGIN_REQUEST = 0;
    private static final int NEW_ACCOUNT_REQUEST = 1;
    
    /**
     * Set only when the Dropbox row starts authentication, so ordinary resumes skip the linking
     * step.
     */
    private boolean syncAutoStart = false;
    private ProgressDialog spinner;
    
    /**
     * Placeholder made current while Dropbox data loads; set to null once loading succeeds so
     * onDestroy keeps it.
     */
    private Profile tempProfile;
    private DropboxAPI<AndroidAuthSession> dropbox;
    /**
     * Created on the main thread when the activity is constructed, then handed to DropBoxManager
     * from the background task.
     */
    private Handler handler = new Handler();
    
    
    // life cycle
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiles_list);
        loadUserList();

        // Free or Pro is decided against the licence server, off the main thread.
        new Thread(new Runnable() {
            public void run() {
                AppVersionManager.getInstance(getApplicationContext()).defineAppVersion();
            }
        }).start();
        
        dropbox = DropBoxSessionStore.newSession(this);
        
        // Not cancelable, so the screen can't be used while the Dropbox load runs.
        spinner = new ProgressDialog(this);
		spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner.setMessage(getString(R.string.loading));
		spinner.setCancelable(false);
    }
    
    private void loadUserList() {
        ListView profileListView = (ListView)findViewById(R.id.profileListView);
        // The adapter and the click handler both treat the last two positions as the action rows
        // createProfileList appends, so those must stay last.
        List<Profile> list = createProfileList();
        BaseAdapter adapter = new ProfileListAdapter(list);
        profileListView.setAdapter(adapter);
        
        profileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// For the action rows this is a placeholder holding only a name; only the final
				// branch uses it as a stored profile.
				Profile profile = (Profile)parent.getAdapter().getItem(position);
				
				Intent intent;
				int request;
				
				if (position == parent.getCount() - 2) {
					intent = new Intent(ProfilesActivity.this, NewProfileActivity.class);
					request = NEW_ACCOUNT_REQUEST;
				} else if (position == parent.getCount() - 1) {
					// The temporary profile is stored and made current before authentication
					// because onResume saves the Dropbox session against the current profile's id.
					// If the insert fails, the tap only logs.
					createTempProfile();
					try {
						getHelper().getProfileDao().create(tempProfile);
					} catch (SQLException e) {
						Log.e(ProfilesActivity.TAG, e.getMessage(), e);
						return;
					}
					
					PreferenceUtils.saveProfile(PreferenceManager.getDefaultSharedPreferences(ProfilesActivity.this), tempProfile);
					getHelper().refreshCurrentProfile();
					
					syncAutoStart = true;
					dropbox.getSession().startAuthentication(ProfilesActivity.this);
					return;
				} else {
					// A profile with no password skips login: it becomes current and TabsActivity
					// replaces this activity.
					if (profile.password == null || profile.password.equals("")) {
						PreferenceUtils.saveProfile(PreferenceManager.getDefaultSharedPreferences(ProfilesActivity.this), profile);
						getHelper().refreshCurrentProfile();
						intent = new Intent(ProfilesActivity.this, TabsActivity.class);
						startActivity(intent);
						finish();
						return;
					} else {
						intent = new Intent(ProfilesActivity.this, LoginActivity.class);
						intent.putExtra("profile", profile);
						request = LOGIN_REQUEST;
					}
				}
				startActivityForResult(intent, request);
				
			}
		});
    }
    
    private void createTempProfile() {
    	tempProfile = new Profile();
    	tempProfile.birthday = new Date();
    	tempProfile.dropboxActivated = true;
    	tempProfile.gender = Gender.MALE;
    	tempProfile.lifestyle = Lifestyle.MOSTLY_SEATED;
    	tempProfile.measurementSystem = MeasurementSystem.METRIC;
    	tempProfile.name = "Temp";
    }
    
    private void removeTempProfile() {
    	try {
			getHelper().getProfileDao().delete(tempProfile);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// If authentication did not succeed the flag stays set and the temporary profile remains
    	// until onDestroy.
    	if (syncAutoStart && dropbox.getSession().authenticationSuccessful()) {
    		if (!dropbox.getSession().isLinked()) {
	    		dropbox.getSession().finishAuthentication();
    		}
    		DropBoxSessionStore.save(dropbox, this, getHelper().getCurrentProfile().id);
    		
			new LoadProfileFromDropBoxTask().execute();
			// Cleared so later resumes do not start a second load.
			syncAutoStart = false;
    	}
    }
    
    @Override
	public void onDestroy() {
		// A temporary profile still set here means loading never succeeded; the current-profile
		// preference is cleared only if it still points at it.
		if (tempProfile != null) {
			if (PreferenceUtils.readProfileId(PreferenceManager.getDefaultSharedPreferences(this)) == tempProfile.id) {
				PreferenceUtils.clearProfile(PreferenceManager.getDefaultSharedPreferences(this));
			}
			
			removeTempProfile();
		}
		spinner.dismiss();
		super.onDestroy();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Other results, such as a cancelled login, leave the list on screen without reloading it.
    	if (resultCode == RESULT_OK) {
    		finish();
    	}
    }
    
    private List<Profile> createProfileList() {
    	List<Profile> list = new ArrayList<Profile>();
    	
		try {
			// Profiles are ordered by Profile's natural ordering; if the query fails the list
			// holds only the two action rows.
			list.addAll(getHelper().getProfileDao().queryForAll());
			Collections.sort(list);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
    	
    	Profile newAccount = new Profile();
    	newAccount.name = getString(R.string.addNewProfile);
    	list.add(newAccount);
    	
    	Profile dropboxSync = new Profile();
    	dropboxSync.name = getString(R.string.loadDropboxProfile);
    	list.add(dropboxSync);
    	
    	return list;
    }
    
    private class LoadProfileFromDropBoxTask extends AsyncTask<Void, Void, Boolean> {
    	
    	private String error = null;
    	
    	@Override
		protected void onPreExecute() {
    		spinner.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the main thread; a missing remote folder sets a specific message, otherwise
			// the result is whatever start() reports.
			DropBoxManager dropBoxManager = DropBoxManager.getInstanceForProfile(ProfilesActivity.this, getHelper(), handler);
        	
        	Boolean success = false;
        	
        	if (!dropBoxManager.isDropboxDirExists()) {
        		error = getString(R.string.error_dropbox_sync_remote_folder_not_exists);
        	} else {
        		success = dropBoxManager.start();
        	}
        	return success;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
		
			if (result) {
        		tempProfile = null;
        		Intent intent = new Intent(ProfilesActivity.this, TabsActivity.class);
        		startActivity(intent);
        		finish();
        	} else {
        		// error is null when the folder check passed, so a generic sync message is shown;
        		// the temporary profile is then deleted and the current-profile preference
        		// cleared.
        		Toast.makeText(ProfilesActivity.this, error != null ? error : getString(R.string.error_dropbox_sync), Toast.LENGTH_LONG).show();
        		removeTempProfile();
        		PreferenceUtils.clearProfile(PreferenceManager.getDefaultSharedPreferences(ProfilesActivity.this));
        	}
			
			spinner.dismiss();
		}
    	
    }
    
    public class ProfileListAdapter extends BaseAdapter {
    	private List<Profile> list = null;
    	
    	public ProfileListAdapter(List<Profile> list) {
    		this.list = list;
    	}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			if (position >= 0 && position < list.size())
				return list.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private View newView(Context context, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.profile_list_item, parent, false);
			return view;
		}
		
		private void bindView(int position, View view) {
			TextView label = (TextView) view.findViewById(R.id.label);
			String labelString = list.get(position).name;
			label.setText(labelString);
			// Action rows get their icons; other rows have drawables cleared because getView
			// reuses views that may still carry one.
			if (position == getCount() - 2)
				label.setCompoundDrawablesWithIntrinsicBounds(ProfilesActivity.this.getResources().getDrawable(R.drawable.plus), null, null, null);
			else if (position == getCount() - 1)
				label.setCompoundDrawablesWithIntrinsicBounds(ProfilesActivity.this.getResources().getDrawable(R.drawable.dropbox), null, null, null);
			else
				label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null)
				view = convertView;
			else
				view = newView(ProfilesActivity.this, parent);
			bindView(position, view);
			return view;
		}
    }
    
}
