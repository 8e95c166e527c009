/*
 * Publishes a post from a gallery item by uploading the media file and then creating a feed on the
 * server, logging the timing and outcome to analytics. publish first checks the network and SMS
 * login, asking for a phone number through PhoneInputDialog if needed. Next, postWithNetworkCheck
 * uploads videos as they are and compresses other media with Luban. Finally, uploadAndPost creates
 * the feed and reports the result to the attached PostView. startUpload is a separate path that
 * needs no view: it uploads the file, then submitPost publishes it by upload id, and the outcome
 * is shown through PostNotifier. The view is held weakly, so every view call is guarded by
 * isViewAttached.
 */
package com.syvano.post;

import android.os.Bundle;
import android.util.Log;

import com.milavia.video.utils.DeviceInfo;
import com.milavia.video.utils.ToastUtils;
import com.milavia.video.app.analytics.AnalyticsRegistry;
import com.simple.context.WeakContextHolder;
import com.syvano.Feed;
import com.syvano.FeedCategory;
import com.syvano.MediaContent;
import com.syvano.UploadResult;
import com.syvano.ValueItem;
import com.syvano.api.FeedApi;
import com.syvano.app.AppContext;
import com.syvano.api.FileUploadApi;
import com.syvano.callback.LifecycleListener;
import com.syvano.domain.GalleryItem;
import com.video.yoha.R;
import com.syvano.notifications.PostNotifier;
import com.syvano.phoneverify.PhoneInputDialog;
import com.syvano.storage.UserProfileManager;
import com.syvano.data.EmptyMarker;
import com.syvano.callback2.BooleanCallback;
import com.syvano.callback2.ResultCallback;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Map;

public class PostPresenter extends WeakContextHolder<PostPresenter.PostView> {

    FeedApi feedApi = new FeedApi();
    FileUploadApi uploadApi = new FileUploadApi();
    public interface PostView extends LifecycleListener {
        void onPostSuccess();
        void onPostFailed();
    }

    /**
     * This is the second step of startUpload: it publishes the uploaded media by its id, with the
     * item's media type and title. spent_time covers only this publish request, and a null result
     * counts as a failure.
     */
    private void submitPost(UploadResult upload, final GalleryItem item, final String title) {
        AnalyticsRegistry.getApi().logEvent("submit_post");
        final long startTime = System.currentTimeMillis();
        feedApi.publishFeed(item.getMediaType(), title, upload.id, new BooleanCallback() {
            @Override
            public void onResult(ValueItem valueItem, Boolean result) {
                Bundle params = new Bundle();
                params.putLong("spent_time", (System.currentTimeMillis() - startTime));
                if (result != null && result) {
                    AnalyticsRegistry.getApi().logEvent("post_succeed", params);
                    PostNotifier.getInstance().showPostSuccess(title, item);
                }
                else {
                    AnalyticsRegistry.getApi().logEvent("post_failed", params);
                    PostNotifier.getInstance().showPostFailed(item, title);
                }
            }
        });
    }

    /**
     * Uploads the file, and on success stores the returned id in newFeed.fileUrl before creating
     * the feed with the tag and category map. Both failure branches report onPostFailed. On
     * success, EmptyMarker is posted only while a view is attached, and that event closes
     * ChooseCategoryDialog.
     */
    private void uploadAndPost(final String type, final File file, final Feed newFeed, final String tagName, final Map<Integer, MediaContent> categoryMap) {
        final long startTime = System.currentTimeMillis();
        uploadApi.uploadFile(type, file, new ResultCallback<UploadResult>() {
            @Override
            public void onResult(ValueItem item, UploadResult result) {
                Bundle params = new Bundle();
                // The analytics values are gathered inside a try, so an exception here only loses
                // these fields and does not stop the post from continuing.
                try {
                    params.putLong("spent_time", (System.currentTimeMillis() - startTime));
                    params.putString("type", type);
                    params.putLong("size_kb", file.length()/1024);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // An upload counts as successful only when a result exists and hasUrl is true. The
                // feed then stores the result's id, not a URL.
                if (result != null && result.hasUrl()) {
                    AnalyticsRegistry.getApi().logEvent("upload_succeed", params);
                    newFeed.fileUrl = result.id;
                    // submit feed to server
                    feedApi.createFeed(newFeed, tagName, categoryMap, new BooleanCallback() {
                        @Override
                        public void onResult(ValueItem valueItem, Boolean result) {
                            if (result != null && result) {
                                if (isViewAttached()) {
                                    getView().onPostSuccess();
                                    EventBus.getDefault().post(new EmptyMarker());
                                }
                            }
                            else {
                                if (isViewAttached()) {
                                    getView().onPostFailed();
                                }
                            }
                        }
                    });
                }
                else {
                    AnalyticsRegistry.getApi().logEvent("upload_failed", params);
                    if (isViewAttached()) {
                        getView().onPostFailed();
                    }
                }
            }
        });
    }

    private void postWithNetworkCheck(final Feed newFeed, final GalleryItem item, FeedCategory category, final String tagName, final Map<Integer, MediaContent> categoryMap) {

        // The network is checked again here because this method is also reached from the login
        // dialog's success callback, which runs after publish's own check.
        if (!DeviceInfo.isNetworkConnected(getContext())) {
            ToastUtils.showToast(getContext(), R.string.no_network);
            return;
        }

        // The loading indicator is shown before either branch, and every failure after this point
        // calls onPostFailed, which TagPostDialog uses to hide it.
        if (isViewAttached()) {
            getView().showLoading();
        }


        // Videos are uploaded from their original path; everything else is compressed with Luban
        // first.
        if (item != null && item.isVideo()) {
            // upload content to server
            File file = new File(item.path);
            uploadAndPost(item.getMediaType(), file, newFeed, tagName, categoryMap);
        }
        else {
            // compress the image before uploading
            Luban.with(getContext()).ignoreBy(1024).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    // upload content to server
                    uploadAndPost(item.getMediaType(), file, newFeed, tagName, categoryMap);
                }

                @Override
                public void onError(Throwable e) {
                    if (isViewAttached()) {
                        getView().onPostFailed();
                    }
                }
            }).load(item.path).launch();

        }
    }

    /**
     * Entry point used by TagPostDialog. With no network, it returns after a toast without calling
     * back the view. Cancelling the phone dialog reports onPostFailed; confirming it continues the
     * post.
     */
    @Deprecated
    public void publish(final Feed newFeed, final GalleryItem item, FeedCategory category, final String tagName, final Map<Integer, MediaContent> categoryMap) {

        // check network first
        if (!DeviceInfo.isNetworkConnected(getContext())) {
            ToastUtils.showToast(getContext(), R.string.no_network);
            return;
        }

        // check if user logged in
        if (!UserProfileManager.getInstance().isSmsLoggedIn()) {
            PhoneInputDialog dialog = new PhoneInputDialog(getContext());
            dialog.setListener(new PhoneInputDialog.PhoneDialogListener() {
                @Override
                public void onSuccess() {
                    postWithNetworkCheck(newFeed, item, category, tagName, categoryMap);
                }

                @Override
                public void onCancel() {
                    if (isViewAttached()) {
                        getView().onPostFailed();
                    }
                }
            });
            dialog.show();
        }
        else {
            postWithNetworkCheck(newFeed, item, category, tagName, categoryMap);
        }
    }

    /**
     * Upload path driven by notifications rather than a view. It uses the application context, so
     * it works with no view attached, and it reports start, success and failure through
     * PostNotifier.
     */
    public void startUpload(final GalleryItem item, final String title) {

        if (!DeviceInfo.isNetworkConnected(AppContext.getContext())) {
            ToastUtils.showToast(AppContext.getContext(), R.string.no_network);
            return;
        }

        ToastUtils.showToast(AppContext.getContext(), R.string.starting_post);
        PostNotifier.getInstance().showPostStarted(title, item);

        // upload content to server
        File file = new File(item.path);
        final Bundle params = new Bundle();
        // size_kb uses integer division, so a 1,500-byte file logs 1, and a file that does not
        // exist has length 0.
        params.putLong("size_kb", file.length()/1024);
        AnalyticsRegistry.getApi().logEvent("start_upload", params);

        final long startTime = System.currentTimeMillis();
        uploadApi.uploadFile(item.getMediaType(), file, new ResultCallback<UploadResult>() {
            @Override
            public void onResult(ValueItem valueItem, UploadResult result) {

                // The same params bundle from before the upload is reused, so spent_time is logged
                // together with size_kb. It measures only the upload; submitPost times the publish
                // step separately.
                params.putLong("spent_time", (System.currentTimeMillis() - startTime));
                if (result != null && result.hasUrl()) {
                    AnalyticsRegistry.getApi().logEvent("upload_succeed", params);
                    submitPost(result, item, title);
                }
                else {
                    AnalyticsRegistry.getApi().logEvent("upload_failed", params);
                    Log.e("", "### upload file failed!");
                    PostNotifier.getInstance().showPostFailed(item, title);
                }
            }
        });
    }
}
