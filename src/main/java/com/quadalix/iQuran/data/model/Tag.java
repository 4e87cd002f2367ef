/*
 * Persisted tag record for the IQ_TAGS table, holding a unique generated id, a unique name and a
 * color split into red, green and blue fields. Bookmark refers to tags through the id and copies
 * the lowercased name.
 */
package com.quadalix.iQuran.data.model;

import app.db.annotation.Column;
import app.db.annotation.Index;
import app.db.annotation.PrimaryKey;
import app.db.annotation.Table;

import java.io.Serializable;
import java.util.UUID;

@Table(table = "IQ_TAGS")
public class Tag implements Serializable {
    private static final transient long serialVersionUID = 1L;

    @PrimaryKey
    @Column(name = "_ID")
    private long pk;

    @Index(name = "IDX_TAG_ID")
    @Column(name = "TAG_ID", isNullable = false, isUnique = true)
    private String id = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();

    @Column(name = "TAG_COLOR_R")
    private int redColor;

    @Column(name = "TAG_COLOR_G")
    private int greenColor;

    @Column(name = "TAG_COLOR_B")
    private int blueColor;

    @Index(name = "IDX_TAG_NAME")
    @Column(name = "TAG_NAME", isUnique = true, isNullable = false)
    private String name;

    /**
     * Tags with the same name are equal whatever their pk. Otherwise pk decides. name must not be
     * null. hashCode is the same for all tags, since equal tags may differ in pk or in name.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (Tag.class != obj.getClass()) {
            return false;
        }
        final Tag other = (Tag) obj;
        if (name.equals(other.name)) {
            return true;
        }
        return pk == other.pk;
    }

    public int getBlueColor() {
        return blueColor;
    }

    public int getGreenColor() {
        return greenColor;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getPk() {
        return pk;
    }

    public int getRedColor() {
        return redColor;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public void setBlueColor(int blueColor) {
        this.blueColor = blueColor;
    }

    public void setGreenColor(int greenColor) {
        this.greenColor = greenColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public void setRedColor(int redColor) {
        this.redColor = redColor;
    }
}
