/*
 * Turns profile edits and a new avatar image into server calls and reports each outcome to the
 * bound view. saveProfile sends one update. uploadAvatar chains two requests: first the file
 * upload, then the avatar update with the returned URL and id, and only the second step's success
 * is reported as uploaded. Every view call is guarded by isViewAttached, so a result that arrives
 * after the view detaches is dropped.
 */
package com.milavia.video.mvp.usercenter;

import android.net.Uri;

import com.milavia.video.base.BasePresenter;
import com.syvano.Profile;
import com.syvano.UploadResult;
import com.syvano.ValueItem;
import com.syvano.api.FileUploadApi;
import com.syvano.api.UserApi;
import com.syvano.callback.LifecycleListener;
import com.syvano.callback2.BooleanCallback;
import com.syvano.callback2.ResultCallback;

import java.io.File;

/**
 * Saves the signed-in user's name and gender, and uploads a new avatar then sets it on the
 * profile; each request is bracketed by showLoading, and its result reaches the view only while
 * bound.
 */
public class ProfileEditPresenter extends BasePresenter<ProfileEditPresenter.ProfileEditView> {

    public interface ProfileEditView extends LifecycleListener {
        void onLoginSuccess();

        void onLoginFailed();

        void onLoggedOut();

        void onProfileLoaded(Profile user);

        void onProfileSaved();

        void onProfileSaveFailed();

        void onAvatarUploaded(String url);

        void onAvatarUploadFailed();
    }

    private final UserApi userApi = new UserApi();
    private final FileUploadApi uploadApi = new FileUploadApi();

    /**
     * UserApi.updateProfile stores the server's answer as the current profile before this reports.
     */
    public void saveProfile(Profile profile) {
        if (isViewAttached()) {
            getView().showLoading();
        }
        userApi.updateProfile(profile, new ResultCallback<Profile>() {
            @Override
            public void onResult(ValueItem error, Profile saved) {
                if (!isViewAttached()) {
                    return;
                }
                // A reply counts as saved only with no error, a non-null profile and
                // hasRequiredFields true; an incomplete reply with no error still reports failure.
                if (error == null && saved != null && saved.hasRequiredFields()) {
                    getView().onProfileSaved();
                } else {
                    getView().onProfileSaveFailed();
                }
            }
        });
    }

    /**
     * Uploads the cropped image file, then sends its URL and file id as the new avatar.
     */
    public void uploadAvatar(Uri uri) {
        // Only the URI's path is used, so it must name a local file; a missing file fails at once,
        // before loading is shown.
        File file = new File(uri.getPath());
        if (!file.exists()) {
            if (isViewAttached()) {
                getView().onAvatarUploadFailed();
            }
            return;
        }
        if (isViewAttached()) {
            getView().showLoading();
        }
        uploadApi.uploadFile("image", file, new ResultCallback<UploadResult>() {
            @Override
            public void onResult(ValueItem error, final UploadResult result) {
                // Without a URL there is nothing to set as the avatar, so this fails like an
                // error.
                if (error != null || result == null || !result.hasUrl()) {
                    onAvatarFailed();
                    return;
                }
                // result is final so this nested callback can still read its url for the view.
                userApi.updateAvatar(result.url, result.id, new BooleanCallback() {
                    @Override
                    public void onResult(ValueItem error, Boolean success) {
                        // success is boxed, so null is checked before unboxing, and null counts as
                        // failure.
                        if (error == null && success != null && success) {
                            if (isViewAttached()) {
                                getView().onAvatarUploaded(result.url);
                            }
                        } else {
                            onAvatarFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared by both avatar steps: it hides the loading that uploadAvatar showed, then reports
     * failure, and does nothing once the view is detached.
     */
    private void onAvatarFailed() {
        if (isViewAttached()) {
            getView().hideLoading();
            getView().onAvatarUploadFailed();
        }
    }
}
