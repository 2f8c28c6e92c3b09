/*
 * A plain holder used in two ways. The no-argument constructor plus setters builds a category. The
 * two-argument constructor builds a language entry. The fields of the other kind stay null.
 */
package com.example.android.dynamicwebview.Model;

/**
 * A menu category (name, icon, link, id, description) or a language (title, code).
 */
public class MenuListModel {
    private String name, icon, link, id, description;
    /**
     * These have getters but no setters, so only the two-argument constructor sets them.
     */
    private String lang_title, lang_code;

    public MenuListModel() {
    }

    /**
     * On this path the category fields all stay null, and the language values cannot change after
     * construction.
     */
    public MenuListModel(String lang_title, String lang_code) {
        this.lang_title = lang_title;
        this.lang_code = lang_code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLang_title() {
        return lang_title;
    }

    public String getLang_code() {
        return lang_code;
    }
}
