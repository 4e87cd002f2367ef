/*
 * Row model holding a reciter or surah number, its ItemType and a checked flag; only the flag
 * changes after construction, and the constructor overwrites the type default.
 */
package com.quadalix.iQuran.audio.ui.list;

public class AudioListItem {
    private int number;
    private ItemType type = ItemType.Reciter;
    private boolean checked;

    public AudioListItem(ItemType type, int number) {
        this.type = type;
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public ItemType getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
