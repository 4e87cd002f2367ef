/*
 * One Robolectric test that follows the stop-signs item of the index screen's menu to
 * StopSignsActivity. It then checks that the list holds the seven signs, in order, each with its
 * title and description string.
 */
package com.quadalix.iQuran.screens.stopsigns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.screens.index.IndexScreen;
import com.quadalix.iQuran.screens.index.IndexScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StopSignsActivityTest {

    @Test
    public void indexMenuOpensTheSevenSignsWithTitleAndDescription() {
        IndexScreenTest.prepareDevice();
        // IndexScreenTest.start opens the index screen after prepareDevice has readied the device.
        IndexScreen index = IndexScreenTest.start(new Intent(RuntimeEnvironment.getApplication(), IndexScreen.class));
        IndexScreenTest.pick(index, R.id.iq_mnu_stop_signs);
        // The menu pick starts the stop-signs activity, and the intent it used is taken here so
        // the screen is built exactly as the menu launches it.
        Intent opened = shadowOf(index).getNextStartedActivity();
        assertEquals(StopSignsActivity.class.getName(), opened.getComponent().getClassName());

        StopSignsActivity activity = Robolectric.buildActivity(StopSignsActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.list);
        int[] titles = {R.string.sign1, R.string.sign2, R.string.sign3, R.string.sign4,
                R.string.sign5, R.string.sign6, R.string.sign7};
        int[] descriptions = {R.string.sign1_desc, R.string.sign2_desc, R.string.sign3_desc,
                R.string.sign4_desc, R.string.sign5_desc, R.string.sign6_desc, R.string.sign7_desc};
        // The count is checked first, so the loop below can assume exactly seven rows.
        assertEquals(7, list.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            // Each row is built straight from the adapter with no recycled view, so rows not
            // visible on screen are checked too.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(activity.getString(titles[i]),
                    ((TextView) row.findViewById(R.id.sign_title)).getText().toString());
            assertEquals(activity.getString(descriptions[i]),
                    ((TextView) row.findViewById(R.id.sign_desc)).getText().toString());
        }
    }
}
