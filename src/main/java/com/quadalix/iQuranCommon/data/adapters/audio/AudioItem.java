/*
 * Holds one row of the audio manager list. It records whether the row is a reciter or a surah, the
 * number identifying it, and a selected flag that the row holder flips and the list adapter reads.
 */
package com.quadalix.iQuranCommon.data.adapters.audio;

public class AudioItem {

    private ItemType type = ItemType.Reciter;

    private int number;

    private boolean selected;

    public AudioItem(ItemType itemType, int i)
    {
        type = itemType;
        number = i;

    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
