/*
 * Stores a bookmark at a surah and verse with an optional note and tags, mapped to a table by the
 * sorm annotations. Tags live in two strings that the setters always rebuild together: tags holds
 * comma-separated tag ids and tagNames holds the lower-cased names joined by spaces. getTags and
 * untag resolve ids through QuranController, so they need a Context and drop ids it cannot find.
 * setNote keeps the indexed hasNote flag in step with the note.
 */
package com.quadalix.iQuranCommon.data.model;

import android.content.Context;
import android.text.TextUtils;

import com.quadalix.iQuranCommon.data.QuranController;

import eu.branebex.labs.android.sorm.annotations.Column;
import eu.branebex.labs.android.sorm.annotations.Entity;
import eu.branebex.labs.android.sorm.annotations.Id;
import eu.branebex.labs.android.sorm.annotations.Index;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

@Entity(table = "IQ_BOOKMARKS")
public class Bookmark implements Serializable {

	private static final transient long serialVersionUID = 1L;

	@Id
	@Column(name = "_ID")
	private long pk;

	@Column(name = "BOOKMARK_ID")
	@Index(name = "IDX_BOOKMARK_ID")
	private String id = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();

	@Column(name = "BK_SURAH")
	@Index(name = "IDX_BK_SURAH")
	private int surah;

	@Column(name = "BK_VERSE")
	@Index(name = "IDX_BK_VERSE")
	private int verse;

	@Column(name = "BK_NOTE", lazy = true)
	private String note;

	@Column(name = "BK_HASNOTE")
	@Index(name = "IDX_BK_HASNOTE")
	private boolean hasNote = false;

	@Column(name = "BK_TAGS")
	@Index(name = "IDX_BK_TAGS")
	private String tags;

	@Column(name = "BK_TAG_NAMES")
	@Index(name = "IDX_BK_TAG_NAMES")
	private String tagNames;

	public String getId() {
		return id;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @param note
	 *            the note to set
	 */
	public void setNote(String note) {
		// Whitespace-only text counts as no note: "  " trims to empty and clears hasNote, though
		// the text itself is still stored.
		if (note != null && !TextUtils.isEmpty(note.trim())) {
			setHasNote(true);
		} else {
			setHasNote(false);
		}
		this.note = note;
	}

	/**
	 * @return the surah
	 */
	public int getSurah() {
		return surah;
	}

	/**
	 * @param surah
	 *            the surah to set
	 */
	public void setSurah(int surah) {
		this.surah = surah;
	}

	/**
	 * @return the verse
	 */
	public int getVerse() {
		return verse;
	}

	/**
	 * @param verse
	 *            the verse to set
	 */
	public void setVerse(int verse) {
		this.verse = verse;
	}

	public long getPk() {
		return pk;
	}

	/**
	 * Returns the stored id tokens without looking them up, so ids the controller cannot resolve
	 * stay in the list; StringTokenizer skips empty tokens such as the gap in "a1,,b2".
	 */
	public List getTagsIdentifiers() {

		StringTokenizer st = new StringTokenizer(tags, ",");

		List result = new ArrayList();

		while (st.hasMoreTokens()) {
			String idx = st.nextToken();
			result.add(idx);
		}

		return result;
	}

	public List getTags(Context context) {

		// A null string reads as empty and gives an empty list; ids the controller cannot resolve
		// are left out.
		StringTokenizer st = new StringTokenizer(tags == null ? "" : tags, ",");

		List result = new ArrayList();

		while (st.hasMoreTokens()) {
			String idx = st.nextToken();
			Tag tg = QuranController.getInstance(context).findTagById(idx);

			if (tg != null) {
				result.add(tg);
			}
		}

		return result;
	}

	public void setTags(Collection ts) {
		if (ts != null) {
			// A null collection clears both strings to empty rather than null.
			setTags((Tag[]) ts.toArray(new Tag[ts.size()]));
		} else {
			this.tags = "";
			this.tagNames = "";
		}
	}

	public void setTags(Tag... ts) {
		StringBuffer sbTags = new StringBuffer();
		StringBuffer sbNames = new StringBuffer();
		boolean isFirst = true;

		// Example: ids "a1" and "b2" named "Prayer" and "Fasting" give tags "a1,b2" and tagNames
		// "prayer fasting".
		if (ts != null) {
			for (Tag tag : ts) {
				if (!isFirst) {
					sbTags.append(",");
					sbNames.append(" ");
				}
				sbTags.append(tag.getId());
				sbNames.append(tag.getName().toLowerCase());
				isFirst = false;
			}
		}

		this.tags = sbTags.toString();
		this.tagNames = sbNames.toString();
	}

	/**
	 * Rebuilds both strings from getTags, leaving out any tag whose id matches a given one,
	 * ignoring case. Ids that cannot be resolved are dropped as well, and a null argument changes
	 * nothing.
	 */
	public void untag(Context c, Tag... ts) {
		if (ts != null) {
			List currentTags = getTags(c);
			StringBuffer sbTags = new StringBuffer();
			StringBuffer sbNames = new StringBuffer();
			boolean isFirst = true;

			if (currentTags != null) {
				for (Tag tag : (List<Tag>) currentTags) {
					boolean doAdd = true;
					for (Tag tg : ts) {
						if (tag.getId().equalsIgnoreCase(tg.getId())) {
							doAdd = false;
							break;
						}
					}

					if (doAdd) {
						if (!isFirst) {
							sbTags.append(",");
							sbNames.append(" ");
						}
						sbTags.append(tag.getId());
						sbNames.append(tag.getName().toLowerCase());
						isFirst = false;
					}
				}

				this.tags = sbTags.toString();
				this.tagNames = sbNames.toString();
			}
		}
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final Bookmark that = (Bookmark) o;

		// Equal when surah and verse match, or otherwise when pk matches: pk 5 at 2:255 equals pk
		// 5 at 3:1, and it also equals pk 9 at 2:255.
		if (surah != that.surah || verse != that.verse) {
			if (pk != that.pk) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Equal bookmarks may differ in pk or in surah and verse, so all bookmarks share one hash.
		return 0;
	}

	public boolean isTaggedWith(Tag t) {
		return !TextUtils.isEmpty(tags) && tags.contains(t.getId());
	}

	public boolean doesHaveNote() {
		return hasNote;
	}

	public boolean doesHaveTags() {
		return !TextUtils.isEmpty(tags) && tags.length() > 0;
	}

	public void setHasNote(boolean hasNote) {
		this.hasNote = hasNote;
	}

}
