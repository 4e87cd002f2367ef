/*
 * Checks that the Application Robolectric builds from the manifest is the very object
 * iQuran.getInstance() returns.
 */
package com.quadalix.iQuran;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class iQuranTest {

    @Test
    public void applicationFromManifestIsTheInstance() {
        assertSame(RuntimeEnvironment.getApplication(), iQuran.getInstance());
    }
}
