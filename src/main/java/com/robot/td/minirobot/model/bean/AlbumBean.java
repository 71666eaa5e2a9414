/*
 * Plain data holder for an album entry, either a named item with a type or a named item with a
 * label, plus a selection flag the caller toggles.
 */
package com.robot.td.minirobot.model.bean;

public class AlbumBean {

    String name;
    int type;
    String thumbnail;
    String label;
    boolean selected;

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public AlbumBean(String name, int type) {
        this.name = name;
        this.type = type;

        // For type 1 the thumbnail path is derived from the name, so "clip.avi" gives "clip.jpg";
        // every ".avi" in the name is replaced, and any other type leaves the thumbnail null.
        if(type == 1) {
            this.thumbnail = name.replace(".avi", ".jpg");
        }
    }

    public AlbumBean(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
