/*
 * Single-method contract for anything that can be told to refresh.
 */
package com.quadalix.iQuran.widgets;

public interface Refreshable {
    public void refresh();
}
