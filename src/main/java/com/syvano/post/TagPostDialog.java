/*
 * A bottom-anchored dialog where the user picks one tag of a category, or uses
 * CategoryPickerDialog to pick another category or create a tag, and then posts. The chosen tag
 * gates posting: the post button does nothing while tagName is empty, and it takes the coloured
 * background once a tag is chosen. submitPost builds a Feed from the gallery item, description and
 * category, then hands it with the tag and category map to a PostPresenter created on first use.
 * The presenter reports back through showLoading, onPostSuccess and onPostFailed. setColor must be
 * called before show, because onCreate and initTags read it; the other setters must be called
 * before the post button is pressed.
 */
package com.syvano.post;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.video.app.analytics.AnalyticsRegistry;
import com.milavia.video.utils.ClickThrottle;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvano.Feed;
import com.syvano.FeedCategory;
import com.syvano.MediaContent;
import com.syvano.adapter.CateTagAdapter;
import com.syvano.helper.DialogUtils;
import com.syvano.domain.GalleryItem;
import com.video.yoha.R;
import com.syvano.tagpicker.CategoryPickerDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Map;
import java.util.Set;

public class TagPostDialog extends Dialog implements PostPresenter.PostView {

    View rootLayout;
    View postButtonView;
    /**
     * The colour taken from the chosen category cell; 0 means none was given.
     */
    private int color;
    TagFlowLayout tagLayout;
    CateTagAdapter tagAdapter;
    Button postButton;
    /**
     * Empty until a tag is selected, and the post click handler ignores taps while it is empty.
     */
    String tagName = "";
    String description = "";
    SwitchCompat shareableSwitch, commentSwitch;
    FeedCategory category;
    /**
     * The category the dialog opened with. It is kept so that a newly created tag is always listed
     * under it, even after the picker has switched category.
     */
    FeedCategory defaultCategory;
    TextView categoryText;
    ImageView categoryImage;
    GalleryItem galleryItem;
    Map<Integer, MediaContent> categoryMap;
    private ProgressDialog progressDialog;
    /**
     * Built in onCreate only when color is not zero; otherwise it stays null.
     */
    private GradientDrawable background;
    PostPresenter postPresenter;

    public TagPostDialog(Context context, FeedCategory category) {
        super(context);
        this.category = category;
        this.defaultCategory = category;
    }

    /**
     * Keeps tagName in step with the flow layout's selection, and switches the post button between
     * the coloured background and the default selector.
     */
    private void onTagSelected(Set<Integer> set) {
        Object[] positions = set.toArray();
        // The set holds at most one position because the flow layout allows one selection.
        if (positions != null && positions.length > 0) {
            int selectedPosition = (int) positions[0];
            // Choosing the create tag position clears tagName, so posting stays disabled.
            if (!tagAdapter.isCreateTagPosition(selectedPosition)) {
                postButton.setBackground(background);
                // choose_tag is logged only for a real tag, never for the create-tag position.
                tagName = tagAdapter.getTag(selectedPosition).name;
                Bundle params = new Bundle();
                params.putString("tag", tagName);
                AnalyticsRegistry.getApi().logEvent("choose_tag", params);
            }
            else {
                tagName = "";
                postButton.setBackgroundResource(R.drawable.post_btn_selector);
            }
        }
        else {
            // Deselecting the tag clears it, so the post button no longer submits it.
            tagName = "";
            postButton.setBackgroundResource(R.drawable.post_btn_selector);
        }
    }

    /**
     * galleryItem must already be set. The presenter is created and attached on the first submit
     * and reused for retries after a failure.
     */
    private void submitPost() {

        Feed newFeed = Feed.create();
        newFeed.type = galleryItem.getMediaType();
        newFeed.title = description;
        newFeed.category = category;

        if (postPresenter == null) {
            postPresenter = new PostPresenter();
            postPresenter.attachView(getContext(), this);
        }

        // category may differ from defaultCategory if the picker has replaced it.
        postPresenter.publish(newFeed, galleryItem, category, tagName, categoryMap);
    }

    /**
     * If the category has no tags, no adapter or listeners are set, and the category picker can
     * only be opened through the tag click listener set up here.
     */
    private void initTags() {
        tagLayout = findViewById(R.id.tag_flowlayout);
        postButton = findViewById(R.id.post_btn);
        if (category.getTags() != null) {
            // The adapter takes the colour given to setColor, so setColor must be called before
            // the dialog is shown.
            tagAdapter = new CateTagAdapter(category.getTags(), color);
            tagLayout.setAdapter(tagAdapter);
            tagLayout.setMaxSelectCount(1);
            tagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                @Override
                public void onSelected(Set<Integer> set) {
                    onTagSelected(set);
                }
            });
            tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // The create-tag position opens the picker instead of acting as a tag.
                    if (tagAdapter.isCreateTagPosition(position)) {
                        // this is "create tag" button
                        showCategoryPicker();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The picker opens on the current category. Each of its two callbacks either adds a newly
     * created tag or switches to a picked category, and both end by selecting the first tag of the
     * category they were given.
     */
    private void showCategoryPicker() {
        CategoryPickerDialog categoryPicker = new CategoryPickerDialog(getContext(), category);
        categoryPicker.setOnPickListener(new CategoryPickerDialog.OnPickListener() {
            @Override
            public void onTagSubmitted(FeedCategory newCategory) {
                // A new tag belongs to the default category's list, so the adapter must show that
                // list again before the tag is appended.
                if (!category.equals(defaultCategory)) {
                    // category has changed, restore the default one
                    applyCategory(defaultCategory);
                }
                // append new tag to tag list
                tagAdapter.addTag(newCategory.getTags().get(0));
                // The selection is deferred with post until after the current tag list update.
                tagLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // applyTag reads the first tag of newCategory, which is the tag that was
                        // just created.
                        applyTag(newCategory);
                        Bundle params = new Bundle();
                        params.putString("tag", newCategory.getTags().get(0).name);
                        AnalyticsRegistry.getApi().logEvent("submit_tag", params);
                    }
                });
            }

            @Override
            public void onCategoryPicked(FeedCategory newCategory) {
                // select one from category tags
                if (newCategory != null && newCategory.getTags().size() > 0) {
                    applyCategory(newCategory);
                    // The category field is passed here, and applyCategory has just set it to
                    // newCategory.
                    applyTag(category);
                }
            }

            private void applyCategory(FeedCategory newCategory) {
                category = newCategory;
                categoryText.setText(category.title);
                tagAdapter.setTags(category.getTags());
            }

            private void applyTag(FeedCategory newCategory) {
                tagName = newCategory.getTags().get(0).name;
                // Selects adapter position 0 and gives the button its coloured background, just as
                // onTagSelected does for a tapped tag.
                tagAdapter.setSelectedList(new int[] {0});
                postButton.setSelected(true);
                postButton.setBackground(background);
            }
        });
        categoryPicker.show();
    }

    public TagPostDialog setColor(int color) {
        this.color = color;
        return this;
    }

    public TagPostDialog setGalleryItem(GalleryItem galleryItem) {
        this.galleryItem = galleryItem;
        return this;
    }

    public TagPostDialog setDescription(String description) {
        this.description = description;
        return this;
    }

    public TagPostDialog setCategoryMap(Map<Integer, MediaContent> categoryMap) {
        this.categoryMap = categoryMap;
        return this;
    }

    /**
     * Closes this dialog after hiding the loading dialog. The EmptyMarker posted by PostPresenter
     * closes the category dialog too.
     */
    @Override
    public void onPostSuccess() {
        Toast.makeText(getContext(), R.string.posted, Toast.LENGTH_SHORT).show();
        hideLoading();
        dismiss();
    }

    /**
     * The dialog stays open with the same tag, so the user can post again.
     */
    @Override
    public void onPostFailed() {
        Toast.makeText(getContext(), R.string.on_posted_failed, Toast.LENGTH_SHORT).show();
        hideLoading();
    }

    @Override
    public void dismiss() {
        // A progress dialog that is still showing is also removed when this dialog closes.
        super.dismiss();
        DialogUtils.dismissDialog(progressDialog);
    }

    @Override
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tag_dialog_layout);
        rootLayout = findViewById(R.id.tag_root_layout);
        // A colour of 0 means none was passed, so the layout keeps its own background and no
        // rounded button background is created.
        if (color != 0) {
            rootLayout.setBackgroundColor(color);

            background = new  GradientDrawable();
            background.setColor(color);
            // GradientDrawable takes this radius in pixels.
            background.setCornerRadius(10);
        }

        shareableSwitch = findViewById(R.id.shareable_switch);
        commentSwitch = findViewById(R.id.comment_switch);
        categoryText = findViewById(R.id.tag_tv);
        categoryImage = findViewById(R.id.cate_imageview);
        if (category != null && !TextUtils.isEmpty(category.icon)) {
            ImageLoader.getInstance().displayImage(category.icon, categoryImage);
        }
        // Without a category, initTags never runs, so no tag can be chosen and the post button
        // stays inactive.
        if (category != null) {
            categoryText.setText(category.title);
            initTags();
        }

        postButtonView = findViewById(R.id.post_btn);
        postButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a tag is chosen, and ClickThrottle drops fast repeat taps
                // so that one burst of taps submits only once.
                if (!TextUtils.isEmpty(tagName)) {
                    if (!ClickThrottle.isFastClick()) {
                        AnalyticsRegistry.getApi().logEvent("submit_post");
                        submitPost();
                    }
                }
            }
        });
    }


    /**
     * Window settings are applied each time the dialog starts: it uses the DialogAnimations style,
     * sits at the bottom at full width, and has a transparent window background so that only its
     * own layout is drawn.
     */
    @Override
    public void onStart() {
        super.onStart();

        Window window = getWindow();
        window.setWindowAnimations(R.style.DialogAnimations);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
