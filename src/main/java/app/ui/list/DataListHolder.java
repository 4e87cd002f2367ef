package app.ui.list;

import android.view.View;

/**
 * Holds the views of one DataListAdapter row: b finds them once when the row view is made, a binds
 * an item to them each time the row is shown.
 */
public abstract class DataListHolder<T> {

    public abstract void b(View rowView);

    public abstract void a(T item, int position, DataListAdapter<T> adapter);
}
