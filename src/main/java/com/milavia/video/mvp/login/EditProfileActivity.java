/*
 * Lets the signed-in user change their display name, gender and avatar. initView reads the current
 * profile from UserProfileManager, fills the inputs and wires the listeners. The save button is
 * shown only while the trimmed name has 1 to 20 characters, and back presses while it is shown ask
 * whether to save first. Saving edits a copy of the profile and hands it to ProfileEditPresenter,
 * which answers through onProfileSaved or onProfileSaveFailed. An avatar change runs from gallery
 * pick (request 4387) to a square crop to presenter.uploadAvatar, and ends in onAvatarUploaded.
 */
package com.milavia.video.mvp.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.video.base.BaseActionBarActivity;
import com.milavia.video.mvp.usercenter.ProfileEditPresenter;
import com.milavia.video.mvp.usercenter.ProfileEditPresenter.ProfileEditView;
import com.milavia.video.mvp.usercenter.dialog.LogoutDialog;
import com.milavia.video.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.video.yoha.R;
import com.syvano.Profile;
import com.syvano.data.IntBox;
import com.syvano.events.EventTracker;
import com.syvano.statusbar.StatusBarHelper;
import com.syvano.storage.UserProfileManager;
import com.syvano.text.TextWatcherAdapter;
import com.syvano.helper.DialogUtils;

import de.greenrobot.event.EventBus;

public class EditProfileActivity extends BaseActionBarActivity implements ProfileEditView {

    private ProgressDialog progressDialog;
    private EditText nameEdit;
    private TextView maleView, femaleView;
    private ImageView avatarView;
    private View saveButton;

    private ProfileEditPresenter presenter;
    private Profile user;

    /**
     * Starts the screen with no extras, because everything it shows is read from
     * UserProfileManager in initView.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, EditProfileActivity.class);
        context.startActivity(starter);
    }

    /**
     * Shared by the avatar image and the change button, so tapping either one opens the gallery
     * picker.
     */
    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pickImage();
        }
    };

    /**
     * Selects the tapped gender and clears the other, then re-checks the name so a gender change
     * alone can reveal the save button; an invalid name keeps it hidden.
     */
    private View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_man) {
                maleView.setSelected(true);
                femaleView.setSelected(false);
            } else {
                maleView.setSelected(false);
                femaleView.setSelected(true);
            }
            saveButton.setVisibility(isNameValid() ? View.VISIBLE : View.INVISIBLE);
        }
    };

    private void saveProfile() {
        // Writes into the result of copyProfile() rather than the object held by
        // UserProfileManager, so nothing there changes until the presenter handles the save.
        Profile userProfile = UserProfileManager.getInstance().getCurrentProfile().copyProfile();
        userProfile.name = nameEdit.getText().toString().trim();
        // If neither view is selected, the gender copied from the current profile is kept.
        if (maleView.isSelected()) {
            userProfile.gender = "boy";
        }
        if (femaleView.isSelected()) {
            userProfile.gender = "girl";
        }
        presenter.saveProfile(userProfile);
    }

    /**
     * The isEmpty test already implies length >= 1. For example, "  Ann  " trims to "Ann" (3
     * characters) and is valid, while a 21-character name is not.
     */
    private boolean isNameValid() {
        String name = nameEdit.getText().toString().trim();
        return !TextUtils.isEmpty(name) &&
                name.length() >= 1 && name.length() <=20;
    }

    /**
     * Request code 4387 must match the check in onActivityResult, or the picked image is ignored.
     */
    private void pickImage() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        startActivityForResult(pickPhoto, 4387);
    }

    /**
     * Confirm tries to save, and the screen closes only when onProfileSaved arrives. Cancel
     * discards the edits by finishing at once.
     */
    private void showExitConfirm() {
        LogoutDialog dialog = new LogoutDialog(this);
        dialog.setTitle(getString(R.string.update_profile_changes));
        dialog.setListener(new LogoutDialog.LogoutCallback() {
            @Override
            public void onConfirm() {
                saveProfile();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void onLoggedOut() {

    }

    @Override
    public void onProfileLoaded(Profile user) {

    }

    @Override
    public void onProfileSaved() {
        // The button is gone, so a back press during closing no longer triggers the exit prompt.
        saveButton.setVisibility(View.GONE);
        hideLoading();
        finish();
    }

    @Override
    public void onProfileSaveFailed() {
        hideLoading();
        ToastUtils.showToast(this, R.string.update_failed);
    }

    @Override
    public void onAvatarUploaded(String url) {
        // The new URL is stored locally and shown right away, and IntBox(1) is posted on the
        // default EventBus for any subscriber.
        hideLoading();
        UserProfileManager.getInstance().setAvatar(url);
        ImageLoader.getInstance().displayImage(url, avatarView);
        EventBus.getDefault().post(new IntBox(1));
    }

    @Override
    public void onAvatarUploadFailed() {

    }

    @Override
    protected void applyStatusBar() {
        StatusBarHelper.setColor(this, Color.BLACK);
    }

    @Override
    protected void initView() {
        super.initView();
        // The presenter is attached before any listener exists that could call saveProfile or
        // uploadAvatar.
        presenter = new ProfileEditPresenter();
        presenter.attachView(getApplicationContext(), this);

        user = UserProfileManager.getInstance().getCurrentProfile();


        saveButton = findViewById(R.id.btn_save);
        avatarView = findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(avatarClickListener);
        View changeButton = findViewById(R.id.tap_change_btn);
        changeButton.setOnClickListener(avatarClickListener);
        if (!TextUtils.isEmpty(user.avatar)) {
            // Keeps the layout's own image so it can be restored if loading the remote avatar
            // fails or is cancelled.
            final Drawable placeholder = avatarView.getDrawable();
            // Uses loadImage instead of displayImage, so the bitmap or placeholder is set by hand
            // in the callbacks below.
            ImageLoader.getInstance().loadImage(user.avatar, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    avatarView.setImageDrawable(placeholder);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    avatarView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    avatarView.setImageDrawable(placeholder);
                }
            });
        }

        nameEdit = findViewById(R.id.et_name);
        // The text is filled before the watcher is added, so prefilling does not change the save
        // button.
        nameEdit.setText(user.name);
        nameEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the gender listener, this hides the button with GONE; it shows only while
                // the trimmed name has 1 to 20 characters.
                saveButton.setVisibility(isNameValid() ? View.VISIBLE : View.GONE);
            }
        });
        maleView = findViewById(R.id.tv_man);
        femaleView = findViewById(R.id.tv_women);
        femaleView.setOnClickListener(genderClickListener);

        // A stored gender other than these two values leaves both views unselected until the user
        // taps one.
        if ("girl".equals(user.gender)) {
            femaleView.setSelected(true);
            maleView.setSelected(false);
        } else if ("boy".equals(user.gender)) {
            maleView.setSelected(true);
            femaleView.setSelected(false);
        }
        maleView.setOnClickListener(genderClickListener);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
                EventTracker.track("commit_profile");
            }
        });

        // Clears the first-login flag each time this screen opens; LoginActivity checks that flag
        // to decide whether to open this screen.
        UserProfileManager.getInstance().setFirstLogin(false);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_name;
    }

    @Override
    public void showLoading() {
        // Creates one dialog lazily and reuses it on later calls.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        DialogUtils.dismissDialog(progressDialog);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries data goes on to cropping, which is fixed to a 1:1
        // square.
        if(requestCode == 4387 && resultCode == RESULT_OK) {
            if(data!=null) {
                Uri selectedImage = data.getData();
                CropImage.activity(selectedImage)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .setCropMenuCropButtonIcon(R.drawable.tick_icon)
                        .start(this);
            }
        } else {
            // A crop that succeeds uploads the cropped file's URI. A crop error shows its message,
            // and any other result code (such as a cancel) does nothing.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    presenter.uploadAvatar(result.getUri());
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, result.getError().toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // isShown is true only when the button and all its ancestors are visible. It is false
        // after a save (GONE) or while the name is invalid.
        if (saveButton.isShown()) {
            showExitConfirm();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while unsaved edits are possible, so the exit prompt appears
        // instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && saveButton.isShown()) {
            showExitConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
