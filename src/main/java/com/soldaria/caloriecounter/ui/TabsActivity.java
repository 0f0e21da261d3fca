package com.soldaria.caloriecounter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.ui.activity.ActivitiesFragment;
import com.soldaria.caloriecounter.ui.diary.DiaryFragment;
import com.soldaria.caloriecounter.ui.food.FoodFragment;
import com.soldaria.caloriecounter.ui.summary.SummaryFragment;
import com.soldaria.caloriecounter.ui.more.MoreFragment;
import com.soldaria.caloriecounter.util.ui.FragmentResultCallback;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The main screen: one tab per section, each showing its TabFragment in realtabcontent. All tabs
 * share one date; a tab shown again gets the date the user picked on another one.
 */
public class TabsActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
    private static final String STATE_TAB = "tab";
    private static final String STATE_DATE = "date";

    private TabHost tabHost;
    private final Map<String, TabInfo> tabs = new HashMap<String, TabInfo>();
    private TabInfo lastTab;
    private Date currentDate = new Date();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);

        if (savedInstanceState != null && savedInstanceState.getSerializable(STATE_DATE) != null) {
            currentDate = (Date) savedInstanceState.getSerializable(STATE_DATE);
        }

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        // One addTab line per tab, in the order of the help pages: food (R.string.title_food,
        // FoodFragment), summary (title_summary, SummaryFragment), activities (title_activities,
        // ActivitiesFragment), diary (title_diary, DiaryFragment), more (label_more, MoreFragment).
        addTab("food", R.string.title_food, FoodFragment.class);
        addTab("summary", R.string.title_summary, SummaryFragment.class);
        addTab("activities", R.string.title_activities, ActivitiesFragment.class);
        addTab("diary", R.string.title_diary, DiaryFragment.class);
        addTab("more", R.string.label_more, MoreFragment.class);

        tabHost.setOnTabChangedListener(this);
        if (savedInstanceState != null) {
            tabHost.setCurrentTabByTag(savedInstanceState.getString(STATE_TAB));
        }
        onTabChanged(tabHost.getCurrentTabTag());
    }

    private void addTab(String tag, int labelRes, Class<? extends TabFragment> fragmentClass) {
        TabInfo info = new TabInfo(tag, fragmentClass);
        // A fragment kept from a saved state is detached, so only the current tab is shown.
        info.fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (info.fragment != null && !info.fragment.isDetached()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.detach(info.fragment);
            ft.commit();
        }
        tabs.put(tag, info);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(labelRes))
                .setContent(new EmptyTabFactory(this)));
    }

    @Override
    public void onTabChanged(String tag) {
        TabInfo newTab = tag == null ? null : tabs.get(tag);
        if (newTab == null || newTab == lastTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        // Screens opened inside the old tab replaced its root in the same container: drop them.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction ft = fm.beginTransaction();
        if (lastTab != null && lastTab.fragment != null) {
            ft.detach(lastTab.fragment);
        }
        if (newTab.fragment == null) {
            Bundle args = new Bundle();
            args.putSerializable("date", currentDate);
            newTab.fragment = Fragment.instantiate(this, newTab.fragmentClass.getName(), args);
            ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
        } else {
            ((TabFragment) newTab.fragment).setDate(currentDate);
            ft.attach(newTab.fragment);
        }
        lastTab = newTab;
        ft.commit();
        fm.executePendingTransactions();
    }

    public void setCurrentDate(Date date) {
        this.currentDate = date;
    }

    /**
     * The barcode scanner's request code (IntentIntegrator.REQUEST_CODE) is wider than the 16 bits
     * FragmentActivity lets through, so requests made on this activity go to the platform as they
     * are; their results come back to onActivityResult below.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Barcode, camera and gallery results are asked for by the tab's screens through this
        // activity, so they are handed to the screen now shown.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        if (fragment instanceof FragmentResultCallback) {
            ((FragmentResultCallback) fragment).onReceiveActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TAB, tabHost.getCurrentTabTag());
        outState.putSerializable(STATE_DATE, currentDate);
    }

    private static final class TabInfo {
        private final String tag;
        private final Class<? extends TabFragment> fragmentClass;
        private Fragment fragment;

        TabInfo(String tag, Class<? extends TabFragment> fragmentClass) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
        }
    }

    /**
     * The TabHost needs a content view per tab; the fragments live in realtabcontent instead.
     */
    private static final class EmptyTabFactory implements TabHost.TabContentFactory {
        private final Context context;

        EmptyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
}
