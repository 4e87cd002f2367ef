/*
 * Called when a migration task reports that it has finished.
 */
package com.quadalix.iQuranCommon.Views;

public interface IMigrationTaskListener {
    void onMigrationFinished();
}
