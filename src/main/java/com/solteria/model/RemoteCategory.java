package com.solteria.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * A user-given list URL whose encrypted category data CategorySyncTask downloads; categoryId is the
 * local Category filled from it.
 */
public class RemoteCategory {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String url;

    @DatabaseField
    private int categoryId;

    RemoteCategory() {
    }

    public RemoteCategory(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
