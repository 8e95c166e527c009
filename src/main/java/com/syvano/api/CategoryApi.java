/*
 * Wraps the category endpoints: reading a category's tags, searching tags, adding a tag and
 * reading a category. Each method builds one URL under BASE_URL, issues one request and hands the
 * parsed result or status to the callback. Reads go out as GET, and adding a tag goes out as a
 * POST with a JSON body. Every listener skips its work when the callback is null.
 */
package com.syvano.api;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.syvano.ApiClient;
import com.syvano.Category;
import com.syvano.callback2.BooleanCallback;
import com.syvano.callback2.CategoryCallback;
import com.syvano.callback2.ResultCallback;
import com.syvano.config.ApiConfig;
import com.syvano.json.StatusParser;
import com.syvano.json.TagParser;
import com.syvano.json.parser.CategoryParser;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryApi extends ApiClient {

    public void fetchCategoryTags(String categoryId, final ResultCallback<List<Category>> callback) {
        // The response is a top-level JSON array, hence getJsonArray, and a new TagParser is made
        // for each response.
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL).append("v1/category/" + categoryId + "/status/tags/");
        getJsonArray(Method.GET, sb.toString(), new Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (callback != null) {
                    callback.onResult(null, new TagParser().parseTags(response));
                }
            }
        }, callback);
    }

    public void searchTags(String categoryId, String query, final CategoryCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        // Only the query is URL-encoded, in form style, so "red car" becomes "?tag=red+car";
        // categoryId goes into the path unencoded.
        sb.append("v1/category/").append(categoryId).append("/tags/?tag=")
                .append(URLEncoder.encode(query));

        getJson(Method.GET, sb.toString(), new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, CategoryParser.parseCategories(response));
                }
            }
        }, callback);
    }

    public void addTag(String categoryId, String type, String title,
                       final BooleanCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        // type is a path segment between the category id and "tag", so category "3" with type "x"
        // gives ".../v1/category/3/x/tag/"; the title travels in the JSON body.
        sb.append("v1/category/").append(categoryId).append("/").append(type)
                .append("/tag/");
        JSONObject jsonParameter = new JSONObject();
        putJsonValue(jsonParameter, "title", title);

        postJson(Method.POST, sb.toString(), jsonParameter, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, StatusParser.getInstance().parseStatus(response));
                }

            }
        }, callback);
    }

    public void fetchCategory(String chId, boolean changeLang, final CategoryCallback callback) {
        StringBuilder sb = new StringBuilder(ApiConfig.BASE_URL);
        // The flag becomes "1" or "0", so true sends change_lang=1, and the response is parsed by
        // the same CategoryParser call that searchTags uses.
        sb.append("v1/category/").append(chId).append("/?change_lang=")
                .append(changeLang ? "1" : "0");
        getJson(Method.GET, sb.toString(), new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onResult(null, CategoryParser.parseCategories(response));
                }
            }
        }, callback);
    }

}
