/*
 * Holds a category's display fields and an ordered list of tags, filled from a JSON array and
 * written back as JSON. The first tag decides the category tag.
 */
package com.syvano;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A post category with its tags ({"id","title"} objects).
 */
public class FeedCategory {

    public String id = "";
    public String title = "";
    public String icon = "";
    public String bgColor = "";
    public String lang = "";
    public int index;
    public JSONObject json;

    private final List<CateTag> tags = new ArrayList<>();

    public void setTags(JSONArray array) {
        // Clearing first makes each call replace the tags. A null array leaves the list empty, and
        // entries that are not objects are skipped.
        tags.clear();
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject tag = array.optJSONObject(i);
            if (tag != null) {
                // Missing keys become empty strings through optString.
                tags.add(new CateTag(tag.optString("id"), tag.optString("title")));
            }
        }
    }

    public List<CateTag> getTags() {
        // Returns the live list, so changes made by the caller change this category.
        return tags;
    }

    public String getTagsJson() {
        JSONArray array = new JSONArray();
        try {
            for (CateTag tag : tags) {
                array.put(new JSONObject().put("id", tag.tagId).put("title", tag.name));
            }
        } catch (JSONException e) {
            // On a JSON error, the tags written so far are still returned.
            e.printStackTrace();
        }
        return array.toString();
    }

    public void addTag(CateTag tag) {
        tags.add(tag);
    }

    /** the id of the first tag, which is the tag a feed is listed under */
    public String getCategoryTag() {
        return tags.isEmpty() ? "" : tags.get(0).tagId;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            // lang, index and json are not written out.
            object.put("id", id).put("title", title).put("icon", icon).put("background_color", bgColor)
                    .put("tags", new JSONArray(getTagsJson()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
