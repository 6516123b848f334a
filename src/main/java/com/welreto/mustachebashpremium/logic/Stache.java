/*
 * Plain data holder for one mustache: a display title, two base names, a per-mustache bought flag
 * and two drawables.
 */
package com.welreto.mustachebashpremium.logic;

import android.graphics.drawable.Drawable;

public class Stache {
    private String title;
    private String baseName;
    private String baseNameIpad;
    /**
     * Both drawables start null and are set by other code; App.setMustachePacks nulls them when
     * the packs are replaced, and the list adapter uses one of them as the thumbnail background.
     */
    private Drawable stacheDrawable = null;
    private Drawable lockDrawable = null;
    private boolean bought;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBaseName() {
        return this.baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }
    
    public String getBaseNameIpad() {
        return this.baseNameIpad;
    }

    public void setBaseNameIpad(String baseNameIpad) {
        this.baseNameIpad = baseNameIpad;
    }

    public Drawable getStacheDrawable() {
        return stacheDrawable;
    }

    public void setStacheDrawable(Drawable stacheDrawable) {
        this.stacheDrawable = stacheDrawable;
    }

    public Drawable getLockDrawable() {
        return lockDrawable;
    }

    public void setLockDrawable(Drawable lockDrawable) {
        this.lockDrawable = lockDrawable;
    }

    /**
     * The list adapter decides between lock and mustache from the pack's bought state, not from
     * this flag.
     */
    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }
}
