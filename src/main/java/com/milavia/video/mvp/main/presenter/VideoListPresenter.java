/*
 * Changes the user's language through UserApi. It shows loading on the attached view around the
 * request and reports either the new language or a load error.
 */
package com.milavia.video.mvp.main.presenter;

import android.widget.Toast;

import com.milavia.video.base.BasePresenter;
import com.milavia.video.utils.DeviceInfo;
import com.video.yoha.R;
import com.syvano.ValueItem;
import com.syvano.api.UserApi;
import com.syvano.callback.LifecycleListener;
import com.syvano.callback2.BooleanCallback;

public class VideoListPresenter extends BasePresenter<VideoListPresenter.VideoListView> {

    public interface VideoListView extends LifecycleListener {

        void onLanguageChanged(String language);

        void showLoadError();
    }

    private int pageSize = 10;
    private int page = 0;
    UserApi userApi = new UserApi();
    private long lastRequestTime = 0;
    private long lastLoadTime = 0;

    public void changeLanguage(final String language) {
        // When offline it shows a toast and returns without touching the view.
        if (!DeviceInfo.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isViewAttached()) {
            getView().showLoading();
        }
        userApi.updateLanguage(language, new BooleanCallback() {
            @Override
            public void onResult(final ValueItem itemValueItem, final Boolean aBoolean) {
                // Checked again in the callback because the view may have detached while the
                // request ran; a detached view gets neither hideLoading nor a result.
                if (isViewAttached()) {
                    getView().hideLoading();
                    // Success needs a null ValueItem and a true Boolean. Example: (null, true)
                    // calls onLanguageChanged, while (item, true) or (null, false) calls
                    // showLoadError.
                    if (itemValueItem != null || aBoolean == null || !aBoolean) {
                        getView().showLoadError();
                    } else {
                        getView().onLanguageChanged(language);
                    }
                }
            }
        });
    }
}
