/*
 * No-argument callback with no result.
 */
package com.quadalix.iQuran.widgets;

public interface SimpleCallback {
    void run();
}
