package app.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The list base of the audio manager's list: items load off the main thread, rows bind through
 * their holder.
 */
@RunWith(RobolectricTestRunner.class)
public class DataListAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PausedExecutorService background = new PausedExecutorService();
    private final List<String> events = new ArrayList<>();
    private Collection<String> toLoad;

    private final DataListAdapter<String> adapter = new DataListAdapter<String>(app) {
        @Override
        protected Collection<String> a() {
            if (toLoad == null)
                throw new IllegalStateException("nothing to load");
            return toLoad;
        }

        @Override
        protected DataListHolder<String> a(int layoutId) {
            return new DataListHolder<String>() {
                private TextView text;

                @Override
                public void b(View rowView) {
                    text = (TextView) rowView;
                }

                @Override
                public void a(String item, int position, DataListAdapter<String> adapter) {
                    text.setText(item + "#" + position);
                }
            };
        }

        @Override
        protected View b(int layoutId) {
            return new TextView(app);
        }

        @Override
        protected int c(int position) {
            return 0;
        }
    };

    @Before
    public void listen() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        adapter.setListCallback(new DataListAdapter.AudioListCallback() {
            @Override
            public void onLoadStarted() {
                events.add("started");
            }

            @Override
            public void onDataUpdated() {
                events.add("updated " + adapter.getCount());
            }
        });
    }

    private void load() {
        adapter.reload();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void itemsLoadInTheBackgroundAndRowsBindThroughTheirHolder() {
        toLoad = Arrays.asList("a", "b");
        adapter.reload();
        assertEquals(0, adapter.getCount());
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("started", "updated 2"), events);

        TextView row = (TextView) adapter.getView(1, null, null);
        assertEquals("b#1", row.getText().toString());
        assertSame(row, adapter.getView(0, row, null));
        assertEquals("a#0", row.getText().toString());
    }

    @Test
    public void failedLoadKeepsTheItemsAndStillReports() {
        toLoad = Arrays.asList("a", "b");
        load();
        toLoad = null;
        load();
        assertEquals(Arrays.asList("started", "updated 2", "started", "updated 2"), events);
        assertEquals("b", adapter.getItem(1));
    }
}
