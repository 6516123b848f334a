/*
 * Pairs a mustache drawable with a locked flag. The no-argument constructor leaves the image null
 * and locked false, and both can be changed later through setters.
 */
package com.welreto.mustachebashpremium.logic;

import android.graphics.drawable.Drawable;

public class MustacheItem {
    private Drawable mustacheImage;
    private boolean locked;

    public MustacheItem() {
    }
    
    public MustacheItem(Drawable mustache, boolean isLocked) {
        this.mustacheImage = mustache;
        this.locked = isLocked;
    }
    
    public Drawable getMustacheImage() {
        return mustacheImage;
    }
    
    public void setMustacheImage(Drawable mustacheImage) {
        this.mustacheImage = mustacheImage;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
