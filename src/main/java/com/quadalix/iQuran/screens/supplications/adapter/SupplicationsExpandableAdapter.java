/*
 * Groups the supplications of one category by surah for a two-level expandable list: each group is
 * a surah, and each child is one supplication from it. loadSupplications reads the current
 * translation id from preferences and fetches the category from BookmarkStore. It then buckets the
 * results by surah, looks up each translation text once, and sorts the surah numbers ascending.
 * The getters index surahIds by group position and versesBySurah by surah number. Header rows are
 * filled by SurahHeaderViewHolder and verse rows by VerseViewHolder, which also receives the font
 * helper and the selection listener.
 */
package com.quadalix.iQuran.screens.supplications.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.quadalix.iQuran.R;
import com.quadalix.iQuran.bookmarks.BookmarkStore;
import com.quadalix.iQuran.data.model.Supplication;
import com.quadalix.iQuran.icons.ArabicFontHelper;
import com.quadalix.iQuran.util.QuranUtils;
import com.quadalix.iQuran.util.VerseHelper;
import com.quadalix.iQuran.widgets.SupplicationSelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplicationsExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * This list contains the surahs to display in the expandable list.
     */
    private List<Integer> surahIds = new ArrayList<Integer>();

    /**
     * This map contains, for each surah in the list, the supplications to show from that surah
     */
    private Map<Integer, List<Supplication>> versesBySurah = new HashMap<Integer, List<Supplication>>();
	private List<Integer> surahIdsCache = new ArrayList<Integer>();
	ArabicFontHelper dataSource;

	/**
	 * Listener implementation to handle selection events
	 */
	private SupplicationSelectionListener listener;

	/**
	 * Context for preferences, inflating rows and loading translations
	 */
	private final Context context;
	/**
	 * Filled during loadSupplications so getChildView can bind a row without doing a translation
	 * lookup for each row.
	 */
	private Map<Supplication, String> translationTexts = new HashMap<Supplication, String>();
	/**
	 * Taken from the "currTranslation" preference, with 3 as the default, and passed to every
	 * translation lookup in one load.
	 */
	private int translationId;

	/**
	 * Constructor, assign context and the event listener implementation to manage touch events
	 * @param context Context used for preferences, layouts and translations
	 * @param listener Listener that handles selection of a verse
	 */
	public SupplicationsExpandableAdapter(Context context, ArabicFontHelper dataSource, SupplicationSelectionListener listener, int category) {
		this.context = context;
		this.dataSource = dataSource;
		this.listener = listener;
		// Data is loaded immediately, so the adapter has its groups before it is attached to a
		// list.
		loadSupplications(category);
	}

	/**
	 * Clears every collection and rebuilds it; with a null context nothing is cleared or loaded.
	 * Any exception stops the rebuild at the point where it happened and is discarded, so whatever
	 * was added before that stays in place.
	 */
	public void loadSupplications(int category) {
		// Setup the adapter's data arrays.
		
		if (context != null) {
			try {
				SharedPreferences settings = this.context.getSharedPreferences(QuranUtils.getPreferencesName(), 0);
	            translationId = settings.getInt("currTranslation", 3);
				
				
				surahIdsCache.clear();
				translationTexts.clear();
				
				surahIds.clear();
				versesBySurah.clear();
				
				List<Supplication> supplications = BookmarkStore.instance.getSupplications(category);
				
	            // Each supplication is appended to its surah's list in the order the store
	            // returned it, and that order becomes the child order.
	            for (Supplication supplication : supplications) {
	            	if (!versesBySurah.containsKey(supplication.getSurah())){
	            		versesBySurah.put(supplication.getSurah(), new ArrayList<Supplication>());
	            	}
	            	
	            	versesBySurah.get(supplication.getSurah()).add(supplication);
	            	String translationText = VerseHelper.getVerseTranslation(supplication.getSurah(), supplication.getVerse(), translationId, context);
	            	translationTexts.put(supplication, translationText);

	            }
	            
	           // HashMap keys come back in no defined order; sorting makes group positions ascend
	           // by surah number, for example surahs {7, 2} give group 0 = 2 and group 1 = 7.
	           for (Integer surah : versesBySurah.keySet()) {
	        	   surahIds.add(surah);
	           }
				
				Collections.sort(surahIds);				
			} catch (Exception e) {
				
			}
		}
	}

    @Override
    public long getChildId(int groupPosition, int childPosition) {
    	Supplication supplication = getChild(groupPosition, childPosition);
    	// Combines the surah and verse into one id; for example, surah 3 verse 8 gives 308. A
    	// missing child gets 0.
    	return supplication != null ? (supplication.getSurah() * 100) + supplication.getVerse() : 0;
    }

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		List<Supplication> verses = null;
		VerseViewHolder holder = null;

		// VerseViewHolder stores itself as the view's tag in its constructor, so a recycled view
		// can give its holder back through getTag.
		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.view_supplications_list_verse, null);
			holder = new VerseViewHolder(convertView, this.dataSource, false, this.listener);
		} else {
			holder = (VerseViewHolder) convertView.getTag();
		}

		verses = this.versesBySurah.get(surahIds.get(groupPosition));
		
		Supplication supplication = verses.get(childPosition);
		String translationText = translationTexts.get(supplication);

		// The last flag is true for the final child of the group, which hides that row's bottom
		// border; the highlight argument is null, which keeps the ayah button visible.
		holder.bind(supplication, null, translationText, verses.size() == 1 || (childPosition == verses.size() - 1));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int surah;
		int result = 0;

		// A surah with no list entry counts as zero children.
		if (this.surahIds != null) {
			surah = this.surahIds.get(groupPosition);

			if (this.versesBySurah != null && this.versesBySurah.containsKey(surah)) {
				result = this.versesBySurah.get(surah).size();
			}
		}
		return result;
	}

	@Override
	public int getGroupCount() {
		return this.surahIds != null ? this.surahIds.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The surah number is used as the group id, which stays the same for a surah across
		// reloads, in line with hasStableIds.
		return surahIds.get(groupPosition);
	}

	public void onVerseChanged(int surah, boolean active) {
	}
	

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		SurahHeaderViewHolder holder = null;

		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.view_supplications_list_surah, null);
			holder = new SurahHeaderViewHolder(convertView);
		} else {			
			holder = (SurahHeaderViewHolder) convertView.getTag();
		}

		// Passes the surah number itself, not the group position, into the holder's bind.
		holder.bind(surahIds.get(groupPosition), null, isExpanded);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// True because group ids are surah numbers and child ids are derived from surah and verse
		// instead of list positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public Supplication getChild(int groupPosition, int childPosition) {
		int surah = surahIds.get(groupPosition);

		if (this.versesBySurah.containsKey(surah)) {
			return this.versesBySurah.get(surah).get(childPosition);
		}

		return null;
	}

	@Override
	public String getGroup(int groupPosition) {
		// Returns the surah's display name rather than its child list.
		return QuranUtils.getSurahName(surahIds.get(groupPosition));
	}
}
