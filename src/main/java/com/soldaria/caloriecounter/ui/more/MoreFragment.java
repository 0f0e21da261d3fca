/*
 * The "More" tab fragment. It wires each menu row to a screen (profile editing, plan, help, live
 * support, upgrade, other apps) and handles Dropbox sync and logout. Sync goes through a
 * per-profile DropBoxManager obtained in onCreate. If the session is not linked, a sync click
 * starts Dropbox authentication and sets autoStartSync; onResume then finishes authentication,
 * saves the session and starts the sync. Live support opens as a fragment for result, and its back
 * stack name is kept so onReceiveResult can pop it. Logout clears the Facebook, Twitter and
 * Dropbox sessions and the stored profile, opens the profile chooser and finishes the host
 * activity.
 */
package com.soldaria.caloriecounter.ui.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.soldaria.advert.AdvertsActivity;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.common.dropbox.DropBoxManager;
import com.soldaria.caloriecounter.common.dropbox.DropBoxSessionStore;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.purchase.AppVersion;
import com.soldaria.caloriecounter.share.facebook.FacebookSessionStore;
import com.soldaria.caloriecounter.share.twitter.TwitterSessionStore;
import com.soldaria.caloriecounter.ui.more.livesupport.LiveSupportFragment;
import com.soldaria.caloriecounter.ui.myplan.MyPlanActivity;
import com.soldaria.caloriecounter.ui.profile.NewProfileFragment;
import com.soldaria.caloriecounter.ui.profile.ProfilesActivity;
import com.soldaria.caloriecounter.util.BannerProcessor;
import com.soldaria.caloriecounter.util.PreferenceUtils;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.io.IOException;
import java.net.MalformedURLException;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;

public class MoreFragment extends TabFragment {
	/**
	 * Passed when live support is opened and matched in onReceiveResult.
	 */
	public static final int LIVE_SUPPORT_REQUEST_CODE = 1;

	/* holds the back stack tag used to remove the live support fragment when it returns a result. */
	private String backStackRecordName;

	private DropBoxManager dropboxManager;
	/**
	 * Bound to the thread that constructs the fragment and handed to DropBoxManager in onCreate.
	 */
	private Handler handler = new Handler();
	/**
	 * Set to true only by a sync click that needs authentication first; onResume reads it and
	 * clears it.
	 */
	private boolean autoStartSync = false;
	private View syncNowButton;
	private TextView upgradeButton;

	OnClickListener onAppsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), AdvertsActivity.class));
		}
	};

	OnClickListener onLiveSupportClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Keeps the back stack name returned here so onReceiveResult can pop exactly this
			// entry.
			backStackRecordName = replaceFragmentForResult(LiveSupportFragment.class, Bundle.EMPTY, LIVE_SUPPORT_REQUEST_CODE);
		}
	};

	OnClickListener onProfileClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle args = new Bundle();

			Profile currentProfile = getHelper().getCurrentProfileCopy();
			// The profile fragment receives the current profile under the "profile" key.
			args.putSerializable("profile", currentProfile);

			replaceFragment(NewProfileFragment.class, args, null);
		}
	};
	
	OnClickListener onMyPlanClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MyPlanActivity.class);
			startActivity(intent);
		}
	};
	
	OnClickListener onHelpClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), HelpActivity.class);
			startActivity(intent);
		}
	};
	
	OnClickListener onUpgradeToProClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), UpgradeToProActivity.class);
			startActivity(intent);
		}
	};
	
	OnClickListener onLogoutClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			// Only Yes runs the logout listener; No has a null listener and just closes the
			// dialog.
			alertDialogBuilder.setMessage(getString(R.string.logout_warning)).setPositiveButton(R.string.yes, logout).setNegativeButton(R.string.no, null).create()
					.show();
		}
	};
	
	OnClickListener onSyncNowClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// When linked, sync starts at once. Otherwise authentication leaves this screen, and
			// the sync is picked up in onResume when the user comes back.
			if (dropboxManager.restClient().getSession().isLinked()) {
				new SyncDropboxTask().execute();
				// Stays disabled until SyncDropboxTask.onPostExecute re-enables it, which keeps
				// repeated taps from starting parallel syncs.
				v.setEnabled(false);
			} else {
				autoStartSync = true; // reset in onResume
				dropboxManager.restClient().getSession().startAuthentication(getActivity());
			}
		}
	};
	
	// For test purposes
	OnClickListener onExportImportClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), ExportImportActivity.class);
			startActivity(intent);
		}
	};
	
	DialogInterface.OnClickListener logout = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			
			Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
			// Facebook logout errors are only logged, so the Twitter and Dropbox sessions below
			// are still cleared.
			try {
				facebook.logout(getActivity());
			} catch (MalformedURLException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			FacebookSessionStore.clear(getActivity());
			
			AsyncTwitterFactory twitterFactory = new AsyncTwitterFactory();
			// A fresh AsyncTwitter instance is obtained and shut down, then the stored Twitter
			// session is cleared.
			AsyncTwitter twitter = twitterFactory.getInstance();
			twitter.shutdown();
			TwitterSessionStore.clear(getActivity());
			
			// Runs before clearProfile and refreshCurrentProfile because it still needs the
			// current profile id to find and unlink that profile's Dropbox session.
			DropBoxSessionStore.restore(getActivity(), getHelper().getCurrentProfile().id).getSession().unlink();
			DropBoxSessionStore.clear(getActivity(), getHelper().getCurrentProfile().id);
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			PreferenceUtils.clearProfile(preferences);
			// Reloads the current profile after its stored preference has been cleared.
			getHelper().refreshCurrentProfile();
			
			Intent intent = new Intent(getActivity(), ProfilesActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in_slow, R.anim.fade_out_slow);
			// The host activity finishes with RESULT_FIRST_USER, so whichever activity started it
			// receives that code.
			getActivity().setResult(Activity.RESULT_FIRST_USER);
			getActivity().finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needs the activity and its helper, so it is done in onCreate, where the fragment is
		// attached.
		dropboxManager = DropBoxManager.getInstanceForProfile(getActivity(), getHelper(), handler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View fragmentView = inflateView(inflater, R.layout.fragment_more, container, false);

		fragmentView.findViewById(R.id.logoutButton).setOnClickListener(onLogoutClick);

		syncNowButton = fragmentView.findViewById(R.id.syncNowButton);
		syncNowButton.setOnClickListener(onSyncNowClick);

		// show/hide button depending on profile setting.
		syncNowButton.setVisibility(getHelper().getCurrentProfile().dropboxActivated ? View.VISIBLE : View.GONE);

		// show button enabled if dropbox is linked.
		syncNowButton.setEnabled(dropboxManager.restClient().getSession().isLinked());

		// set click listeners
		fragmentView.findViewById(R.id.profileItem).setOnClickListener(onProfileClick);
		fragmentView.findViewById(R.id.myPlanItem).setOnClickListener(onMyPlanClick);
		fragmentView.findViewById(R.id.helpItem).setOnClickListener(onHelpClick);
		fragmentView.findViewById(R.id.liveSupportItem).setOnClickListener(onLiveSupportClick);
		upgradeButton = (TextView) fragmentView.findViewById(R.id.upgradeToProItem);
		upgradeButton.setOnClickListener(onUpgradeToProClick);
		fragmentView.findViewById(R.id.otherAppsItem).setOnClickListener(onAppsClick);
		
		View testExportImportButton = fragmentView.findViewById(R.id.testExportImportButton);
		testExportImportButton.setOnClickListener(onExportImportClick);
		// Always hidden; the listener is set but the row cannot be tapped.
		testExportImportButton.setVisibility(View.GONE);
		
		return fragmentView;
	}

	@Override
	public void onReceiveResult(int requestCode, Bundle resultData) {
		super.onReceiveResult(requestCode, resultData);

		switch (requestCode) {
			case LIVE_SUPPORT_REQUEST_CODE:
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// POP_BACK_STACK_INCLUSIVE removes the named entry itself along with every entry
				// above it.
				fm.popBackStack(backStackRecordName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-checks visibility because the profile's Dropbox setting may change while away, and
		// enables the button only when no sync is running.
		if (syncNowButton != null) {
			syncNowButton.setVisibility(getHelper().getCurrentProfile().dropboxActivated ? View.VISIBLE : View.GONE);
			syncNowButton.setEnabled(!dropboxManager.isSyncActive());
		}

		if (autoStartSync) {
			if (!dropboxManager.restClient().getSession().isLinked()) {
				// After the user approves in the Dropbox flow, authentication is finished and the
				// session is saved under the profile id so later restores find it.
				if (dropboxManager.restClient().getSession().authenticationSuccessful()) {
					dropboxManager.restClient().getSession().finishAuthentication();
					DropBoxSessionStore.save(dropboxManager.restClient(), getActivity(), getHelper().getCurrentProfile().id);
				}
			}

			if (dropboxManager.restClient().getSession().isLinked()) {
				new SyncDropboxTask().execute();
				syncNowButton.setEnabled(false);
			}

			// Cleared whether or not linking succeeded, so a cancelled authentication is not
			// retried on every later resume.
			autoStartSync = false;
		}
		
		// Free versions show the upgrade label, and other versions show the subscriptions label.
		upgradeButton.setText(AppVersion.isFree() ? R.string.button_upgrade_to_pro : R.string.button_subscriptions);
		
		BannerProcessor.hideProViews(getActivity(), getView());
	}

	/**
	 * Runs dropboxManager.start() off the UI thread; a false result shows an error toast only
	 * while the fragment is still attached.
	 */
	class SyncDropboxTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return dropboxManager.start();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result && getActivity() != null) {
				Toast.makeText(getActivity(), R.string.error_dropbox_sync, Toast.LENGTH_LONG).show();
			}
			// Re-enabled after both success and failure, ending the disabled period set when the
			// task was started.
			syncNowButton.setEnabled(true);
		}
	}
}
