/*
 * Serializable holder for a tab's type code, title and id, with plain getters and setters and no
 * checks, so title and id stay null and type 0 until set.
 */
package com.branobex.edmmusic.ncs.model;

import java.io.Serializable;

/**
 * One home tab: a fixed page (favorites, playlists) or a server playlist.
 */
public class TabItem implements Serializable {
    private int type;
    private String title;
    private String tabId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }
}
