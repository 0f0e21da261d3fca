/*
 * Turns a list of named entities into a flat list of header and item rows for a list view with a
 * section index. refresh walks the entities in order and starts a header whenever the upper-cased
 * first letter of the name changes. Null, empty or punctuation-led names go under "#". It then
 * builds the arrays that map between sections and rows. notifyDataSetChanged calls refresh first,
 * so changes to the backing list appear only after that call.
 */
package com.soldaria.caloriecounter.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soldaria.caloriecounter.db.entities.NamedEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SectionedAdapter<T extends NamedEntity> extends BaseAdapter implements SectionIndexer {

    public static final int VIEW_HEADER = 0;
    public static final int VIEW_ITEM = 1;

    /**
     * Header rows carry only a letter and a null object; item rows carry the entity.
     */
    private final List<SectionedObject> sectionedObjects = new ArrayList<SectionedObject>();
    private final List<T> objects;
    private final List<String> sections = new ArrayList<String>();
    private int[] sectionPositions;
    private int[] positionSections;
    private int headerViewRes;
    private int itemViewRes;
    private LayoutInflater inflater;

    public SectionedAdapter(final Context context, final List<T> objects, final int itemViewRes, final int headerViewRes) {
        inflater = LayoutInflater.from(context);
        this.objects = objects;
        this.itemViewRes = itemViewRes;
        this.headerViewRes = headerViewRes;
        refresh();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows and indexes are rebuilt before listeners are told, so they read the new layout.
        refresh();
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        return sectionedObjects.get(position).object == null ? VIEW_HEADER : VIEW_ITEM;
    }

    @Override
    public int getCount() {
        return sectionedObjects.size();
    }

    @Override
    public Object getItem(final int position) {
        return sectionedObjects.get(position);
    }

    @Override
    public long getItemId(final int position) {
        SectionedObject sa = sectionedObjects.get(position);
        // Header ids come from the letter's hash code and item ids from the entity id.
        return sa.object == null ? (long) sa.header.hashCode() : sa.object.getId();
    }

    @Override
    public boolean isEnabled(final int position) {
        // Only item rows can be selected; headers cannot be clicked.
        return getItemViewType(position) == VIEW_ITEM;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        int viewType = getItemViewType(position);
        TextView view;

        // Reuse convertView when possible; headers and items are inflated from different layouts.
        view = (TextView) convertView;
        SectionedObject sa = sectionedObjects.get(position);

        // The list passes a convertView only from a row with the same view type, so a non-null
        // view already has the right layout; both layouts need a TextView root because of the
        // casts.
        if (viewType == VIEW_HEADER) {
            if (view == null) {
                view = (TextView) inflater.inflate(headerViewRes, parent, false);
            }
            view.setText(sa.getHeader());
        } else {
            if (view == null) {
                view = (TextView) inflater.inflate(itemViewRes, parent, false);
            }
            view.setText(sa.getObject().getName());
        }

        return view;
    }


    //refresh method which is called during instantiation and in the notifyDataSetChanged()
    private void refresh() {
        sectionedObjects.clear();
        sections.clear();
        String otherChar = "#";
        // Example: "apple", "Avocado", "banana", "!x" gives rows A, apple, Avocado, B, banana, #,
        // !x and sections [A, B, #].
        for (T object : objects) {
            String character = otherChar;
            if (object != null && object.getName() != null && !"".equals(object.getName())) {
                // A name that starts with punctuation keeps the "#" section.
                if (!Pattern.matches("^\\p{Punct}.*", object.getName())) {
                    character = Character.toString(object.getName().toUpperCase().charAt(0));
                }
            }
            // The first item opens the first section; the check that follows then sees the same
            // letter and adds nothing.
            if (sections.isEmpty()) {
                sections.add(character);
                sectionedObjects.add(new SectionedObject(character));
            }
            // Only consecutive runs are grouped, so an unsorted order such as B, A, B produces
            // three sections B, A, B.
            if (!(sections.get(sections.size() - 1).equals(character))) {
                sections.add(character);
                sectionedObjects.add(new SectionedObject(character));
            }
            sectionedObjects.add(new SectionedObject(object));
        }

        refreshIndexes();
        // When every item shares one section, its leading header row is dropped and only items are
        // shown.
        if (sectionedObjects.size() > 0 && hasOneSection()) {
            sectionedObjects.remove(0);
        }
    }

    /**
     * sectionPositions[k] is the row of the k-th header. positionSections[row] is the index of
     * the section that holds that row.
     */
    private void refreshIndexes() {
        // For rows A, apple, Avocado, B, banana, #, !x this gives sectionPositions [0, 3, 5] and
        // positionSections [0, 0, 0, 1, 1, 2, 2].
        sectionPositions = new int[sections.size()];
        positionSections = new int[sectionedObjects.size()];
        int sectionIndex = 0;
        int index = 0;
        for (SectionedObject object : sectionedObjects) {
            if (object.getObject() == null) {
                sectionPositions[sectionIndex] = index;
                sectionIndex++;
            }
            // Each row maps to the most recent header, since the first row is always a header at
            // this point.
            positionSections[index] = sectionIndex - 1;
            index++;
        }
    }

    private boolean hasOneSection() {
        boolean oneSection = true;
        int sectionCount = 0;
        for (SectionedObject object : sectionedObjects) {
            if (object.getObject() == null) {
                sectionCount++;
            }
            // Counting stops at the second header; an empty row list counts as one section.
            if (sectionCount > 1) {
                oneSection = false;
                break;
            }
        }
        return oneSection;
    }

    //Methods required for implementing SectionIndexer
    @Override
    public int getPositionForSection(final int section) {
        // Indexes outside the section range throw ArrayIndexOutOfBoundsException.
        return sectionPositions[section];
    }

    @Override
    public int getSectionForPosition(final int position) {
        return positionSections[position];
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    //Inner class for holding the sectioned object.
    public class SectionedObject {
        private T object;
        private String header;

        SectionedObject(final T object) {
            this.object = object;
        }

        SectionedObject(final String header) {
            this.header = header;
        }

        public T getObject() {
            return object;
        }

        public String getHeader() {
            return header;
        }
    }
}
