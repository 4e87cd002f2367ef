/*
 * refresh runs loadDataInBackgroundThread through a BackgroundTask. Back on the main thread it
 * swaps the result into items, notifies the list and tells the optional callback. getView asks the
 * subclass for the row's layout id and reuses a recycled view only when the weak map shows it was
 * built for that id. Otherwise it makes a new view and holder and stores the holder as the view's
 * tag before binding the item.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.task.BackgroundTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A list adapter whose items a subclass loads in a background thread (loadDataInBackgroundThread).
 * Each row view is made by createListItemView or inflated from getListItemLayoutResource, and gets
 * a row holder from createListHolder that finds its views once and binds the item each time the row
 * is shown.
 */
public abstract class DataListAdapter<T> extends BaseAdapter {

    /**
     * onLoadStarted is called from the task's onPreExecute, and onDataUpdated from its
     * onPostExecute or onError.
     */
    public interface AudioListCallback {
        void onLoadStarted();

        void onDataUpdated();
    }

    // The loaded items, replaced on the main thread after each load.
    protected final List<T> items = new ArrayList<T>();
    protected final Context context;
    private AudioListCallback listCallback;
    // The layout each row view was made from, so a view is only reused for the same layout.
    private final Map<View, Integer> layoutIds = new WeakHashMap<View, Integer>();

    public DataListAdapter(Context context) {
        this.context = context;
    }

    public void setListCallback(AudioListCallback listCallback) {
        this.listCallback = listCallback;
    }

    public void reload() {
        refresh();
    }

    /**
     * Loads the items again in the background. The callback hears when loading starts and when the
     * list has changed, also after a failed load, which keeps the old items.
     */
    public void refresh() {
        // Every call starts its own task, so overlapping loads each replace items when they
        // finish, and the last to finish wins.
        new BackgroundTask<Void, Void, Collection<T>>() {
            @Override
            public void onPreExecute() {
                if (listCallback != null)
                    listCallback.onLoadStarted();
            }

            @Override
            public Collection<T> doInBackground(Void... params) {
                return loadDataInBackgroundThread();
            }

            @Override
            public void onPostExecute(Collection<T> result) {
                // A null result leaves the list empty. The swap and notifyDataSetChanged happen
                // together on the main thread.
                items.clear();
                if (result != null)
                    items.addAll(result);
                notifyDataSetChanged();
                if (listCallback != null)
                    listCallback.onDataUpdated();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (listCallback != null)
                    listCallback.onDataUpdated();
            }
        }.execute();
    }

    protected abstract Collection<T> loadDataInBackgroundThread();

    protected abstract DataListHolder<T> createListHolder(int layoutId);

    protected abstract View createListItemView(int layoutId);

    protected abstract int getListItemLayoutResource(int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across reloads.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        DataListHolder<T> holder;
        int layoutId = getListItemLayoutResource(position);
        // Example: a recycled view built for layout A, asked for a position with layout B, is
        // replaced by a new view. A view with no recorded layout is never reused.
        if (convertView == null || !Integer.valueOf(layoutId).equals(layoutIds.get(convertView))) {
            convertView = createListItemView(layoutId);
            // A null from createListItemView falls back to inflating the layout resource, without
            // attaching it to parent.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = createListHolder(layoutId);
            holder.inflateControlsFromView(convertView);
            convertView.setTag(holder);
            layoutIds.put(convertView, layoutId);
        } else {
            // The tag was set when this view was built for the same layout id, so the cast holds.
            holder = (DataListHolder<T>) convertView.getTag();
        }
        // Binding runs for new and reused rows alike.
        holder.set(getItem(position), position, this);
        return convertView;
    }
}
