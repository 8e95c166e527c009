/*
 * Runs the phone login requests and applies their result. On success it stores the categories and
 * the profile the server returns, registers the event api key when the profile has a token, and
 * then reports success to the view. Three entry points lead to the api: sendVerifyCode,
 * loginWithSms, and login through loginWithSmsCode. Each checks the network first and shows
 * loading before the request starts.
 */
package com.syvano.phoneverify;

import android.text.TextUtils;
import android.widget.Toast;

import com.appsflyer.AppsFlyerProperties;
import com.milavia.video.utils.DeviceInfo;
import com.milavia.video.utils.ToastUtils;
import com.simple.context.WeakContextHolder;
import com.syvano.FeedCategory;
import com.syvano.FeedCategoryManager;
import com.syvano.Profile;
import com.syvano.ValueItem;
import com.syvano.api.UserApi;
import com.syvano.callback2.CategoryCallback;
import com.syvano.callback2.ResultCallback;
import com.syvano.events.EventManager;
import com.syvano.json.parser.CategoryParser;
import com.syvano.data.IntBox;
import com.video.yoha.R;
import com.syvano.storage.UserProfileManager;

import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Runs the SMS login and sign-up requests and reports to a weakly held PhoneLoginView; every
 * callback checks isViewAttached first.
 */
public class PhoneLoginPresenter extends WeakContextHolder<PhoneLoginView> {
    private UserApi api = new UserApi();

    /**
     * A null error shows nothing. A null user with no error therefore fails silently apart from
     * onLoginFailed.
     */
    private void handleError(ValueItem error) {
        if (error == null) {
            return;
        }
        // Code 81008 also posts ErrorCodeEvent with code 0. Every code besides 81008 and 81012
        // falls through to the connection-failed message.
        if (error.code == 81008) {
            ToastUtils.show(getContext(), R.string.user_not_exist);
            EventBus.getDefault().post(ErrorCodeEvent.of(0));
        } else if (error.code == 81012){
            ToastUtils.show(getContext(), R.string.phone_num_invalid);
        } else {
            ToastUtils.show(getContext(), getContext().getResources().getString(R.string.connection_failed));
        }
    }

    /**
     * Shared result handler for registerDevice, loginWithSms and sendVerifyCode; does nothing
     * once the view is unbound.
     */
    private void handleLoginResult(ValueItem error, JSONObject user) {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        if (error != null || user == null) {
            handleError(error);
            getView().onLoginFailed();
        } else {
            // Categories are parsed from the user JSON, held in memory and saved under the current
            // language. They are then removed, so updateProfile receives the user object without
            // them.
            List<FeedCategory> categories = CategoryParser.parseCategories(user);
            FeedCategoryManager.getInstance().setCategories(categories);
            FeedCategoryManager.getInstance().saveCategories(categories, UserProfileManager.getInstance().getLanguage());

            user.remove("categories");
            Profile me = UserProfileManager.getInstance().updateProfile(user);
            // Only a profile with a token sets the event api key and posts IntBox(5).
            if (me != null && me.hasToken()) {
                EventManager.getInstance().setApiKey(me.bio);
                EventBus.getDefault().post(new IntBox(5));
            }
            // If the list is still empty, success waits for an async category load. onLoginSuccess
            // fires whatever error that load returns, as long as the view is still attached.
            if (FeedCategoryManager.getInstance().isCategoriesEmpty()) {
                FeedCategoryManager.getInstance().loadCategoriesAsync(new CategoryCallback() {
                    @Override
                    public void onResult(ValueItem error, List<FeedCategory> categories) {
                        if (isViewAttached()) {
                            getView().onLoginSuccess();
                        }
                    }
                });
            } else {
                getView().onLoginSuccess();
            }
        }
    }

    /**
     * An empty smsCode chooses registerDevice; a non-empty one chooses verifySmsCode with phone and
     * smsCode as its two arguments.
     */
    private void login(String name, String phone, String smsCode, String instagram, boolean isBaby) {
        // Stops only when both name and smsCode are empty.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(smsCode)) {
            Toast.makeText(getContext(), R.string.user_name_empty_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        // The offline case returns before showLoading, so no loading is shown and the view gets no
        // failure callback.
        if (!DeviceInfo.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        if (isViewAttached()) {
            getView().showLoading();
        }

        // The referrer is set on UserApi before either request is built.
        UserApi.setReferrer(AppsFlyerProperties.getInstance().getReferrer(getContext()));
        if (TextUtils.isEmpty(smsCode)) {
            api.registerDevice(UserProfileManager.getInstance().getLanguage(), name, phone, instagram, isBaby, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(ValueItem error, JSONObject parseResult) {
                    handleLoginResult(error, parseResult);
                }
            });
        } else {
            api.verifySmsCode(phone, smsCode, new ResultCallback<JSONObject>() {
                @Override
                public void onResult(ValueItem error, JSONObject jsonObject) {
                    Profile user = null;
                    // The profile update and the IntBox(4) and IntBox(5) posts happen before the
                    // attach check, so they run even after the view is gone.
                    if (jsonObject !=null){
                        jsonObject.remove("categories");
                        user = UserProfileManager.getInstance().updateProfile(jsonObject);
                        if (user != null && user.hasToken()) {
                            EventBus.getDefault().post(new IntBox(4));
                            EventManager.getInstance().setApiKey(user.bio);
                            EventBus.getDefault().post(new IntBox(5));
                        }
                    }
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().hideLoading();
                    // Success here also needs a token, stricter than handleLoginResult.
                    if (error != null || user == null || !user.hasToken()) {
                        getView().onLoginFailed();
                        handleError(error);
                    }else {
                        getView().onLoginSuccess();
                    }
                }
            });
        }
    }

    /**
     * Sends the phone as the first registerDevice argument, with empty strings and false for the
     * rest.
     */
    public void sendVerifyCode(String inputPhone) {
        // When offline this only shows a toast. The view gets neither showLoading nor
        // onLoginFailed.
        if (!DeviceInfo.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        if (isViewAttached()) {
            getView().showLoading();
        }

        // A successful result runs the full handleLoginResult path, including the profile and
        // category updates.
        api.registerDevice(inputPhone, "", "", "", false, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(ValueItem error, JSONObject parseResult) {
                handleLoginResult(error, parseResult);
            }
        });
    }

    /**
     * Passes the phone and the code, so login always takes the verifySmsCode branch when smsCode is
     * non-empty.
     */
    public void loginWithSmsCode(String fullPhone, String smsCode) {
        login("", fullPhone, smsCode, "", false);
    }

    /**
     * Unlike login, there is no empty-input check. The phone and code go straight to
     * api.loginWithSms, and the result is handled by handleLoginResult.
     */
    public void loginWithSms(String phone, String code) {
        if (!DeviceInfo.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        if (isViewAttached()) {
            getView().showLoading();
        }

        UserApi.setReferrer(AppsFlyerProperties.getInstance().getReferrer(getContext()));
        api.loginWithSms(phone, code, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(ValueItem error, JSONObject parseResult) {
                handleLoginResult(error, parseResult);
            }
        });
    }
}
