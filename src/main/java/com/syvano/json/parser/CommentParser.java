/*
 * Parses comments through one shared instance: parseComments maps an array slot by slot through
 * parseComment, which copies the fields, parses the author with a UserParser and recursively turns
 * a nested "reply" object into the parent comment.
 */
package com.syvano.json.parser;

import com.syvano.Comment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentParser {

    private CommentParser() {
    }

    private final static CommentParser instance = new CommentParser();

    public static CommentParser getInstance() {
        return instance;
    }

    UserParser userParser = new UserParser();

    /**
     * A null array gives an immutable empty list; otherwise each slot yields one Comment, blank
     * for a non-object slot.
     */
    public static List<Comment> parseComments(JSONArray jsonArray) {
        List<Comment> models;
        if (jsonArray != null) {
            models = new ArrayList<>(jsonArray.length());
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = jsonArray.optJSONObject(index);
                Comment model = instance.parseComment(jsonObject);
                models.add(model);
            }
        } else {
            models = Collections.emptyList();
        }
        return models;
    }

    public Comment parseComment(JSONObject json) {
        Comment comment = new Comment();
        if (json != null) {
            comment.key = json.optString("id");
            comment.text = json.optString("content");
            comment.timestamp = json.optLong("created_at", 0);
            comment.user = userParser.parseUser(json.optJSONObject("user"));
            // Only a non-empty "reply" object is followed; an absent reply, a non-object or {}
            // leaves parent unset, and recursion goes as deep as the replies nest.
            if (json.has("reply")) {
                JSONObject replyJSON = json.optJSONObject("reply");
                if (replyJSON != null && replyJSON.length() > 0) {
                    comment.parent = parseComment(replyJSON);
                }
            }
        }
        return comment;
    }
}
