/*
 * Lists the user's bookmarked verses and lets the user open or delete them. setupBookmarks
 * flattens the bookmark map from SurahVerseHelper into the parallel lists surahKeys and verseKeys,
 * with totalBookmarks as their length. The nested adapter reads those lists by row position, so
 * any bookmark change must rebuild them before the list is redrawn. Tapping a verse marker starts
 * the SHOWSURAH activity. In edit mode, a row's delete button removes that verse, saves the
 * surah's list and refreshes the rows. Each Surah is loaded on first display and cached for the
 * life of the activity.
 */
package com.quadalix.iQuran;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.iQuran.IO.Surah;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class BookmarksScreen extends Activity
{
	private static final int ID_DIALOG_NO_SD_CARD_CANNOTLOAD = 4;

	/**
	 * Caches loaded Surah objects by surah number, so rows of the same surah share one object.
	 */
	private HashMap<Integer, Surah> bookmarkedSurahs;
	/**
	 * verseKeys and surahKeys are parallel lists: the same index describes the same list row.
	 */
	private ArrayList<Integer> verseKeys;
	private ArrayList<Integer> surahKeys;

	HashMap<Integer, ArrayList<Integer>> mapAllBookmarks;
	ListView lstBookmarks;
	int totalBookmarks = 0;
	/**
	 * When true, getView shows each row's delete button.
	 */
	private boolean inEditMode = false;

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id)
		{
		// The OK handler is empty because an AlertDialog's positive button already dismisses the
		// dialog.
		case ID_DIALOG_NO_SD_CARD_CANNOTLOAD:

			builder = new AlertDialog.Builder(this);
			builder.setTitle(
							"SD Card Not Found. Surah cannot be loaded without the SD Card it was saved in. Please replace SD Card and try again.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int whichButton)
						{

						}
					});
			dialog = builder.create();
			return dialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (ChapterHelper.IsLowDensity)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Must come before setContentView, as in the about screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.bookmarksscreen);

		// Bookmarks are loaded before the adapter is attached, because getCount reads
		// totalBookmarks.
		this.setupBookmarks();

		Button btnEdit = (Button) findViewById(R.id.BookmarkEditButton);
		btnEdit.setOnClickListener(editButtonClicked);
		btnEdit.setText(getResources().getString(R.string.edit));

		// Setup Bookmarks list view
		lstBookmarks = (ListView) findViewById(R.id.BookmarksList);
		lstBookmarks.setAdapter(new BookmarksListAdapter(this));
		lstBookmarks.setDividerHeight(0);
		lstBookmarks.setItemsCanFocus(true);

	}

	final void setupBookmarks()
	{
		mapAllBookmarks = SurahVerseHelper.getAllBookmarks(true);
		surahKeys = new ArrayList<Integer>();
		verseKeys = new ArrayList<Integer>();
		bookmarkedSurahs = new HashMap<Integer, Surah>();

		Integer[] keySet;
		// Row order follows the key iteration order of the map returned by getAllBookmarks.
		keySet = mapAllBookmarks.keySet().toArray(new Integer[0]);

		totalBookmarks = 0;
		int totalKeys = keySet.length;
		ArrayList<Integer> bkMarks;
		for (int i = 0; i < totalKeys; i++)
		{
			bkMarks = mapAllBookmarks.get(keySet[i]);
			int arrSize = bkMarks.size();
			// A surah whose list holds exactly one entry adds no rows. For example, lists of sizes
			// 1, 3 and 0 give a totalBookmarks of 3.
			if (arrSize != 1)
			{
				totalBookmarks = totalBookmarks + arrSize;
				for (int j = 0; j < arrSize; j++)
				{
					surahKeys.add(new Integer(keySet[i].intValue()));
					verseKeys.add(new Integer(bkMarks.get(j).intValue()));

				}

			}
		}

	}

	// / <summary>
	// / Invoked on the OnRestart() callback
	// / </summary>
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	// / <summary>
	// / Invoked on the OnResume() callback
	// / </summary>
	@Override
	protected void onResume()
	{
		super.onResume();

	}

	// / <summary>
	// / Invoked on the OnPause() callback
	// / </summary>
	@Override
	protected void onPause()
	{
		super.onPause();

	}

	// / <summary>
	// / Invoked on the OnStop() callback
	// / </summary>
	@Override
	protected void onStop()
	{
		super.onStop();

	}

	// / <summary>
	// / Invoked on the OnDestroy() callback
	// / </summary>
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Clears and drops the bookmark collections when the activity is destroyed.
		mapAllBookmarks.clear();
		mapAllBookmarks = null;

		verseKeys.clear();
		surahKeys.clear();

		verseKeys = null;
		surahKeys = null;

		bookmarkedSurahs.clear();
		bookmarkedSurahs = null;

	}

	/**
	 * Adapts the flattened bookmark lists to list rows. A verse of -1 marks a surah header row,
	 * which shows the surah number and title image instead of a verse.
	 */
	static class BookmarksListAdapter extends BaseAdapter
	{
		static class ViewHolder
		{
			ImageView SurahNameOnHeader;
			ImageView SurahOverLay;
			TextView SurahNumberTitle;
			Button AyahMarker;
			Button JuzzMarker;
			Button HezbMarker;
			ImageView SajdahMarker;
			ArabicVerseCanvas ArabicVerse;
			Button DeleteButton;

		}

		/**
		 * Gives the verse marker white text while it has focus and black text otherwise.
		 */
		private View.OnFocusChangeListener verseFocusListener = new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					((Button) v).setTextColor(Color.WHITE);
				} else
				{
					((Button) v).setTextColor(Color.BLACK);
				}
			}
		};

		private View.OnClickListener verseClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The tag has the form surah:verse. For example, 2:255 opens surah 2 at verse 255.
				StringTokenizer stTokenizer = new StringTokenizer(view.getTag()
						.toString(), ":");
				int iSurah = new Integer(stTokenizer.nextToken().toString())
						.intValue();
				int iVerse = new Integer(stTokenizer.nextToken().toString())
						.intValue();
				if (iVerse != -1)
				{
					Intent intent = new Intent(view.getContext()
							.getResources().getString(R.string.namespace)
							+ ".SHOWSURAH");
					// The surah screen is started with no history, so it is not kept in the back
					// stack after the user leaves it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra("surah", iSurah);
					intent.putExtra("verse", iVerse);
					intent.putExtra("playing", false);
					view.getContext().startActivity(intent);
				}

			}
		};

		private View.OnClickListener deleteClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (view.getTag() != null)
				{
					StringTokenizer stTokenizer = new StringTokenizer(view
							.getTag().toString(), ":");
					int iSurah = new Integer(stTokenizer.nextToken().toString())
							.intValue();
					int iVerse = new Integer(stTokenizer.nextToken().toString())
							.intValue();

					if (iVerse != -1)
					{
						ArrayList<Integer> surahBookmarks = thisContext.mapAllBookmarks
								.get(new Integer(iSurah));

						// Passing an Integer object makes ArrayList remove the matching value. A
						// plain int would be treated as a position instead.
						surahBookmarks.remove(new Integer(iVerse));
						SurahVerseHelper.saveBookmarkList(iSurah,
								surahBookmarks);
						// The lists are rebuilt before the views are invalidated, because getView
						// reads them by position.
						thisContext.setupBookmarks();
						thisContext.lstBookmarks.invalidateViews();
						// When the last bookmark is deleted, performClick runs editButtonClicked.
						// Since totalBookmarks is 0, that handler forces edit mode off and
						// restores the edit icon.
						if (thisContext.totalBookmarks == 0)
						{
							Button btnEdit = (Button) thisContext
									.findViewById(R.id.BookmarkEditButton);
							btnEdit.performClick();
						}

					}
				}
			}
		};

		private LayoutInflater mInflater;
		BookmarksScreen thisContext;

		public BookmarksListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			// The adapter needs its context to be a BookmarksScreen; any other context fails this
			// cast.
			thisContext = (BookmarksScreen) context;
		}

		public int getCount()
		{
			return thisContext.totalBookmarks;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the view
			// supplied by ListView
			// is null.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.bookmark_row, null);

				// Creates a ViewHolder and store references to the children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.ArabicVerse = (ArabicVerseCanvas) convertView
						.findViewById(R.id.VerseArabic);
				holder.SurahOverLay = (ImageView) convertView
						.findViewById(R.id.AyahOverlaySurah);
				holder.SurahNameOnHeader = (ImageView) convertView
						.findViewById(R.id.AyahSurahName);
				holder.AyahMarker = (Button) convertView
						.findViewById(R.id.SurahVerseAyah);
				holder.JuzzMarker = (Button) convertView
						.findViewById(R.id.SurahVerseJuzz);
				holder.HezbMarker = (Button) convertView
						.findViewById(R.id.SurahVerseHezb);
				holder.SajdahMarker = (ImageView) convertView
						.findViewById(R.id.SurahVerseSajdah);
				holder.SurahNumberTitle = (TextView) convertView
						.findViewById(R.id.SurahNumberTitle);
				holder.DeleteButton = (Button) convertView
						.findViewById(R.id.DeleteBookmarkButton);
				// Listeners are attached only once, when a row is inflated. The surah:verse tags
				// they read are refreshed on every bind.
				holder.DeleteButton.setOnClickListener(deleteClickListener);
				holder.AyahMarker.setOnClickListener(verseClickListener);
				holder.AyahMarker.setOnFocusChangeListener(verseFocusListener);

				convertView.setTag(holder);
			} else
			{
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			int iSurah = thisContext.surahKeys.get(position);
			int iVerse = thisContext.verseKeys.get(position);
			String strSurahVerse = iSurah + ":" + iVerse;
			holder.AyahMarker.setTag(strSurahVerse);
			holder.DeleteButton.setTag(strSurahVerse);

			holder.DeleteButton.setText(parent.getResources().getString(R.string.delete));

			// Rows are recycled, so all markers are hidden first and shown again only when they
			// apply to the current verse.
			holder.JuzzMarker.setVisibility(View.INVISIBLE);
			holder.HezbMarker.setVisibility(View.INVISIBLE);
			holder.SajdahMarker.setVisibility(View.INVISIBLE);
			// if inEditMode
			if (thisContext.inEditMode)
				// if edit button clicked at the header
				holder.DeleteButton.setVisibility(View.VISIBLE);
			else
				holder.DeleteButton.setVisibility(View.INVISIBLE);

			if (iVerse != -1)
			{
				WindowManager wm = (WindowManager) convertView.getContext()
						.getSystemService(Context.WINDOW_SERVICE);
				// Each bookmarked surah is loaded once and kept for the rows that show its verses.
				Surah surah = thisContext.bookmarkedSurahs.get(iSurah);
				if (surah == null)
				{
					// A Surah is built, its font set and its data loaded only the first time any
					// row of that surah is shown.
					surah = new Surah(thisContext, iSurah, iVerse, 0, false);
					surah.InitFont(ChapterHelper.IsHighDensity ? 1 : 0);
					surah.Load();
					thisContext.bookmarkedSurahs.put(iSurah, surah);
				}
				holder.ArabicVerse.setSurahObj(surah);
				// Passing true makes the canvas use the fixed bookmark height of 90.
				holder.ArabicVerse.setVerse(iVerse, wm.getDefaultDisplay().getWidth(), true);

					holder.SurahNameOnHeader.setVisibility(View.INVISIBLE);
					holder.SurahOverLay.setVisibility(View.INVISIBLE);
					holder.SurahNumberTitle.setVisibility(View.INVISIBLE);

					holder.ArabicVerse.setVisibility(View.VISIBLE);
					holder.AyahMarker.setVisibility(View.VISIBLE);
				

				holder.AyahMarker.setText(iVerse + "");
				
				if (ChapterHelper.isSajda(iSurah, iVerse))
				{
					holder.SajdahMarker.setVisibility(View.VISIBLE);
				}

				// Juz is checked first, so a verse that starts both a Juz and a Hizb shows only
				// the Juz marker.
				if (ChapterHelper.isJuz(iSurah, iVerse))
				{
					holder.JuzzMarker.setVisibility(View.VISIBLE);
					holder.JuzzMarker.setText(ChapterHelper
							.juzFrom(iSurah, iVerse)
							+ "");
				} else if (ChapterHelper.isHizb(iSurah, iVerse))
				{
					int numm = ChapterHelper.hezbFrom(iSurah, iVerse);
					// The remainder of the Hizb number picks the marker image. For example, 6 % 4
					// = 2 selects hezb_1_4.
					int hezbnum = numm % 4;
					if (hezbnum == 0)
						holder.HezbMarker.setBackgroundResource(R.drawable.hezb_3_4);
					else if (hezbnum == 1)
						holder.HezbMarker.setBackgroundResource(R.drawable.hezbbig);
					else if (hezbnum == 2)
						holder.HezbMarker.setBackgroundResource(R.drawable.hezb_1_4);
					else if (hezbnum == 3)
						holder.HezbMarker.setBackgroundResource(R.drawable.hezb_1_2);

					holder.HezbMarker.setVisibility(View.VISIBLE);
					// Converts the Hizb number into the label shown on the marker. For 6, the
					// value becomes 5, and 5 / 4.0 truncates to 1, giving a label of 2. For 1, the
					// value becomes 0, which is clamped to a label of 1.
					numm--;
					if (numm <= 0)
						numm = 1;
					else
						numm = (int) ((numm) / 4.0) + 1;
					holder.HezbMarker.setText(numm + "");
				}
			} else
			{
				// On a header row the verse views and the delete button are hidden, even in edit
				// mode.
				holder.SurahNameOnHeader.setVisibility(View.VISIBLE);
				holder.SurahOverLay.setVisibility(View.VISIBLE);
				holder.SurahNumberTitle.setVisibility(View.VISIBLE);
				holder.ArabicVerse.setVisibility(View.INVISIBLE);
				holder.AyahMarker.setVisibility(View.INVISIBLE);
				holder.DeleteButton.setVisibility(View.INVISIBLE);
				holder.SurahNumberTitle.setText(iSurah + "");
				holder.SurahNameOnHeader.setBackgroundResource(
								ChapterHelper
										.getSurahTitleResourceFromChapter(iSurah));

			}

			return convertView;
		}

	}

	private View.OnClickListener editButtonClicked = new Button.OnClickListener()
	{
		public void onClick(View view)
		{
			// Edit mode toggles on each tap but is forced off when there are no bookmarks. The
			// button icon is then swapped, and the rows are redrawn so their delete buttons appear
			// or disappear.
			inEditMode = !inEditMode;
			if (totalBookmarks == 0)
				inEditMode = false;
			Button btnEdit = (Button) findViewById(R.id.BookmarkEditButton);
			if (inEditMode)
			{
				btnEdit.setBackgroundResource(R.drawable.bookmarkdoneicon);
			} else btnEdit.setBackgroundResource(R.drawable.bookmarkediticon);
			lstBookmarks.invalidateViews();
		}
	};
}
