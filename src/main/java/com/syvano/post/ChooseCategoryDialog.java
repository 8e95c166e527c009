/*
 * A full-screen dialog where the user picks a feed category for a gallery image or video and may
 * add a description, before choosing a tag in TagPostDialog. onCreate shows a preview, writes the
 * bitmap to a new file when autoGenerate is set, and fills a three-column grid from
 * FeedCategoryManager. If the manager holds no categories, it creates a CategoryPresenter and
 * shows a tip that reloads categories when tapped. Tapping a category opens TagPostDialog with the
 * description, gallery item and category map. The dialog registers on EventBus in onCreate,
 * unregisters in dismiss, and closes itself when an EmptyMarker event arrives.
 */
package com.syvano.post;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.video.app.analytics.AnalyticsRegistry;
import com.milavia.video.utils.ListUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvano.FeedCategory;
import com.syvano.FeedCategoryManager;
import com.syvano.MediaContent;
import com.syvano.task.PhotoSaveTask;
import com.syvano.adapter.CategoryAdapter;
import com.syvano.helper.DialogUtils;
import com.syvano.helper.FileHelper;
import com.syvano.category.CategoryPresenter;
import com.syvano.domain.GalleryItem;
import com.video.yoha.R;
import com.syvano.storage.UserProfileManager;
import com.syvano.data.EmptyMarker;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class ChooseCategoryDialog extends Dialog implements CategoryPresenter.CategoryView {
    private Context context;
    /**
     * Not read here; it is handed on unchanged to TagPostDialog, which passes it into the feed
     * request.
     */
    Map<Integer, MediaContent> categoryMap;
    ImageView previewImage;
    EditText descriptionEdit;
    RecyclerView recyclerView;
    TextView emptyView;
    CategoryAdapter adapter = new CategoryAdapter();
    CategoryPresenter presenter;
    private ProgressDialog progressDialog;
    Bitmap bitmap;
    String imagePath = "";
    boolean autoGenerate = false;
    GalleryItem galleryItem;

    /**
     * item must not be null, since its path is read here. imagePath starts as that path and is
     * replaced in onCreate when autoGenerate is true.
     */
    public ChooseCategoryDialog(Context context, Bitmap bitmap, GalleryItem item, boolean autoGenerate) {
        super(context, R.style.FullScreenDialogTheme);
        this.context = context;
        this.bitmap = bitmap;
        this.galleryItem = item;
        this.imagePath = item.path;
        this.autoGenerate = autoGenerate;
    }

    /**
     * Uses descriptionEdit's window token, so it may only run after onCreate has looked up the
     * views.
     */
    private void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(descriptionEdit.getWindowToken(), 0);
    }

    public ChooseCategoryDialog setCategoryMap(Map<Integer, MediaContent> categoryMap) {
        this.categoryMap = categoryMap;
        return this;
    }

    /**
     * Called back by CategoryPresenter. A null or empty list leaves both the grid and the empty
     * tip as they are, so the user can tap the tip to try again.
     */
    @Override
    public void showCategories(String tag, List<FeedCategory> categories) {
        if (ListUtils.isNotEmpty(categories)) {
            adapter.clear();
            adapter.addCategories(categories);
            // hide empty tip view
            emptyView.setVisibility(View.INVISIBLE);
            hideKeyboard();
        }
    }

    /**
     * presenter exists only when no categories were cached at onCreate, hence the null check.
     * Detaching it stops later fetch results from reaching this dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (presenter != null) {
            presenter.detachView();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The progress dialog is created once and then reused for every later load.
     */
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
        DialogUtils.dismissDialog(progressDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_category_layout);

        previewImage = findViewById(R.id.category_prev_imageview);
        descriptionEdit = findViewById(R.id.category_textview);
        recyclerView = findViewById(R.id.category_recyclerview);
        // Without a bitmap, the preview is loaded from the gallery file through a file URI.
        if (bitmap != null) {
            previewImage.setImageBitmap(bitmap);
        }
        else {
            ImageLoader.getInstance().displayImage("file://"+ imagePath, previewImage);
        }

        // With autoGenerate, a fresh image path replaces the gallery path and PhotoSaveTask is
        // started to write the bitmap there. Category clicks then pass the gallery item rebased on
        // this new path.
        if (autoGenerate) {
            imagePath = FileHelper.createImagePath(context.getApplicationContext());
            new PhotoSaveTask(context.getApplicationContext(), bitmap, imagePath).start();
        }

        emptyView = findViewById(R.id.empty_cate_tv);
        // The presenter is created only in this branch, and both the reload tap and dismiss depend
        // on it being set here.
        if (FeedCategoryManager.getInstance().isCategoriesEmpty()) {
            presenter = new CategoryPresenter();
            presenter.attachView(getContext(), this);
            // show empty tip, and reload if needed
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests categories for the user's language without forcing a new fetch. Any
                    // non-empty result arrives through showCategories, which hides this tip.
                    presenter.loadCategories(UserProfileManager.getInstance().getLanguage(), false);
                }
            });
        }
        else {
            // Cached categories fill the adapter directly, with no presenter and no loading
            // dialog.
            adapter.addCategories(FeedCategoryManager.getInstance().getCategories());
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The chosen category, the trimmed description and the current gallery item are copied
        // into a new TagPostDialog on each tap, so repeated taps open separate dialogs.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                FeedCategory category = adapter.getCategory(pos);
                Bundle params = new Bundle();
                params.putString("category", category.title);
                AnalyticsRegistry.getApi().logEvent("choose_category", params);

                TagPostDialog tagPostDialog = new TagPostDialog(context, category);
                // A category cell may carry its colour as an Integer view tag. Without one,
                // TagPostDialog keeps colour 0 and so does not apply a coloured background.
                if (view != null && view.getTag() != null && view.getTag() instanceof Integer) {
                    tagPostDialog.setColor((Integer) view.getTag());
                }
                tagPostDialog.setDescription(descriptionEdit.getText().toString().trim());
                // With autoGenerate, the item is passed with the newly saved path instead of its
                // original one.
                tagPostDialog.setGalleryItem(autoGenerate ? galleryItem.withPath(imagePath) : galleryItem);
                tagPostDialog.setCategoryMap(categoryMap);
                tagPostDialog.show();
            }
        });

        // Any change in scroll state hides the keyboard while the input method is active, so the
        // keyboard does not cover the grid while the user browses.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    hideKeyboard();
                }
            }
        });

        // The right toolbar button is unused here; the left one only closes the dialog.
        findViewById(R.id.toolbar_right_button).setVisibility(View.GONE);
        findViewById(R.id.toolbar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // This registration pairs with unregister in dismiss. PostPresenter posts EmptyMarker
        // after a feed is created, which closes this dialog as well.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread, so dismiss can touch the views directly.
     */
    public void onEventMainThread(EmptyMarker event) {
        dismiss();
    }
}
