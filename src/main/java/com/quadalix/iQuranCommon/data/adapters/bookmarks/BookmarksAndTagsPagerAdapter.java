/*
 * Backs a two-page pager: bookmarks at position 0 and tags at position 1. It uses one fragment
 * instance of each, created in the constructor. Both fragments are handed this adapter as their
 * refresh listener, and refreshBookmarks and refreshTags reload the matching fragment. Every
 * refresh call wraps its fragment call in a catch-all, so any failure is dropped silently.
 */
package com.quadalix.iQuranCommon.data.adapters.bookmarks;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quadalix.iQuranCommon.Activities.Fragments.BookmarksFragment;
import com.quadalix.iQuranCommon.Activities.Fragments.TagsFragment;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.Views.IBookmarkRefreshListener;

public class BookmarksAndTagsPagerAdapter extends FragmentStatePagerAdapter implements IBookmarkRefreshListener {

    private BookmarksFragment bookmarksFragment = null;
    private TagsFragment tagsFragment = null;

    private Context context;

    public BookmarksAndTagsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        this.context = context;

        bookmarksFragment = new BookmarksFragment();
        bookmarksFragment.setRefreshListener(this);

        tagsFragment = new TagsFragment();
        tagsFragment.setRefreshListener(this);

        // Runs any fragment transactions still queued on the manager before the pager starts using
        // it.
        fm.executePendingTransactions();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position)
        {
            case 0:
                // The same two instances are returned every time; positions other than 0 and 1
                // yield null.
                fragment = bookmarksFragment;
                break;
            case 1:
                fragment = tagsFragment;
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // This fallback shows only for positions outside 0 and 1, for example "pos: 2".
        String title = "pos: " + position;

        switch (position)
        {
            case 0:
                title = context.getString(R.string.section_bookmarks_bookmarks);
                break;

            case 1:
                title = context.getString(R.string.section_bookmarks_tags);
                break;
        }

        return title;
    }

    public BookmarksFragment getBookmarksFragment() {
        return bookmarksFragment;
    }

    public TagsFragment getTagsFragment() {
        return tagsFragment;
    }

    public boolean refreshFragments() {

        try {
            // Separate try blocks let the tags list refresh even if the bookmarks call throws.
            bookmarksFragment.invalidateList();
        }
        catch (Exception ex)
        {

        }

        try {
            tagsFragment.refreshList();
        }
        catch (Exception ex)
        {

        }

        // Always true, because exceptions above never reach the caller.
        return true;
    }

    @Override
    public void refreshTags() {

        try {
            tagsFragment.reload();
        }
        catch (Exception ex)
        {

        }

    }

    @Override
    public void refreshBookmarks() {

        try {
            bookmarksFragment.reload();
        }
        catch (Exception ex)
        {

        }
    }
}
