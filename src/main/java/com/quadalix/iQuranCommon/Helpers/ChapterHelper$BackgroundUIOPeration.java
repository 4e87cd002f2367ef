/*
 * Contract for background work: ChapterHelper$1 runs doInBackground and routes its outcome to
 * onResult or onFailure.
 */
package com.quadalix.iQuranCommon.Helpers;

public interface ChapterHelper$BackgroundUIOPeration {
    Object doInBackground();

    String getMessage();

    String getTitle();

    void onFailure(Throwable th);

    void onResult(Object obj);
}
