/*
 * Immutable pair of a drawable resource id and a title, which MenuFragment reads to fill one menu
 * slot.
 */
package com.nornevo.vle;

class MenuItem {

    private int drawableResId;
    private String title;

    public int getDrawableResId() {
        return drawableResId;
    }

    public String getTitle() {
        return title;
    }

    public MenuItem(int drawableResId, String title) {
        this.drawableResId = drawableResId;
        this.title = title;
    }
}
