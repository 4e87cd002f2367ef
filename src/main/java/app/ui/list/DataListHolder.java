/*
 * Subclasses keep the row's child views in fields. inflateControlsFromView fills those fields, and
 * every later set call for that row reuses them.
 */
package app.ui.list;

import android.view.View;

/**
 * Holds the views of one DataListAdapter row: inflateControlsFromView finds them once when the row
 * view is made, set binds an item to them each time the row is shown.
 */
public abstract class DataListHolder<T> {

    public abstract void inflateControlsFromView(View rowView);

    public abstract void set(T item, int position, DataListAdapter<T> adapter);
}
