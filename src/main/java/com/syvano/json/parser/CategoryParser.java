/*
 * Parses feed categories from JSON: the static parseCategories reads the "categories" array, sends
 * each object through the singleton's parseCategory and stamps the array position, while
 * parseCategory copies the fields, takes the language from the user profile and hands the raw
 * "tags" array to FeedCategory.setTags.
 */
package com.syvano.json.parser;

import com.syvano.FeedCategory;
import com.syvano.storage.UserProfileManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryParser {

    private CategoryParser() {

    }

    private final static CategoryParser instance = new CategoryParser();

    public static CategoryParser getInstance() {
        return instance;
    }

    /**
     * A null object or a missing "categories" key gives an immutable empty list.
     */
    public static List<FeedCategory> parseCategories(JSONObject jsonObject) {
        List<FeedCategory> models;
        if (jsonObject == null) {
            models = Collections.emptyList();
        } else {
            JSONArray jsonArray = jsonObject.optJSONArray("categories");
            if (jsonArray != null) {
                models = new ArrayList<>(jsonArray.length());
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jObject = jsonArray.optJSONObject(index);
                    // parseCategory returns a new object even for a null slot, so model is never
                    // null here and each slot yields one entry.
                    FeedCategory model = instance.parseCategory(jObject);
                    model.index = index;
                    models.add(model);
                }
            } else {
                models = Collections.emptyList();
            }
        }
        return models;
    }

    /**
     * For a null jsonObject the category comes back blank, with no language or tags set.
     */
    public FeedCategory parseCategory(JSONObject jsonObject) {
        FeedCategory category = new FeedCategory();
        if (jsonObject != null) {
            category.id = jsonObject.optString("id");
            category.title = jsonObject.optString("title");
            category.icon = jsonObject.optString("icon");
            category.bgColor = jsonObject.optString("background_color");
            category.lang = UserProfileManager.getInstance().getLanguage();
            category.setTags(jsonObject.optJSONArray("tags"));
        }
        return category;
    }
}
