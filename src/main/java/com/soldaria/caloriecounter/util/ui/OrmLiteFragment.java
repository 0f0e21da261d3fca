package com.soldaria.caloriecounter.util.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Support fragment holding the database helper, the way OrmLiteBaseActivity does for activities:
 * acquired when the fragment is attached, released when it is destroyed.
 */
public class OrmLiteFragment<H extends OrmLiteSqliteOpenHelper> extends Fragment {
    private volatile H helper;
    private volatile boolean created = false;

    public H getHelper() {
        if (helper == null) {
            if (getActivity() == null) {
                throw new IllegalStateException("A helper is only available while the fragment is attached");
            }
            helper = getHelperInternal(getActivity());
            created = true;
        }
        return helper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!created) {
            helper = getHelperInternal(activity);
            created = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released but kept, so a load the fragment started can still finish after
        // the user left it.
        if (created) {
            OpenHelperManager.releaseHelper();
            created = false;
        }
    }

    @SuppressWarnings("unchecked")
    protected H getHelperInternal(Activity activity) {
        return (H) OpenHelperManager.getHelper(activity);
    }
}
