/*
 * Drives the contextual action bar opened by long-tapping a verse in a SurahViewFragment. The
 * menu's titles and icons follow the selected verse's bookmark, note and tag state. A tap records
 * the item: delete bookmark, add bookmark with tags, and play run at once, while other items close
 * the mode. Copy and share then run afterwards in onDestroyActionMode, based on the recorded id.
 */
package com.quadalix.iQuranCommon.Activities.Fragments;

import android.content.Intent;
import android.text.Html;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.iQuranCommon.QuranContext;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.data.QuranController;
import com.quadalix.iQuranCommon.data.model.Bookmark;
import com.quadalix.iQuranCommon.dialogs.bookmark.TagsDialog;

import java.util.List;

import eu.branebex.labs.android.robotools.ui.RTDialogs;

class SurahViewFragment$VerseLongTappedActionMode implements ActionMode.Callback {
    final SurahViewFragment fragment;
    /**
     * actionTaken and selectedItemId tell onDestroyActionMode which item, if any, closed the mode;
     * -1 means no item was tapped.
     */
    private boolean actionTaken;
    private int selectedItemId;

    private SurahViewFragment$VerseLongTappedActionMode(SurahViewFragment fragment)
    {
        super();
        this.fragment = fragment;
        actionTaken = false;
        selectedItemId = -1;
    }

    SurahViewFragment$VerseLongTappedActionMode(SurahViewFragment fragment, byte accessMarker)
    {
        this(fragment);
    }


    @Override
    public boolean onCreateActionMode(ActionMode actionmode, Menu menu)
    {
        // Reset for each new mode so that closing it without a tap does nothing in
        // onDestroyActionMode.
        actionTaken = false;
        fragment.getSherlockActivity().getSupportMenuInflater().inflate(R.menu.h, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionmode, Menu menu)
    {
        // Items are addressed by position, so this relies on R.menu.h listing the bookmark item
        // fifth, the note item fourth and the tag item third.
        if(fragment.isBookmarked(fragment.selectedVerse))
        {
            menu.getItem(4).setTitle(fragment.getString(R.string.cB));
            menu.getItem(4).setIcon(R.drawable.F);
        } else
        {
            menu.getItem(4).setTitle(fragment.getString(R.string.cw));
            menu.getItem(4).setIcon(R.drawable.a);
        }
        if(fragment.hasNote(fragment.selectedVerse))
        {
            menu.getItem(3).setTitle(fragment.getString(R.string.cx));
            menu.getItem(3).setIcon(R.drawable.eu);
        } else
        {
            menu.getItem(3).setTitle(fragment.getString(R.string.cA));
            menu.getItem(3).setIcon(R.drawable.et);
        }
        if(fragment.isVerseTagged(fragment.selectedVerse))
        {
            menu.getItem(2).setTitle(fragment.getString(R.string.cy));
            menu.getItem(2).setIcon(R.drawable.m);
        } else
        {
            menu.getItem(2).setTitle(fragment.getString(R.string.cv));
            menu.getItem(2).setIcon(R.drawable.b);
        }
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem)
    {
        actionTaken = true;
        selectedItemId = menuitem.getItemId();
        // Deleting a bookmark closes the mode here; onDestroyActionMode skips this id so nothing
        // runs twice.
        if(selectedItemId == R.id.dc)
        {
            SurahViewFragment.deleteVerseBookmark(fragment, fragment.selectedVerse);
            if(fragment.actionMode != null)
            {
                fragment.actionMode.finish();
                fragment.enableNavButtons();
            }
        } else
        if(selectedItemId == R.id.df)
        {
            final Bookmark bookmark = fragment.addBookmark(fragment.selectedVerse);
            // The tags dialog opens only for a new bookmark with a working database. A database
            // error shows a message box instead, and a null bookmark with no error shows nothing.
            if(bookmark != null && !QuranController.getInstance(QuranContext.getApplication()).hasDatabaseError())
                TagsDialog.showDialog(fragment.getSherlockActivity(), bookmark, new TagsDialog.TagsDialogEventsListener() {

                    @Override
                    public final void onTagsSelected(List tags)
                    {
                        if(tags != null && tags.toArray() != null)
                            com.quadalix.iQuranCommon.IO.Log.c("BOOKMARK", (new StringBuilder("tags MODIFIED: ")).append(tags.toArray().toString()).toString());
                        // The bookmark is fetched again by surah and verse before its tags are set
                        // and saved, and the fragment is updated only with the saved result.
                        Bookmark changedBookmark = QuranController.getInstance(QuranContext.getApplication()).findBookmark(bookmark.getSurah(), bookmark.getVerse(), true);
                        if(changedBookmark != null)
                        {
                            changedBookmark.setTags(tags);
                            changedBookmark = QuranController.getInstance(QuranContext.getApplication()).saveBookmark(changedBookmark);
                        }
                        if(changedBookmark != null)
                            SurahViewFragment.applyBookmarkChange(fragment, fragment.selectedVerse, changedBookmark);
                        if(fragment.actionMode != null)
                            fragment.actionMode.finish();
                        // Refreshes every visible row: with the first visible row at 3 and the
                        // last at 9, the count is 1 + 9 - 3 = 7.
                        fragment.updateVisibleRows(1 + fragment.verseList.getLastVisiblePosition() - fragment.verseList.getFirstVisiblePosition(), true);
                    }

                });
            else
            if(QuranController.getInstance(QuranContext.getApplication()).hasDatabaseError())
                RTDialogs.showMessageBox(fragment.getSherlockActivity(), R.drawable.s, R.string.cX, R.string.cV);
        } else
        if(selectedItemId == R.id.dg)
        {
            try
            {
                SurahViewFragment.playVerse(fragment, fragment.selectedVerse);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            // Any other item, such as copy or share, just closes the mode here; its work happens
            // in onDestroyActionMode.
            actionmode.finish();
            SurahViewFragment.clearActionMode(fragment);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionmode)
    {
        fragment.enableNavButtons();
        SurahViewFragment.clearActionMode(fragment);
        // Only a tapped item other than delete gets further work. Add bookmark and play also pass
        // this test but match neither branch below.
        if(actionTaken && selectedItemId != -1 && selectedItemId != R.id.dc)
            if(selectedItemId == R.id.dd)
            {
                try
                {
                    SurahViewFragment.copyVerse(fragment, fragment.selectedVerse);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            } else
            if(selectedItemId == R.id.de)
            {
                SurahViewFragment.clearSelection(fragment);
                Intent theIntent = new Intent("android.intent.action.SEND");
                // Translation 10 is shared as HTML: the text is built in HTML form and converted
                // with Html.fromHtml. Any other translation is shared as plain text.
                boolean converHtml = fragment.translation == 10;
                if(converHtml)
                    theIntent.setType("text/html");
                else
                    theIntent.setType("text/plain");
                theIntent.putExtra("android.intent.extra.TEXT", converHtml ? Html.fromHtml(fragment.buildShareText(fragment.selectedVerse, true)) : fragment.buildShareText(fragment.selectedVerse, false));
                // Wraps the send intent in a chooser titled with R.string.cz, so the user picks
                // the receiving app.
                fragment.startActivity(Intent.createChooser(theIntent, fragment.getResources().getString(R.string.cz)));
            }
    }

}
