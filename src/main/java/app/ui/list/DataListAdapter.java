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
 * A list adapter whose items a subclass loads in a background thread (a()). Each row view is made
 * by b(layout) or inflated from c(position), and gets a row holder from a(layout) that finds its
 * views once and binds the item each time the row is shown.
 */
public abstract class DataListAdapter<T> extends BaseAdapter {

    public interface AudioListCallback {
        void onLoadStarted();

        void onDataUpdated();
    }

    // The loaded items, replaced on the main thread after each load.
    protected final List<T> b = new ArrayList<T>();
    protected final Context d;
    private AudioListCallback listCallback;
    // The layout each row view was made from, so a view is only reused for the same layout.
    private final Map<View, Integer> layoutIds = new WeakHashMap<View, Integer>();

    public DataListAdapter(Context context) {
        this.d = context;
    }

    public void setListCallback(AudioListCallback listCallback) {
        this.listCallback = listCallback;
    }

    public void reload() {
        d();
    }

    /**
     * Loads the items again in the background. The callback hears when loading starts and when the
     * list has changed, also after a failed load, which keeps the old items.
     */
    public void d() {
        new BackgroundTask<Void, Void, Collection<T>>() {
            @Override
            public void onPreExecute() {
                if (listCallback != null)
                    listCallback.onLoadStarted();
            }

            @Override
            public Collection<T> doInBackground(Void... params) {
                return a();
            }

            @Override
            public void onPostExecute(Collection<T> result) {
                b.clear();
                if (result != null)
                    b.addAll(result);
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

    protected abstract Collection<T> a();

    protected abstract DataListHolder<T> a(int layoutId);

    protected abstract View b(int layoutId);

    protected abstract int c(int position);

    @Override
    public int getCount() {
        return b.size();
    }

    @Override
    public T getItem(int position) {
        return b.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        DataListHolder<T> holder;
        int layoutId = c(position);
        if (convertView == null || !Integer.valueOf(layoutId).equals(layoutIds.get(convertView))) {
            convertView = b(layoutId);
            if (convertView == null)
                convertView = LayoutInflater.from(d).inflate(layoutId, parent, false);
            holder = a(layoutId);
            holder.b(convertView);
            convertView.setTag(holder);
            layoutIds.put(convertView, layoutId);
        } else {
            holder = (DataListHolder<T>) convertView.getTag();
        }
        holder.a(getItem(position), position, this);
        return convertView;
    }
}
