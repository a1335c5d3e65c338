package com.daldato.outerads.ad.notification;

/**
 * One stored notification ad: its id, the title and text it shows and the url of its icon.
 */
public class NotificationData {
    /**
     * Immutable: every field is final and set once. Nulls are stored as given.
     */
    private final int id;
    private final String title;
    private final String desc;
    private final String iconUrl;

    /**
     * The url parameter becomes iconUrl.
     */
    public NotificationData(int id, String title, String desc, String url) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.iconUrl = url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
