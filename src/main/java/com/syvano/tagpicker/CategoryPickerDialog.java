/*
 * Dialog in which the user types a tag for one category. Each text change starts a search, and its
 * answer fills a flow layout of tags. The shown tags are kept in two parallel lists, so a tap maps
 * back to both the tag and its owning category; tapping hands a rebuilt category to the listener
 * and closes the dialog. The create button instead adds the typed text as a tag on the server and,
 * on success, reports a copy of the category with only that tag. The listener is optional and is
 * read only when a result arrives.
 */
package com.syvano.tagpicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.syvano.CateTag;
import com.syvano.FeedCategory;
import com.syvano.ValueItem;
import com.syvano.adapter.CateTagAdapter;
import com.syvano.api.CategoryApi;
import com.syvano.callback2.BooleanCallback;
import com.syvano.callback2.CategoryCallback;
import com.syvano.text.TextWatcherAdapter;
import com.video.yoha.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds tags of a category by the typed text (GET v1/category/{id}/tags/?tag=) to pick one, or
 * creates the typed text as a new tag of the category (POST v1/category/{id}/{type}/tag/).
 */
public class CategoryPickerDialog extends Dialog {

    public interface OnPickListener {
        /** The category with the newly created tag as its only tag. */
        void onTagSubmitted(FeedCategory newCategory);

        /** The category of a found tag, with that tag first. */
        void onCategoryPicked(FeedCategory newCategory);
    }

    private final FeedCategory category;
    private final CategoryApi categoryApi = new CategoryApi();
    private OnPickListener pickListener;
    private EditText tagEdit;
    private TagFlowLayout resultLayout;
    /** The found tags in display order, and the category each belongs to. */
    private final List<CateTag> foundTags = new ArrayList<CateTag>();
    /**
     * Same length and order as foundTags: index i holds the category that tag i came from, so a
     * tag found under two categories appears twice.
     */
    private final List<FeedCategory> foundOwners = new ArrayList<FeedCategory>();

    public CategoryPickerDialog(Context context, FeedCategory category) {
        super(context);
        this.category = category;
    }

    public void setOnPickListener(OnPickListener pickListener) {
        this.pickListener = pickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.category_picker_layout);
        tagEdit = findViewById(R.id.picker_tag_edit);
        resultLayout = findViewById(R.id.picker_flowlayout);
        tagEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke can start a request. Because of the trim,
                // adding leading or trailing spaces alone sends the same query again.
                search(s.toString().trim());
            }
        });
        resultLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                pick(position);
                // Returning true marks the click as handled.
                return true;
            }
        });
        findViewById(R.id.picker_create_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTag(tagEdit.getText().toString().trim());
            }
        });
    }

    private void search(final String query) {
        // An empty query clears the results at once and sends no request.
        if (TextUtils.isEmpty(query)) {
            showResults(null);
            return;
        }
        // category.id scopes the search, and the answer may hold tags of several categories.
        categoryApi.searchTags(category.id, query, new CategoryCallback() {
            @Override
            public void onResult(ValueItem valueItem, List<FeedCategory> categories) {
                // Answers to older queries are dropped once the text has changed.
                if (isShowing() && query.equals(tagEdit.getText().toString().trim())) {
                    showResults(categories);
                }
            }
        });
    }

    private void showResults(List<FeedCategory> categories) {
        // Both lists are cleared and refilled together to keep their indices aligned. For example,
        // categories A{t1,t2} and B{t3} give foundTags [t1,t2,t3] and foundOwners [A,A,B]. A null
        // list leaves the layout empty.
        foundTags.clear();
        foundOwners.clear();
        if (categories != null) {
            for (FeedCategory owner : categories) {
                for (CateTag tag : owner.getTags()) {
                    foundTags.add(tag);
                    foundOwners.add(owner);
                }
            }
        }
        // A new adapter replaces the shown tags each time.
        resultLayout.setAdapter(new CateTagAdapter(foundTags, 0, false));
    }

    /**
     * Example: tapping t2 of A{t1,t2,t3} yields a copy of A with tags [t2,t1,t3]. The comparison
     * is by reference, so only the tapped tag object is moved to the front.
     */
    private void pick(int position) {
        FeedCategory owner = foundOwners.get(position);
        CateTag picked = foundTags.get(position);
        FeedCategory result = copyOf(owner);
        result.addTag(picked);
        for (CateTag tag : owner.getTags()) {
            if (tag != picked) {
                result.addTag(tag);
            }
        }
        if (pickListener != null) {
            pickListener.onCategoryPicked(result);
        }
        // Closes after notifying, so the listener gets the result before the dialog goes away.
        dismiss();
    }

    private void createTag(final String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        categoryApi.addTag(category.id, "category", title, new BooleanCallback() {
            @Override
            public void onResult(ValueItem valueItem, Boolean result) {
                // A null result counts as failure just like false; it shows a toast and leaves the
                // dialog open, so the user can try again.
                if (result != null && result) {
                    FeedCategory newCategory = copyOf(category);
                    // The reply gives only success, so the new tag has an empty id; its title is
                    // the trimmed text.
                    newCategory.addTag(new CateTag("", title));
                    if (pickListener != null) {
                        pickListener.onTagSubmitted(newCategory);
                    }
                    dismiss();
                } else {
                    Toast.makeText(getContext(), R.string.on_posted_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The category's fields without its tags. */
    private static FeedCategory copyOf(FeedCategory source) {
        // Tags are left out so that callers can add them in the order they need. json is assigned
        // by reference, so the copy and the source hold the same object.
        FeedCategory copy = new FeedCategory();
        copy.id = source.id;
        copy.title = source.title;
        copy.icon = source.icon;
        copy.bgColor = source.bgColor;
        copy.lang = source.lang;
        copy.index = source.index;
        copy.json = source.json;
        return copy;
    }
}
