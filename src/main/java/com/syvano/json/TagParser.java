/*
 * Builds Category objects from a JSON array of tag objects, stamping each with its array position
 * and the current profile language.
 */
package com.syvano.json;

import com.syvano.Category;
import com.syvano.storage.UserProfileManager;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagParser {

    public static Category parseTag(JSONObject jsonObject, int index) {
        if (jsonObject == null) {
            return null;
        }
        Category category = new Category();
        category.index = index;
        category.id = jsonObject.optString("id");
        category.title = jsonObject.optString("title");
        // The language comes from UserProfileManager at parse time, not from the JSON.
        category.lang = UserProfileManager.getInstance().getLanguage();
        return category;
    }

    public List<Category> parseTags(JSONArray jsonArray) {
        List<Category> categories = new LinkedList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int index = 0; index < jsonArray.length(); index++) {
                // A non-object slot makes parseTag return null and is skipped, but index still
                // counts it, so slots [obj, "x", obj] give categories with index 0 and 2.
                Category category = parseTag(jsonArray.optJSONObject(index), index);
                if (category != null) {
                    categories.add(category);
                }
            }

        }
        return categories;
    }

}
