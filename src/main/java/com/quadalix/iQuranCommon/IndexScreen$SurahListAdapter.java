/*
 * Supplies the 114 rows of the surah list on the index screen. getView inflates a row once and
 * attaches one shared instance of each listener to its play button, bookmark button and row frame.
 * On every bind, it tags those views with the one-based surah number and fills in the name, verse
 * count, download icon and bookmark badge from the screen's state. The listeners post runnables
 * that call openSurah, which either launches SurahScreen or, when playback is requested for audio
 * that is not downloaded, calls resetAudioState and selectSurah on the index screen.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quadalix.iQuranCommon.Helpers.AudioHelper;
import com.quadalix.iQuranCommon.Helpers.BookmarkObj;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;

import java.util.ArrayList;

class IndexScreen$SurahListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Cast from the constructor's context, so the adapter must be created by IndexScreen. The
     * listeners read its flags, downloadedSurahs and verseMap through this field.
     */
    IndexScreen screen;

    public IndexScreen$SurahListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        screen = (IndexScreen) context;
    }

    /**
     * Worked cases: playing=false launches SurahScreen at once. playing=true with the current
     * reciter's audio downloaded launches it with playing=true. playing=true without that audio
     * falls through to the else branch.
     */
    static void openSurah(IndexScreen$SurahListAdapter adapter, Context context, int surah, int verse, boolean playing) {
        boolean downloaded = false;

        if (playing)
            downloaded = AudioHelper.isSurahDownloaded(adapter.screen.currentReciter, surah);

        if (downloaded || !playing) {
            Intent intent = new Intent(context, SurahScreen.class);

            intent.putExtra("surah", surah);
            intent.putExtra("verse", verse);
            intent.putExtra("playing", playing);
            context.startActivity(intent);
        } else {
            // Audio not downloaded yet: select the surah on the index screen instead
            if (playing && !downloaded) {
                // Casting context to IndexScreen assumes the clicked view belongs to that
                // activity, since the runnables pass in v.getContext().
                IndexScreen.resetAudioState(adapter.screen);
                ((IndexScreen) context).selectSurah(surah);
            }
        }
    }

    public int getCount() {
        // One row per surah; position pos shows surah pos+1.
        return 114;
    }

    public Object getItem(int pos) {
        return pos;
    }

    public long getItemId(int pos) {
        return pos;
    }

	private OnFocusChangeListener nameFocusListener = new IndexScreen$SurahListAdapter$BookmarkFocusListener(this);
    private OnFocusChangeListener rowFocusListener = new IndexScreen$SurahListAdapter$RowFocusListener(this);
    
    /**
     * A press flag shared across all rows. RowTouchListener sets it on ACTION_DOWN and clears it
     * on release or cancel.
     */
    boolean pressed = false;
    private OnTouchListener rowTouchListener = new IndexScreen$SurahListAdapter$RowTouchListener(this);
    private OnClickListener playClickListener = new IndexScreen$SurahListAdapter$PlayClickListener(this);
	private OnClickListener nameClickListener = new IndexScreen$SurahListAdapter$BookmarkClickListener(this);
	private OnClickListener rowClickListener = new IndexScreen$SurahListAdapter$RowClickListener(this);
    
    /**
     * Make a view to hold each row.
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(int pos, View convertView, ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unneccessary
        // calls
        IndexScreen$SurahListAdapter$ViewHolder holder;

        if (convertView == null) {
            // Inflating with the parent and attachToRoot false gives the row the list's layout
            // params without adding the row to the list here.
            convertView = inflater.inflate(R.layout.g, parent, false);
            
            holder = new IndexScreen$SurahListAdapter$ViewHolder();

            holder.playButton = (ImageButton) convertView.findViewById(R.id.ac);
            holder.playButton.setOnClickListener(playClickListener);
            
            holder.bookmarkButton = (Button) convertView.findViewById(R.id.Z);
            holder.bookmarkButton.setOnClickListener(nameClickListener);
            holder.bookmarkButton.setOnFocusChangeListener(nameFocusListener);

            holder.numberView = (TextView) convertView.findViewById(R.id.bP);
            holder.nameView = (TextView) convertView.findViewById(R.id.bO);
            holder.versesView = (TextView) convertView.findViewById(R.id.bN);
            holder.rowLayout = (FrameLayout) convertView.findViewById(R.id.bb);

            holder.rowLayout.setOnClickListener(rowClickListener);
            holder.rowLayout.setOnFocusChangeListener(rowFocusListener);
            holder.rowLayout.setOnTouchListener(rowTouchListener);

            convertView.setTag(holder);

        } else {
            holder = (IndexScreen$SurahListAdapter$ViewHolder) convertView.getTag();
        }

        // now bind the data to the view's children views
        holder.rowLayout.setTag(pos + 1);
        holder.numberView.setTag(pos + 1);
        holder.nameView.setTag(pos + 1);
        holder.versesView.setTag(pos + 1);
        holder.playButton.setTag(pos + 1);

        holder.numberView.setText("" + (pos + 1));
        
        // In Arabic mode, the name is shown as a background image and the text is cleared.
        // Otherwise, the background is made fully transparent and the English name is shown as
        // text.
        if (screen.showArabicLabels) {
        	holder.nameView.setBackgroundResource(ChapterHelper.getSurahBackground(pos+1));
        	holder.nameView.setText("");
        }
        else {
        	holder.nameView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        	holder.nameView.setText(ChapterHelper.getSurahEnglishName(pos+1));
        }
        holder.versesView.setTextColor(Color.rgb(132, 105, 57));
        holder.versesView.setText(""+ChapterHelper.getVerseCount(pos+1));
        
    	// downloadedSurahs is indexed by zero-based position, unlike the tags, so surah 1 is at
    	// index 0.
    	boolean downloaded = screen.downloadedSurahs[pos];
    	holder.numberView.setTextColor(Color.rgb(132, 105, 57));
        holder.nameView.setTextColor(Color.BLACK);
        if (downloaded)
        	holder.playButton.setBackgroundResource(R.drawable.w);
        else
        	holder.playButton.setBackgroundResource(R.drawable.x);

        // Hidden by default so that a recycled row never keeps a previous surah's badge.
        holder.bookmarkButton.setVisibility(View.INVISIBLE);
        // Set up Bookmark
        ArrayList<BookmarkObj> verseBookmarks = (ArrayList<BookmarkObj>) screen.verseMap.get(new Integer(pos+1));
        // A single bookmark shows its verse number on the one-bookmark drawable. Several bookmarks
        // show their count on the other drawable, with the tag pointing at the first bookmark's
        // verse. For example, bookmarks at verses 7 and 20 give the text "2" and the tag
        // "surah:7".
        if (verseBookmarks != null && verseBookmarks.size() == 1) {
        	holder.bookmarkButton.setBackgroundResource(R.drawable.s);
        	holder.bookmarkButton.setText(verseBookmarks.get(0).ayah+"");
        	holder.bookmarkButton.setTextColor(Color.BLACK);
        	holder.bookmarkButton.setVisibility(View.VISIBLE);
        	holder.bookmarkButton.setTag((pos+1) + ":" + verseBookmarks.get(0).ayah);
        }
        else if (verseBookmarks != null && verseBookmarks.size() > 1) {
        	
        	holder.bookmarkButton.setTag((pos+1) + ":" + verseBookmarks.get(0).ayah);
        	holder.bookmarkButton.setTextColor(Color.BLACK);

        	holder.bookmarkButton.setBackgroundResource(R.drawable.t);
        	holder.bookmarkButton.setText(""+verseBookmarks.size());
        	holder.bookmarkButton.setVisibility(View.VISIBLE);
        }

        
        DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        // The verse count shows in landscape, or when the width converted by
        // ChapterHelper.pixelsToDp is at least 420. Otherwise it is made INVISIBLE, which keeps
        // its space in the row.
        if (screen.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
        		|| ChapterHelper.pixelsToDp(metrics.widthPixels) >= 420) {
        	holder.versesView.setVisibility(View.VISIBLE);
        }
        else {
        	holder.versesView.setVisibility(View.INVISIBLE);
        }
        
        return convertView;

    }

}
