/*
 * Flattens what an activity shows into text lines by a depth-first walk over its decor view,
 * followed by the latest dialog if it is showing. walk prints a line for each two-line item, tab
 * host, text view and named leaf. It appends [i] below adapter views so that list rows can be told
 * apart. Ids are named through idName, and tab labels come from tabLabels.
 */
package com.soldaria.caloriecounter;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TabHost;
import android.widget.TextView;

import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: what a screen shows, one line per visible view: its id name and its text.
 */
public final class ScreenText {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private ScreenText() {
    }

    public static List<String> of(Activity activity) {
        List<String> lines = new ArrayList<String>();
        lines.add("screen " + activity.getClass().getSimpleName());
        walk(activity.getWindow().getDecorView(), "", lines);
        // Only the most recent dialog is considered, so earlier dialogs are not listed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.add("dialog");
            walk(dialog.getWindow().getDecorView(), "", lines);
        }
        return lines;
    }

    private static void walk(View view, String index, List<String> lines) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Row indexes build up through nested adapter views. A "title" in row 1 of a list inside
        // row 0 of another list prints as "title[0][1]".
        String name = idName(view) + index;
        // Printed as one line; its child views aren't walked.
        if (view instanceof TwoLinesListItem) {
            TwoLinesListItem item = (TwoLinesListItem) view;
            lines.add(name + ": " + item.getPrimaryTextView().getText() + " | "
                    + item.getSecondaryTextView().getText());
            return;
        }
        // The tab line is added and the walk then continues into the host's children.
        if (view instanceof TabHost) {
            lines.add("tabs: " + tabLabels((TabHost) view));
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Unnamed empty text views are left out. Checkable ones, such as check boxes, get [x]
            // or [ ].
            if (view.getId() != View.NO_ID || text.length() > 0) {
                String state = view instanceof Checkable ? (((Checkable) view).isChecked() ? " [x]" : " [ ]") : "";
                lines.add(name + ": " + text + state);
            }
            return;
        }
        // Non-text leaves with an id are listed by class. A WebView is treated as a leaf here even
        // though it is a ViewGroup.
        if (view.getId() != View.NO_ID && (!(view instanceof ViewGroup) || view instanceof WebView)) {
            lines.add(name + " (" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Only children of adapter views get an index; other groups pass the index through
            // unchanged.
            boolean rows = view instanceof AdapterView;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), rows ? index + "[" + i + "]" : index, lines);
            }
        }
    }

    /**
     * Robolectric's TabHost keeps its tabs in its shadow and draws no indicators, so the labels
     * are read from there; the current one is starred.
     */
    @SuppressWarnings("unchecked")
    public static String tabLabels(TabHost host) {
        StringBuilder labels = new StringBuilder();
        try {
            // The private tabSpecs list is read by reflection. With the second of two tabs current
            // the output looks like "A | B*".
            Object shadow = Shadow.extract(host);
            Field specs = ShadowTabHost.class.getDeclaredField("tabSpecs");
            specs.setAccessible(true);
            for (TabHost.TabSpec spec : (List<TabHost.TabSpec>) specs.get(shadow)) {
                ShadowTabHost.ShadowTabSpec tab = Shadow.extract(spec);
                labels.append(labels.length() > 0 ? " | " : "").append(tab.getIndicatorLabel())
                        .append(spec.getTag().equals(host.getCurrentTabTag()) ? "*" : "");
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes text in the line instead of an exception, so the rest
            // of the screen still prints.
            labels.append(e);
        }
        return labels.toString();
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "-";
        }
        try {
            Resources res = view.getResources();
            String pkg = res.getResourcePackageName(view.getId());
            String entry = res.getResourceEntryName(view.getId());
            // Framework ids get an "android:" prefix; app ids print bare.
            return "android".equals(pkg) ? "android:" + entry : entry;
        } catch (Resources.NotFoundException e) {
            // Ids with no resource entry, such as ids set in code, print as # plus hex.
            return "#" + Integer.toHexString(view.getId());
        }
    }
}
