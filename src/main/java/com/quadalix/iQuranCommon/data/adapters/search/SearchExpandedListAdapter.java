/*
 * Shows search results as an expandable list: each group is a SearchResultsSection for one surah,
 * headed by its number and name or by an Arabic name image, and each child is a SurahVerse row
 * with its verse number and text. Rows keep their group and child positions in view tags, so the
 * touch, focus and click handlers, attached once when a row is inflated, can look the verse up
 * when they fire. A click turns those positions back into surah and verse ids and opens the verse
 * screen, or the index screen on tablet layouts. Display choices come from fields of the owning
 * SearchActivity.
 */
package com.quadalix.iQuranCommon.data.adapters.search;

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

import com.quadalix.iQuranCommon.Activities.IndexActivity;
import com.quadalix.iQuranCommon.Activities.SearchActivity;
import com.quadalix.iQuranCommon.Activities.SurahViewActivity;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.SurahVerse;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.SearchResultsSection;
import com.quadalix.iQuranCommon.Views.SearchVerseCanvas;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class SearchExpandedListAdapter extends BaseExpandableListAdapter
{
    private LayoutInflater   inflater;
    private SearchActivity activity;
    /**
     * Raw list whose elements are SearchResultsSection objects, each with an id and a results list
     * of SurahVerse; every getter casts on that assumption.
     */
    private ArrayList        sections;

    public SearchExpandedListAdapter(Context context, ArrayList sections)
    {
        inflater = LayoutInflater.from(context);
        // The context must be a SearchActivity or this cast throws; its label, translation and
        // font fields drive every row.
        activity = (SearchActivity) context;
        this.sections = sections;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return sections.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return sections.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // The group id is the section id, not the position, which is what hasStableIds relies on.
        return ((SearchResultsSection)sections.get(groupPosition)).id;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {

        SearchExpandedListAdapter.GroupViewHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a holder kept as the view's tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.search_row_group, null);
            holder = new SearchExpandedListAdapter.GroupViewHolder();

            holder.container  = (FrameLayout)convertView.findViewById(R.id.SearchContainer);
            holder.arabicLayout = (LinearLayout)convertView.findViewById(R.id.SearchArabicLayout);
            holder.translationLayout = (LinearLayout)convertView.findViewById(R.id.SearchTranslationLayout);
            holder.numberView = (TextView)convertView.findViewById(R.id.SearchGroupNumber);
            holder.nameView = (TextView)convertView.findViewById(R.id.SearchGroupName);
            holder.arabicNameView = (ImageView)convertView.findViewById(R.id.SearchGroupArabicName);

            convertView.setTag(holder);
        }
        else
        {
            holder = (SearchExpandedListAdapter.GroupViewHolder) convertView.getTag();
        }

        SearchResultsSection section = (SearchResultsSection)sections.get(groupPosition);
        // Both layouts stay in the row, one VISIBLE and the other INVISIBLE, so a recycled row
        // shows only the current mode.
        if (activity.showArabicLabels)
        {
            holder.arabicLayout.setVisibility(View.VISIBLE);
            holder.translationLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.arabicLayout.setVisibility(View.INVISIBLE);
            holder.translationLayout.setVisibility(View.VISIBLE);
        }

        // Each header view carries the surah id as a string tag, set in both modes.
        holder.numberView.setTag("" + section.id);
        holder.nameView.setTag("" + section.id);
        holder.arabicNameView.setTag("" + section.id);

        if (activity.showArabicLabels)
        {
            holder.arabicNameView.setBackgroundResource(ChapterHelper.getArabicNameDrawable(section.id));
        }
        else
        {
            holder.numberView.setText("" + section.id);
            holder.nameView.setText(ChapterHelper.getSurahName(section.id));
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return ((SearchResultsSection)sections.get(groupPosition)).results.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return ((SearchResultsSection)sections.get(groupPosition)).results.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // A child id is the verse's own id, so it depends only on the data and not on where the
        // verse sits in the list.
        return ((SurahVerse)((SearchResultsSection)sections.get(groupPosition)).results.get(childPosition)).id;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        SearchExpandedListAdapter.ChildViewHolder holder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.search_row_child, null);
            holder = new SearchExpandedListAdapter.ChildViewHolder();

            holder.rowLayout = (LinearLayout)convertView.findViewById(R.id.SearchRowLayout);
            holder.ayahButton = (Button)convertView.findViewById(R.id.SearchVerseAyah);
            holder.arabicCanvas = (SearchVerseCanvas)convertView.findViewById(R.id.SearchVerseArabic);
            holder.translationView = (TextView)convertView.findViewById(R.id.SearchVerseTranslation);
            holder.bottomBorder = (View)convertView.findViewById(R.id.SearchVerseBottomBorder);

            // Listeners are set only on new rows; they read the row's tag when the event fires, so
            // a recycled row reports the position it was last bound to.
            holder.rowLayout.setOnClickListener(new View.OnClickListener()
                                             {
                                                 @Override
                                                 public void onClick(View v)
                                                 {
                                                     onVerseClicked(v);
                                                 }
                                             }
            );

            holder.rowLayout.setOnTouchListener(new View.OnTouchListener()
                                        {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event)
                                            {
                                                return onVerseTouched(v, event);
                                            }
                                        });
            holder.rowLayout.setOnFocusChangeListener(new View.OnFocusChangeListener()
                                                {
                                                    @Override
                                                    public void onFocusChange(View v, boolean hasFocus)
                                                    {
                                                        setVerseHighlighted(v, hasFocus);
                                                    }
                                                }
            );
            convertView.setTag(holder);
        }
        else
        {
            holder = (SearchExpandedListAdapter.ChildViewHolder) convertView.getTag();
        }

        SearchResultsSection section = (SearchResultsSection)sections.get(groupPosition);
        // isInAppPurch holds the section id and is passed to the canvas along with the verse id in
        // the older-platform branch.
        int isInAppPurch = section.id;
        int verseID = ((SurahVerse)section.results.get(childPosition)).id;

        // The last verse in a group hides its bottom border and all others show it, which also
        // resets recycled rows.
        if (childPosition == section.results.size() - 1)
            holder.bottomBorder.setVisibility(View.INVISIBLE);
        else
            holder.bottomBorder.setVisibility(View.VISIBLE);

        // Positions, not ids, go in the tag; for example, the sixth verse of the third group is
        // tagged 2:5.
        String tag = groupPosition + ":" + childPosition;
        holder.rowLayout.setTag(tag);
        holder.ayahButton.setTag(tag);
        holder.arabicCanvas.setTag(tag);

        holder.ayahButton.setText("" + verseID);
        holder.ayahButton.setTextColor(Color.BLACK);

        // A text view is used whenever a translation is selected or the platform is API 11 or
        // newer; translationUsed 0 then gets right alignment and any other value left alignment.
        if (activity.translationUsed != 0 || Build.VERSION.SDK_INT >= 11)
        {
            holder.translationView.setVisibility(View.VISIBLE);
            holder.arabicCanvas.setVisibility(View.GONE);
            if (activity.translationUsed == 0)
                holder.translationView.setGravity(Gravity.RIGHT | Gravity.CENTER);
            else
                holder.translationView.setGravity(Gravity.LEFT | Gravity.CENTER);
            holder.translationView.setTextColor(Color.BLACK);
            holder.translationView.setText(((SurahVerse)section.results.get(childPosition)).text);
        }
        else
        {
            // Older platforms draw the verse on a canvas instead of a text view
            int len = (int)(activity.getResources().getDisplayMetrics().widthPixels - ChapterHelper.dipToPixels(17));
            holder.translationView.setVisibility(View.GONE);
            holder.arabicCanvas.bind(activity.arabicFont, len, isInAppPurch, verseID);
        }
        holder.ayahButton.setTextColor(Color.BLACK);

        return convertView;
    }

    final void onVerseClicked(View v)
    {
        // The tag 2:5 becomes openVerse(2, 5), group and child positions that openVerse maps back
        // to ids.
        StringTokenizer st = new StringTokenizer(v.getTag().toString(), ":");
        openVerse(new Integer(st.nextToken().toString()).intValue(), new Integer(st.nextToken().toString()).intValue());
    }

    private boolean onVerseTouched(View v, MotionEvent e) {

        // The handler sits on the row, so the ayah button is looked up inside it to swap its
        // background.
        final Button b = (Button)v.findViewById(R.id.SearchVerseAyah);

        if (e.getAction() == MotionEvent.ACTION_DOWN)
        {
            b.setBackgroundResource(R.drawable.sura_aya_search_marked);
        }
        else if (e.getAction() == MotionEvent.ACTION_UP
                 || e.getAction() == MotionEvent.ACTION_CANCEL)
        {
            b.setBackgroundResource(R.drawable.ayah);
        }

        // Returning false leaves the event unconsumed, so the row's click listener still runs
        // after this highlight.
        return false;
    }

    /**
     * Focus, as from a keypad, uses the same two backgrounds as touch, marked only while the row
     * has focus.
     */
    private void setVerseHighlighted(View v, boolean b)
    {
        final Button btn = (Button)v.findViewById(R.id.SearchVerseAyah);
        if (b)
        {
            btn.setBackgroundResource(R.drawable.sura_aya_search_marked);
        }
        else
        {
            btn.setBackgroundResource(R.drawable.ayah);
        }
    }

    /**
     * Both arguments are list positions; the extras carry the section id as surah and the verse's
     * own id, with playing false and forcefocus true.
     */
    private void openVerse(int surah, int verse) {

        Intent intent = null;
        // The boolean resource picks the target screen by layout: IndexActivity on tablets,
        // SurahViewActivity otherwise.
        if (activity.getResources().getBoolean(R.bool.isTabletLayout))
        {
            intent = new Intent(activity, IndexActivity.class);
        }
        else
        {
            intent = new Intent(activity, SurahViewActivity.class);
        }

        SearchResultsSection section = (SearchResultsSection)sections.get(surah);

        intent.putExtra("surah", section.id);
        intent.putExtra("verse", ((SurahVerse)section.results.get(verse)).id);
        intent.putExtra("playing", false);
        intent.putExtra("forcefocus", true);
        activity.startActivity(intent);
    }

    /**
     * Ids are section ids for groups and verse ids for children, as getGroupId and getChildId
     * return them.
     */
    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    static class GroupViewHolder
    {
        FrameLayout container;
        LinearLayout translationLayout;
        LinearLayout arabicLayout;
        TextView numberView;
        TextView nameView;
        ImageView arabicNameView;
    }

    static class ChildViewHolder
    {
        LinearLayout rowLayout;
        SearchVerseCanvas arabicCanvas;
        TextView translationView;
        View bottomBorder;
        Button ayahButton;
    }
}
