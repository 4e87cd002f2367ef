/*
 * Supplies a fixed two-page pager: page 0 is the bookmarks fragment and page 1 is the tags
 * fragment. Both are created once in the constructor, returned from getItem, and given this
 * adapter as their touch-state listener. A touch start refreshes the tags page, a touch end
 * refreshes the bookmarks page, and commitPendingChanges redraws both. Any exception thrown by
 * these fragment calls is caught and ignored.
 */
package com.quadalix.iQuran.screens.bookmarks.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.screens.bookmarks.BookmarksFragment;
import com.quadalix.iQuran.widgets.TouchStateListener;

public class BookmarksPagerAdapter extends FragmentPagerAdapter implements TouchStateListener {

    private Context context;
    private BookmarksFragment bookmarksFragment = null;
    private com.quadalix.iQuran.screens.dialogs.BookmarksFragment tagsFragment = null;

    public BookmarksPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;

        bookmarksFragment = new BookmarksFragment();
        bookmarksFragment.setListener(this);
        tagsFragment = new com.quadalix.iQuran.screens.dialogs.BookmarksFragment();
        tagsFragment.setListener(this);

        // Runs the manager's pending transactions synchronously before the pager starts using it.
        fm.executePendingTransactions();
    }

    // Page count
    @Override
    public int getCount() {
        return 2;
    }


    // Page fragment for a position
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return bookmarksFragment;
            case 1:
                return tagsFragment;
        }

        // Positions other than 0 and 1 get no fragment.
        return null;
    }

    // Page title for a position
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.section_bookmarks_bookmarks);
            case 1:
                return context.getString(R.string.section_bookmarks_tags);
        }
        // Positions other than 0 and 1 get a plain "pos: " label with the number.
        return "pos: " + position;
    }

    public boolean commitPendingChanges() {
        try {bookmarksFragment.refreshListView();} catch (Exception ex) {}
        try {tagsFragment.redrawList();} catch (Exception ex) {}
        // The result is true even when a refresh threw.
        return true;
    }

    @Override
    public void onTouchStart() {
        try {
            tagsFragment.refresh();
        }catch (Exception ex) {
        }
    }

    @Override
    public void onTouchEnd() {
        try {
            bookmarksFragment.refresh();
        } catch (Exception ex) { }
    }

}
