/*
 * Adapts grouped search results to an expandable list, with one group per searched surah and one
 * child row per matching verse. Child and group views are recycled through view holders stored in
 * the view tag. Each child row is tagged with a "group:child" string, which the click handler
 * parses to find the verse to open. Touch and focus listeners only swap the verse-number button's
 * background and do not consume events, so clicks still reach the row. The adapter reads display
 * settings and the loader directly from its host SearchActivity.
 */
package com.quadalix.iQuran.screens.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.data.model.SearchResultsSection;
import com.quadalix.iQuran.screens.index.IndexScreen;
import com.quadalix.iQuran.screens.search.SearchActivity;
import com.quadalix.iQuran.screens.surah.SurahViewActivity;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.widgets.SearchVerseCanvas;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Group ids are surah numbers and child ids are verse numbers, which is why hasStableIds can
 * return true.
 */
public class SearchResultsAdapter2 extends BaseExpandableListAdapter {
    /**
     * Caches the child-row widgets so a recycled row skips the findViewById lookups.
     */
    static class ChildViewHolder {
        LinearLayout  row;
        TextView      translation;
        SearchVerseCanvas  canvas;
        Button        ayahButton;
        View border;
    }
    
    static class GroupViewHolder {
        TextView   nameText;
        ImageView  arabicNameImage;
        TextView   numberText;
        LinearLayout arabicLayout;
        LinearLayout translationLayout;
    }

    /**
     * Holds the same object as the constructor's context; getChildView and getGroupView read
     * translationId, loader and showArabicLabels from it on every bind.
     */
    private SearchActivity         activity;

    private LayoutInflater inflater;
    
    private ArrayList<SearchResultsSection>  sections;
    
    public SearchResultsAdapter2(Context context, ArrayList<SearchResultsSection> sections) {
        inflater  = LayoutInflater.from(context);
        // The context must be a SearchActivity, or this cast throws ClassCastException.
        activity  = (SearchActivity) context;
        this.sections = sections;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).Verses.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Returns the verse number, so two children of one group with the same verse would share
        // an id.
        return ((SearchResultsSection) sections.get(groupPosition)).Verses.get(childPosition).Verse;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        // Listeners are attached once, when the row is created, and recycled rows keep them; they
        // find their target through the row's tag, which is rewritten on each bind.
        if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_row_child, null);
                
                holder = new ChildViewHolder();
                
                holder.row = (LinearLayout) convertView.findViewById(R.id.SearchRowLayout);
                holder.ayahButton  = (Button) convertView.findViewById(R.id.SearchVerseAyah);
                holder.canvas       = (SearchVerseCanvas) convertView.findViewById(R.id.SearchVerseArabic);
                holder.translation = (TextView) convertView.findViewById(R.id.SearchVerseTranslation);
                holder.border = (View) convertView.findViewById(R.id.SearchVerseBottomBorder);

                holder.row.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                onRowClick(v);
                        }
                });
                
                
                holder.row.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            return onRowTouch(v, event);
                        }
                });

                holder.row.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View view, boolean hasFocus) {
                        onRowFocusChange(view, hasFocus);
                    }
                });

                convertView.setTag(holder);
        } else {
                holder = (ChildViewHolder)convertView.getTag();
        }
        
        SearchResultsSection sec = sections.get(groupPosition);
        
        int     surah        = sec.SearchedSurah;
        int     verse       = sec.Verses.get(childPosition).Verse;

        // Hides the bottom divider only under the last verse of a section; recycled rows must have
        // it made visible again, hence the else branch.
        if (childPosition == sec.Verses.size()-1)
            holder.border.setVisibility(View.INVISIBLE);
        else
            holder.border.setVisibility(View.VISIBLE);
        
        // For example, group 2 and child 5 give "2:5", which onRowClick splits back into the two
        // positions.
        String val = ""+groupPosition+":"+childPosition;
        holder.row.setTag(val);
        holder.ayahButton.setTag(val);
        holder.canvas.setTag(val);
        holder.ayahButton.setText(""+verse);
        holder.ayahButton.setTextColor(Color.BLACK);

        // When translationId is 0 and the device is older than Honeycomb, the verse is drawn by
        // the custom canvas instead of the TextView.
        if ((activity.translationId == 0) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)){
            // The canvas width is the screen width in pixels minus 17dp converted to pixels.
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels - QuranUtils.dpToPx(activity, 17.0F);
            holder.translation.setVisibility(View.GONE);
            holder.canvas.setMetaData(activity.loader, screenWidth, surah, verse);
        } else {
            // Text is right-aligned when translationId is 0 and left-aligned otherwise.
            if (activity.translationId == 0) {
                holder.translation.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                holder.translation.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

            holder.translation.setVisibility(View.VISIBLE);
            holder.translation.setTextColor(Color.BLACK);
            holder.translation.setText(sections.get(groupPosition).Verses.get(childPosition).Translation);
            holder.canvas.setVisibility(View.GONE);
        }

        holder.ayahButton.setTextColor(Color.BLACK);
        
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return sections.get(groupPosition).Verses.size();
    }

    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    public int getGroupCount() {
        return sections.size();
    }

    public long getGroupId(int groupPosition) {
        return ((SearchResultsSection)sections.get(groupPosition)).SearchedSurah;
    }

    /**
     * Both label layouts are always bound, and one is set INVISIBLE rather than GONE so the row
     * keeps the same size in either mode.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_row_group, null);
            
            holder = new GroupViewHolder();
            
            FrameLayout container = (FrameLayout) convertView.findViewById(R.id.SearchContainer);
            holder.arabicLayout = (LinearLayout) convertView.findViewById(R.id.SearchArabicLayout);
            holder.translationLayout = (LinearLayout) convertView.findViewById(R.id.SearchTranslationLayout);
            holder.numberText = (TextView) convertView.findViewById(R.id.SearchGroupNumber);
            holder.nameText = (TextView) convertView.findViewById(R.id.SearchGroupName);
            holder.arabicNameImage = (ImageView) convertView.findViewById(R.id.SearchGroupArabicName);
                        
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder)convertView.getTag();
        }
        
        SearchResultsSection sec = sections.get(groupPosition);
        
        if (activity.showArabicLabels) {
            holder.arabicLayout.setVisibility(View.VISIBLE);
            holder.translationLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.arabicLayout.setVisibility(View.INVISIBLE);
            holder.translationLayout.setVisibility(View.VISIBLE);
        }
        
        // Tags every label with the surah number as a string, for example "2".
        holder.numberText.setTag(""+sec.SearchedSurah);
        holder.nameText.setTag(""+sec.SearchedSurah); 
        holder.arabicNameImage.setTag(""+sec.SearchedSurah);
        
        // Only the visible label is filled in, so the hidden one may still show content from a
        // recycled row.
        if (activity.showArabicLabels) {
            holder.arabicNameImage.setBackgroundResource(QuranUtils.getSurahNameImage(sec.SearchedSurah));
        } else {
            holder.numberText.setText(""+sec.SearchedSurah);
            holder.nameText.setText(QuranUtils.getSurahName(sec.SearchedSurah));
        }

        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
    
    /**
     * Throws if the tag is missing or not in the form "int:int", since nextToken and the Integer
     * parsing give no fallback.
     */
    private void onRowClick (View view) {
        // tag holds "group:child"
        StringTokenizer tkn = new StringTokenizer(view.getTag().toString(), ":");
        
        openVerse(new Integer(tkn.nextToken().toString()).intValue(), new Integer(tkn.nextToken().toString()).intValue());
    }
    
    /**
     * Returning false leaves the event unconsumed, so the row's click listener still fires after
     * ACTION_UP.
     */
    private boolean onRowTouch (View row, MotionEvent event) {
        // Looks the button up inside the touched row, not in the view holder, because the listener
        // is shared logic with only the row passed in.
        Button btn = (Button ) row.findViewById(R.id.SearchVerseAyah);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            btn.setBackgroundResource(R.drawable.sura_aya_search_marked);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                         event.getAction() == MotionEvent.ACTION_CANCEL) {
            btn.setBackgroundResource(R.drawable.ayah);
        }
        return false;
    }
    
    /**
     * Gives the same marked and unmarked backgrounds as the touch handler when the row gains or
     * loses focus.
     */
    private void onRowFocusChange (View row, boolean hasFocus) {
        Button btn = (Button ) row.findViewById(R.id.SearchVerseAyah);
        if (hasFocus) {
            btn.setBackgroundResource(R.drawable.sura_aya_search_marked);
        } else {
            btn.setBackgroundResource(R.drawable.ayah);
        }
    }

    private void openVerse(final int group, final int child) {
        Intent i = null;
        // A boolean resource selects the target screen: IndexScreen when isTabletLayout is true,
        // SurahViewActivity otherwise.
        if (activity.getResources().getBoolean(R.bool.isTabletLayout)) {
            i = new Intent(activity, IndexScreen.class);
        } else {
            i = new Intent(activity, SurahViewActivity.class);
        }
        
        SearchResultsSection selection = sections.get(group);
        
        // The target reads surah and verse numbers from these extras, with playing set to false
        // and forcefocus set to true.
        i.putExtra("surah", selection.SearchedSurah);
        i.putExtra("verse", selection.Verses.get(child).Verse);
        i.putExtra("playing", false);
        i.putExtra("forcefocus", true);

        activity.startActivity(i);
}


}
