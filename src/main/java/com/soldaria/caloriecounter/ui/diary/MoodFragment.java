/*
 * Records one mood per date. onCreate loads the current date's mood and, if there is none, creates
 * a GOOD entry and saves it at once. Three images act as buttons tagged with their MoodType. A
 * click shows only the chosen image as active, stores the type on the shared mood and saves it.
 */
package com.soldaria.caloriecounter.ui.diary;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.dao.MoodDao;
import com.soldaria.caloriecounter.db.entities.Mood;
import com.soldaria.caloriecounter.db.masterdata.MoodType;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.sql.SQLException;

public class MoodFragment extends TabFragment implements View.OnClickListener {

	
	private final static String TAG = MoodFragment.class.getSimpleName();
	
	private MoodDao moodDao;
	private Mood mood;
	
	private ImageView moodGood;
	private ImageView moodNormal;
	private ImageView moodBad;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			moodDao = getHelper().getMoodDao();
			// Unlike the body tracker, the default is saved right away, so opening this screen
			// stores GOOD for a date that has no mood yet.
			mood = moodDao.findByDate(getDate());
			if (mood == null) {
				mood = new Mood();
				mood.type = MoodType.GOOD;
				mood.date = getDate();
				moodDao.createOrUpdate(mood);
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootView = inflateView(inflater, R.layout.fragment_mood, container, false);
		
		moodGood = (ImageView) rootView.findViewById(R.id.mood_good);
		moodNormal = (ImageView) rootView.findViewById(R.id.mood_normal);
		moodBad = (ImageView) rootView.findViewById(R.id.mood_bad);
		
		// The tags carry the MoodType that onClick reads back from the clicked view.
		moodGood.setTag(MoodType.GOOD);
		moodNormal.setTag(MoodType.NORMAL);
		moodBad.setTag(MoodType.BAD);
		
		moodGood.setOnClickListener(this);
		moodNormal.setOnClickListener(this);
		moodBad.setOnClickListener(this);
		
		// Uses the mood loaded in onCreate, which must have run before the view is built.
		activateImage(mood.type);
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		MoodType type = (MoodType)v.getTag();
		// All three are reset to inactive first, because activateImage only sets the chosen image
		// and would leave an earlier choice highlighted.
		moodGood.setImageResource(R.drawable.mood_good_inactive);
		moodNormal.setImageResource(R.drawable.mood_normal_inactive);
		moodBad.setImageResource(R.drawable.mood_bad_inactive);
		activateImage(type);
		mood.type = type;
		try {
			// Saves the same mood object at each click, so the date keeps a single entry that is
			// updated.
			moodDao.createOrUpdate(mood);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void activateImage(MoodType type) {
		// Only the image for the given type changes; the others keep their current drawable.
		switch (type) {
			case GOOD:
				moodGood.setImageResource(R.drawable.mood_good_active);
				break;
			case NORMAL:
				moodNormal.setImageResource(R.drawable.mood_normal_active);
				break;
			case BAD:
				moodBad.setImageResource(R.drawable.mood_bad_active);
				break;
			default: 
				// nothing to do
		}		
	}
	
}
