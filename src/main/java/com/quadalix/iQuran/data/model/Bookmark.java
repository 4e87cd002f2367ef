/*
 * Persisted bookmark on one surah and verse, with an optional note and a set of tags kept as two
 * strings. tags keeps tag ids joined by commas, and tagNames keeps the matching lowercased names
 * joined by spaces. Both setTags overloads and untag rewrite the two strings together, so they
 * stay in the same order. Reading tags back as objects goes through BookmarkStore.instance, so
 * getTags and untag depend on that store knowing the ids.
 */
package com.quadalix.iQuran.data.model;

import android.content.Context;
import android.text.TextUtils;

import app.db.annotation.Column;
import app.db.annotation.Index;
import app.db.annotation.PrimaryKey;
import app.db.annotation.Table;

import com.quadalix.iQuran.bookmarks.BookmarkStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

@Table(table = "IQ_BOOKMARKS")
public class Bookmark implements Serializable {
    private static final transient long serialVersionUID = 1L;

    @PrimaryKey
    @Column(name = "_ID")
    private long pk;

    @Index(name = "IDX_BOOKMARK_ID")
    @Column(name = "BOOKMARK_ID")
    private String id = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();

    @Index(name = "IDX_BK_SURAH")
    @Column(name = "BK_SURAH")
    private int surah;

    @Index(name = "IDX_BK_VERSE")
    @Column(name = "BK_VERSE")
    private int verse;

    @Index(name = "IDX_BK_HASNOTE")
    @Column(name = "BK_HASNOTE")
    private boolean hasNote = false;

    @Column(loadLazily = true, name = "BK_NOTE")
    private String note;

    @Index(name = "IDX_BK_TAGS")
    @Column(name = "BK_TAGS")
    private String tags;

    @Index(name = "IDX_BK_TAG_NAMES")
    @Column(name = "BK_TAG_NAMES")
    private String tagNames;

    public boolean doesHaveNote() {
        return hasNote;
    }

    public boolean doesHaveTags() {
        // A null or empty tags string gives false.
        return !TextUtils.isEmpty(tags) && tags.length() > 0;
    }

    /**
     * Two bookmarks on the same surah and verse are equal whatever their pk. Otherwise equality
     * falls back to pk. hashCode is the same for all bookmarks, since equal bookmarks may differ
     * in pk or in surah and verse.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (Bookmark.class != obj.getClass()) {
            return false;
        }
        final Bookmark other = (Bookmark) obj;
        if (this.surah == other.surah && this.verse == other.verse) {
            return true;
        }

        return this.pk == other.pk;
    }

    /**
     * @return the id
     */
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
     * @return the pk
     */
    public long getPk() {
        return pk;
    }

    /**
     * @return the surah
     */
    public int getSurah() {
        return surah;
    }

    /**
     * A null tags string gives an empty list. Ids the
     * BookmarkStore no longer knows are dropped silently.
     */
    public List<Tag> getTags(Context applicationContext) {
        StringTokenizer tokenizer = new StringTokenizer(tags == null ? "" : tags, ",");
        List<Tag> tempTags = new ArrayList<>();
        while (tokenizer.hasMoreTokens()) {
            String tagId = tokenizer.nextToken();
            Tag tag = BookmarkStore.instance.getTagById(tagId);
            if (tag != null)
                tempTags.add(tag);
        }
        return tempTags;
    }

    public List<String> getTagsIdentifiers() {
        // Unlike getTags, this needs tags to be non-null, because StringTokenizer reads its
        // length. Empty tokens are skipped, so "a,,b" gives [a, b].
        StringTokenizer tokenizer = new StringTokenizer(tags, ",");
        List<String> tempTags = new ArrayList<>();
        while (tokenizer.hasMoreTokens()) {
            String tagId = tokenizer.nextToken();
            tempTags.add(tagId);
        }
        return tempTags;


    }

    public int getVerse() {
        return verse;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isTaggedWith(Tag tag) {
        // Looks for the tag's id anywhere in the comma string by substring search rather than by
        // splitting it; null or empty tags gives false.
        return !TextUtils.isEmpty(tags) && tags.contains(tag.getId());
    }

    /**
     * @param hasNote the hasNote to set
     */
    public void setHasNote(boolean hasNote) {
        this.hasNote = hasNote;
    }

    /**
     * @param note the note to set
     */
    public void setNote(String note) {
        // A null or whitespace-only note clears hasNote, but the note is still stored as given: "
        // " sets hasNote to false and note to "  ".
        if ((note == null) || TextUtils.isEmpty(note.trim())) {
            setHasNote(false);
        } else {
            setHasNote(true);
        }
        this.note = note;
    }

    /**
     * @param surah the surah to set
     */
    public void setSurah(int surah) {
        this.surah = surah;
    }

    public void setTags(Collection<Tag> tagsList) {
        // Null clears both strings to empty; otherwise the collection's iteration order becomes
        // the stored order.
        if (tagsList != null) {
            Tag[] tagsArray = tagsList.toArray(new Tag[tagsList.size()]);
            setTags(tagsArray);
        } else {
            tags = "";
            tagNames = "";
        }
    }

    /**
     * @param verse the verse to set
     */
    public void setVerse(int verse) {
        this.verse = verse;
    }

    /**
     * Rebuilds both strings from getTags, leaving out every tag whose id matches a given one,
     * ignoring case. With tags "a,b,c" and untag(b), tags becomes "a,c" and tagNames holds the two
     * remaining names. Because getTags skips ids unknown to BookmarkStore, those ids are dropped
     * too. A null array leaves everything unchanged.
     */
    public void untag(Context applicationContext, Tag... tag) {
        if (tag != null) {
            StringBuffer tagBuffer = new StringBuffer();
            StringBuffer nameBuffer = new StringBuffer();
            List<Tag> existingTags = getTags(applicationContext);
            if (existingTags != null) {
                boolean firstTag = true;
                for (Tag eTag : existingTags) {
                    Tag tagToAdd = eTag;
                    for (Tag removeTag : tag) {
                        if (eTag.getId().equalsIgnoreCase(removeTag.getId())) {
                            tagToAdd = null;
                            break;
                        }
                    }

                    if (tagToAdd != null) {
                        // The separator goes before every kept tag except the first, so removed
                        // tags leave no stray commas or spaces.
                        if (!firstTag) {
                            tagBuffer.append(",");
                            nameBuffer.append(" ");
                        }
                        tagBuffer.append(tagToAdd.getId());
                        nameBuffer.append(tagToAdd.getName().toLowerCase());
                        firstTag = false;
                    }
                }
                this.tags = tagBuffer.toString();
                this.tagNames = nameBuffer.toString();
            }
        }
    }

    /**
     * Replaces the current tags rather than adding to them. Tags with ids a1 and b2 named "Dua"
     * and "Hope" give tags "a1,b2" and tagNames "dua hope". A null array stores empty strings in
     * both.
     */
    public void setTags(Tag... tag) {
        StringBuffer tagBuffer = new StringBuffer();
        StringBuffer nameBuffer = new StringBuffer();
        if (tag != null) {
            boolean firstTag = true;
            for (Tag aTag : tag) {
                if (!firstTag) {
                    tagBuffer.append(",");
                    nameBuffer.append(" ");
                }
                tagBuffer.append(aTag.getId());
                nameBuffer.append(aTag.getName().toLowerCase());
                firstTag = false;
            }

        }
        this.tags = tagBuffer.toString();
        this.tagNames = nameBuffer.toString();

    }
}
