/*
 * Plain data holder for one pack: its name, asset path, visible and bought flags, banner names and
 * its staches. The setters store the given lists by reference and the getters return those same
 * lists, so a change made through either is seen by both.
 */
package com.welreto.mustachebashpremium.logic;

import java.util.List;

/**
 * One pack of staches as the packs plist lists it; path is its folder in the assets.
 */
public class MustachePack {
    private String name;
    private String path;
    private boolean visible;
    private boolean bought;
    private List<String> banners;
    private List<Stache> staches;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    public List<String> getBanners() {
        return banners;
    }

    public void setBanners(List<String> banners) {
        this.banners = banners;
    }

    public List<Stache> getStaches() {
        return staches;
    }

    public void setStaches(List<Stache> staches) {
        this.staches = staches;
    }

    /**
     * Delegates to the list: an out-of-range index throws IndexOutOfBoundsException, and a pack
     * whose staches were never set throws NullPointerException.
     */
    public Stache getStacheByIndex(int index) {
        return staches.get(index);
    }
}
