/*
 * Reports zero groups, so an expandable list built on it asks for no group, child or view. The
 * null items, null views and position-based ids come into play only if the counts become nonzero.
 */
package com.quadalix.iQuran.screens.search.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * An empty list: no groups and no children. Lists show it while their data loads.
 */
public class SearchResultsAdapter extends BaseExpandableListAdapter {

    @Override
    public int getGroupCount() {
        // The other methods are reached only through this count; raising it means giving
        // getGroupView and getChildView real views to return.
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions; hasStableIds reports them as stable, which holds trivially while
        // there are no items.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
