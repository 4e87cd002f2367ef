/*
 * List adapter that joins several child adapters into one flat list, with a header row before each
 * section's rows. Each position method walks the sections in order, subtracting each section's row
 * count plus one until the position falls inside a section. There, offset 0 is the header and
 * offset k is child row k - 1. View types are shared out with 0 for headers and a running base for
 * each child's types, so recycled views stay within their type. Subclasses supply the header
 * views.
 */
package com.quadalix.iQuran.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter extends BaseAdapter {
    class Section {
        Adapter adapter;
        String title;

        Section(String title, Adapter adapter) {
            this.title = title;
            this.adapter = adapter;
        }
    }

    /**
     * Type 0 is reserved for headers, so child types start at 1.
     */
    private static int headerViewType = 0;

    private List<Section> sections = new ArrayList<Section>();

    public void addSection(String title, Adapter adapter) {
        sections.add(new Section(title, adapter));
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Section section : sections)
            total += (section.adapter.getCount() + 1); // Add number of sections dataset + 1 for header of that section

        return total;
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections) {
            // A header position returns the Section object itself rather than a child item.
            if (position == 0) return section;
            int size = section.adapter.getCount() + 1;

            // With sections of 3 and 2 rows, position 5 skips the first section (size 4), becomes
            // 1, and returns item 0 of the second.
            if (position < size) return section.adapter.getItem(position - 1);

            position -= size;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // One type for headers plus each child's type count: children with 2 types and 1 type give
        // 4.
        int total = 1;

        for (Section section : sections)
            total += section.adapter.getViewTypeCount();

        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;

        for (Section section : sections) {
            if (position == 0)
                return headerViewType;

            int size = section.adapter.getCount() + 1;

            if (position < size) {
                // Shifts the child's type past the types used before it: with children of 2 types
                // and 1 type, the first maps to 1 and 2 and the second to 3.
                return type + section.adapter.getItemViewType(position - 1);
            }

            position -= size;
            type += section.adapter.getViewTypeCount();
        }

        // Positions past the end get -1.
        return (-1);
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are disabled; every child row counts as enabled, whatever the child adapter
        // reports.
        return (getItemViewType(position) != headerViewType);
    }

    @Override
    public long getItemId(int position) {
        // The flat position is the id, so an id changes whenever rows are added or removed before
        // it.
        return (position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionPos = 0;

        for (Section section : sections) {
            // sectionPos counts the sections skipped, so the header receives its zero-based
            // section index.
            if (position == 0)  return getHeaderView(section.title,sectionPos,
                    convertView, parent);

            int size = section.adapter.getCount() + 1;

            if (position < size) {
                // convertView is passed on unchanged; the distinct view types let the list hand a
                // child only views of its own kind.
                return section.adapter.getView(position - 1, convertView,
                        parent);
            }

            position -= size;
            sectionPos++;
        }

        return null;
    }

    protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);
}
