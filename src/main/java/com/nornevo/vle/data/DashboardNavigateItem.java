/*
 * Holds the data for one dashboard tile as plain fields behind getters and setters: a label, a
 * sub-label, an image id and the Intent the tile carries.
 */
package com.nornevo.vle.data;

import android.content.Intent;

/** A dashboard tile: its name, image and the screen it opens. */
public class DashboardNavigateItem {
    private String name;
    private String nameSubText;
    private int imageId;
    private Intent intent;
    /**
     * Starts as true, and no method here changes it, so isModulePermitted returns true for every
     * instance.
     */
    private boolean modulePermitted = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameSubText() {
        return nameSubText;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public boolean isModulePermitted() {
        return modulePermitted;
    }
}
