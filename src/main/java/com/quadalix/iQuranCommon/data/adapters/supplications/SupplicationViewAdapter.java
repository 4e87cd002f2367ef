/*
 * Groups supplications by surah for an expandable list: each group is a surah, and its children
 * are the supplication verses within it. loadSupplications fetches the supplications for a group
 * tag from QuranController and buckets them by surah number in versesBySurah. It looks up each
 * supplication's translation in advance, storing it in translations, and builds surahNumbers as
 * the sorted keys. Every group and child lookup goes from position through surahNumbers to
 * versesBySurah, so these two must be rebuilt together. Rows reuse the holders that
 * SupplicationListSurahHolder and SupplicationListVerseHolder store in view tags.
 */
package com.quadalix.iQuranCommon.data.adapters.supplications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.quadalix.iQuranCommon.ArabicEngine.ArabicFont;
import com.quadalix.iQuranCommon.Helpers.ChapterHelper;
import com.quadalix.iQuranCommon.Helpers.SurahVerseHelper;
import com.quadalix.iQuranCommon.R;
import com.quadalix.iQuranCommon.Views.ISupplicationRowListener;
import com.quadalix.iQuranCommon.data.QuranController;
import com.quadalix.iQuranCommon.data.model.Supplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplicationViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Sorted surah numbers; a group position is an index into this list.
	 */
	private List surahNumbers = new ArrayList();
	/**
	 * Maps a surah number to the list of its supplications, in the order QuranController returned
	 * them.
	 */
	private Map versesBySurah = new HashMap();
	private List verseList = new ArrayList();
	/**
	 * Translation text for each supplication, filled at load time so getChildView does no lookup
	 * while the list scrolls.
	 */
	private Map translations = new HashMap();
	ArabicFont font;
	
	private final Context context;

	private ISupplicationRowListener listener;

	private int translation;

	public SupplicationViewAdapter(Context context, ArabicFont font, ISupplicationRowListener listener, int groupTag)
	{
		this.context = context;
		this.font = font;
		this.listener = listener;
		
		loadSupplications(groupTag);
	}

	/**
	 * Clears all four collections before refilling them, so calling this again with another tag
	 * replaces the contents; an exception during loading is caught, leaving whatever had been
	 * filled up to that point.
	 */
	public void loadSupplications(int groupTag)
	{
		if (this.context != null)
		{
			try {
				translation = this.context.getSharedPreferences(ChapterHelper.getPreferencesName(), 0).getInt("currTranslation", 3); //$NON-NLS-1$
				verseList.clear();
				translations.clear();
				surahNumbers.clear();
				versesBySurah.clear();
				
				Collection<Supplication> supplications = (Collection<Supplication>) QuranController.getInstance(this.context).getSupplications(groupTag);
				
				for (Supplication supplication : supplications) {
					// Creates a bucket the first time a surah number appears; later supplications
					// from that surah are appended in arrival order.
					if (!versesBySurah.containsKey(supplication.getSurah()))
						versesBySurah.put(supplication.getSurah(), new ArrayList());
					((List)versesBySurah.get(supplication.getSurah())).add(supplication); 
					
					translations.put(supplication, SurahVerseHelper.getVerseTranslation(supplication.getSurah(), supplication.getVerse(), translation, this.context));
				}
				
				for (Object surahNum : versesBySurah.keySet())
				{
					surahNumbers.add(surahNum);
				}
				// Sorting gives groups in ascending surah order, since HashMap key order is not
				// defined.
				Collections.sort(surahNumbers);				
			} catch (Exception e) {
			}
		}
	}

	public Object getChild(int groupPosition, int childPosition) {
		return getSupplication(groupPosition, childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		
		Supplication item = getSupplication(groupPosition, childPosition);
		if (item != null)
		{
			long surahId = (long)item.getSurah();
			long verseId = (long)item.getVerse(); 
			
			// Packs surah and verse into one id; for example, surah 3 verse 8 gives 308.
			return (surahId * 100) + verseId;
		}
		else
			return 0;
	}

	public int getChildrenCount(int groupPosition) {
		int result = 0;
		if (surahNumbers == null)
		{
			result = 0;
		}
		else
		{
			Object surahNumber = surahNumbers.get(groupPosition);
			if (versesBySurah != null && versesBySurah.containsKey(surahNumber))
				result = ((List)versesBySurah.get(surahNumber)).size();
			else
				result = 0;
		}
		return result;
	}

	public Object getGroup(int groupPosition) {
		return getSurahName(groupPosition);
	}

	public int getGroupCount() {
		return (surahNumbers != null ? surahNumbers.size() : 0);
	}

	public long getGroupId(int groupPosition) {
		// The surah number doubles as the group id, so the id follows the surah rather than its
		// position.
		return (Integer)surahNumbers.get(groupPosition);
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		SupplicationListSurahHolder item = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.view_supplications_list_surah, null);			
			item = new SupplicationListSurahHolder(convertView);
		}
		// The holder is read back from the tag for both new and recycled views, because its
		// constructor stored it there.
		item = (SupplicationListSurahHolder)convertView.getTag();
		item.bind((Integer)surahNumbers.get(groupPosition), null, isExpanded);
		return convertView;
	}

	public Supplication getSupplication(int groupPosition, int childPosition) {
		
		int surahNumber = (Integer)surahNumbers.get(groupPosition);
		if (versesBySurah.containsKey(surahNumber))
			return (Supplication)((List)versesBySurah.get(surahNumber)).get(childPosition);
		else
			return null;
	}
	
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		SupplicationListVerseHolder item;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.view_supplications_list_verse, null);
			// showSurah is false because the group header already shows the surah.
			item = new SupplicationListVerseHolder(convertView, font, false, listener);
		}
		List verses = ((List)versesBySurah.get(surahNumbers.get(groupPosition)));
		Supplication supplication = (Supplication)verses.get(childPosition);
		
		item = (SupplicationListVerseHolder)convertView.getTag();
		
		// A null filtered keeps the ayah button visible; the last child is flagged so its bottom
		// border is hidden, and in a group of 3 that is childPosition 2.
		item.bind((Supplication)supplication,null, (String)translations.get(supplication), verses.size() == 1 || childPosition == verses.size() - 1);

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Maps a group position back to its surah number, indexing the same sorted list as the group
	 * views.
	 */
	public Integer getSurahNumber(int groupPosition)
	{
		return (Integer)surahNumbers.get(groupPosition);
	}
	
	public String getSurahName(int groupPosition)
	{
		return ChapterHelper.getChapterName((Integer)surahNumbers.get(groupPosition));
	}
	
	public void setGroupExpanded(int groupPosition, boolean expanded)
	{
	}
	
	private boolean isSurahHidden(int groupPosition)
	{
		return false;
	}

}
