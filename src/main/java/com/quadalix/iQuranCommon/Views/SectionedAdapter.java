/*
 * Joins several adapters into one list, with a header row before each section. Each position
 * method walks the sections in order and subtracts each section's size, its count plus one for the
 * header, until the position falls inside a section. Position 0 within a section is its header,
 * and later positions map to child index minus one. Header views come from the subclass through
 * getSectionHeaderView. View type 0 is kept for headers, and each section's child types are
 * shifted past the types of the sections before it.
 */
package com.quadalix.iQuranCommon.Views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter extends BaseAdapter {
    /**
     * Stores the {@link Adapter}s used by the wrapper
     */
    private List sections = new ArrayList();
    /**
     * Type 0 is the header type, so child types start at 1.
     */
    private static int headerViewType = 0;

    public void addSection(String caption, Adapter adapter) {
        sections.add(new Section(caption, adapter));
    }

    @Override
    public Object getItem(int i) {
        // With sections of 2 and 3 items, the sizes are 3 and 4. Position 4 becomes 1 in the
        // second section, which is its child item 0.
        for (Object section : sections) {
            int size = ((Adapter) ((Section) section).adapter).getCount() + 1;

            // check if position inside this section
            if (i == 0) {
                return section;
            }
            if (i < size) {
                return ((Adapter) ((Section) section).adapter).getItem(i - 1);
            }

            // otherwise jump into next section
            i -= size;
        }
        // Positions at or past getCount() fall through to null.
        return null;
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Object section : sections) {
            total += ((Adapter) ((Section) section).adapter).getCount() + 1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Object section : sections) {
            total += ((Adapter) ((Section) section).adapter).getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // The first section's types start at 1, and the second's start at 1 plus the first
        // section's type count.
        int type = headerViewType + 1;
        for (Object section : sections) {
            int size = ((Adapter) ((Section) section).adapter).getCount() + 1;

            // check if position inside this section
            if (position == 0) {
                return headerViewType;
            }
            if (position < size) {
                return type + ((Adapter) ((Section) section).adapter).getItemViewType(position - 1);
            }

            // otherwise jump into next section
            position -= size;
            type += ((Adapter) ((Section) section).adapter).getViewTypeCount();
        }
        // A position beyond all sections gives -1.
        return -1;
    }

    public boolean isHeaderSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        // Only header rows are disabled; an out-of-range -1 counts as enabled.
        return (getItemViewType(i) != headerViewType);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Object section : sections) {
            int size = ((Adapter) ((Section) section).adapter).getCount() + 1;

            // check if position inside this section
            if (position == 0) {
                return getSectionHeaderView( ((Section) section).title, sectionnum, convertView, parent);
            }
            if (position < size) {
                return ((Adapter) ((Section) section).adapter).getView(position - 1, convertView, parent);
            }

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the flat position, so ids change whenever sections change.
        return i;
    }

    protected abstract View getSectionHeaderView(String section, int position, View convertView, ViewGroup parent);


    private class Section {
        Section(String title, Adapter adapter) {
            this.title = title;
            this.adapter = adapter;
        }

        String title;
        Adapter adapter;
    }

}
