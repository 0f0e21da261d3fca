/*
 * Abstract base for the tab screens, each working on one date that must arrive in the "date"
 * argument. onCreateView records the parent container's id, and the replace methods use it to swap
 * another fragment into the same container on the back stack, passing the date along unless the
 * caller gave one. replaceFragmentForResult links the new TabFragment back to this one, so the
 * child's setResult calls this fragment's onReceiveResult with the request code it was started
 * with. Layouts inflated through inflateView that contain a calendar view keep this fragment's
 * date, the hosting TabsActivity and the dateChanged hook in step.
 */
package com.soldaria.caloriecounter.util.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.ui.TabsActivity;

import java.util.Date;

public abstract class TabFragment extends OrmLiteFragment<DatabaseHelper> implements FragmentResultCallback {
    public static final String TAG = TabFragment.class.getSimpleName();

    /**
     * Required date, read from the arguments, copied into child fragments' arguments and replaced
     * when the calendar changes.
     */
    private Date date;
    /**
     * Stays 0 until onCreateView runs, and both replace methods refuse to work while it is 0.
     */
    private int containerId;
    private CalendarView calendar;
    /**
     * Given by the launching fragment in replaceFragmentForResult and handed back unchanged in
     * setResult.
     */
    protected int requestCode;
    /**
     * The fragment that launched this one for a result; it is null otherwise, and setResult then
     * does nothing.
     */
    private FragmentResultCallback resultCallback;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            date = (Date) args.getSerializable("date");
        }

        // Every subclass must be created with a "date" argument; the replace methods below always
        // add one.
        if (date == null) {
            throw new IllegalStateException("You must specify 'date' in args");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses must call this super method so the replace methods know which container to
        // use. It returns null, so the subclass supplies the actual view.
        containerId = container.getId();
        return null;
    }

    protected void replaceFragment(Class<? extends Fragment> fragmentClass, Bundle args, String backStackRecordName) {
        if (containerId == 0) {
            throw new IllegalArgumentException("Probably you forgot to call super.onCreateView in onCreateView method.");
        }
        // A null bundle or the shared Bundle.EMPTY instance is swapped for a new bundle so the
        // date can be written without changing a shared object.
        if (args == null || args.equals(Bundle.EMPTY)) {
            args = new Bundle();
        }
        // A date already supplied by the caller wins; otherwise the child inherits this fragment's
        // date.
        if (!args.containsKey("date")) {
            args.putSerializable("date", date);
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(containerId, Fragment.instantiate(getActivity(), fragmentClass.getName(), args));
        // The back stack entry lets Back return to this fragment; a null name gives an unnamed
        // entry.
        ft.addToBackStack(backStackRecordName);
        ft.commit();
    }

    protected void replaceFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        replaceFragment(fragmentClass, args, null);
    }

    protected void replaceFragmentNoBack(Class<? extends Fragment> fragmentClass, Bundle args) {
        // The current top entry is popped before the new one is pushed, so Back from the new
        // fragment skips the screen that opened it.
        getActivity().getSupportFragmentManager().popBackStack();
        replaceFragment(fragmentClass, args, null);
    }

    @Deprecated
    protected void backToRoot() {
        // Pops every entry back to and including the one named "rootBackStack".
        getActivity().getSupportFragmentManager().popBackStack("rootBackStack",
            FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Deprecated
    protected void backToRoot(String backStackRecordId) {
        getActivity().getSupportFragmentManager().popBackStack(backStackRecordId,
            FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected String replaceFragmentForResult(Class<? extends TabFragment> fragmentClass, Bundle args, int requestCode) {
        if (containerId == 0) {
            throw new IllegalArgumentException("Probably you forgot to call super.onCreateView in onCreateView method.");
        }
        if (args == null || args.equals(Bundle.EMPTY)) {
            args = new Bundle();
        }
        if (!args.containsKey("date")) {
            args.putSerializable("date", date);
        }

        // requestCode and resultCallback are set on this instance's fields, not in its arguments.
        TabFragment fragment = (TabFragment) Fragment.instantiate(getActivity(), fragmentClass.getName(), args);
        fragment.requestCode = requestCode;
        fragment.resultCallback = this;

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(containerId, fragment);
        // The entry name is the class name, a colon and the request code (for example a class
        // named EditFragment with code 3 gives "EditFragment:3" after its package). It is returned
        // so the caller can pass it to backToRoot(String) and pop back past the child.
        String backStackRecordName = fragmentClass.getName() + ":" + requestCode;
        ft.addToBackStack(backStackRecordName);
        ft.commit();
        return backStackRecordName;
    }

    /**
     * Delivers the result synchronously to the launcher; it is a no-op for fragments not started
     * for a result.
     */
    protected void setResult(Bundle result) {
        if (resultCallback != null) {
            resultCallback.onReceiveResult(requestCode, result);
        }
    }

    /**
     * Empty default; subclasses that start children for a result override it.
     */
    @Override
    public void onReceiveResult(int requestCode, Bundle result) {

    }

    @Override
    public void onReceiveActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Subclasses inflate through this so a view with id calendarView gets the date listener. On a
     * change, the listener stores the new date, forwards it to a TabsActivity host, then calls the
     * dateChanged hook, in that order.
     */
    public View inflateView(LayoutInflater inflater, int layout, ViewGroup container, boolean attachToRoot) {
        View root = inflater.inflate(layout, container, attachToRoot);
        calendar = (CalendarView) root.findViewById(R.id.calendarView);
        if (calendar != null) {
            calendar.setDateChangedListener(new CalendarView.OnDateChangedListener() {
                @Override
                public void onDateChanged(Date oldDate, Date newDate) {
                    setDate(newDate);
                    if (getActivity() instanceof TabsActivity) {
                        ((TabsActivity) getActivity()).setCurrentDate(newDate);
                    }
                    dateChanged(oldDate, newDate);
                }
            });
        }
        return root;
    }

    /**
     * Pushes the stored date into the calendar. Nothing happens when the layout has no calendar or
     * was not inflated through inflateView.
     */
    public void setupCurrentDate() {
        if (calendar != null) {
            calendar.setCurrentDate(getDate());
        }
    }

    /**
     * Empty hook, called after the calendar changed the date.
     */
    protected void dateChanged(Date oldDate, Date newDate) {

    }
}
