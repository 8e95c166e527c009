/*
 * Full-screen dialog that shows an image in a CropImageView and lets the user rotate it, cancel,
 * or confirm a crop configured by CropImageOptions. Confirming calls performCrop, which either
 * closes at once or starts an asynchronous save to an output URI. The view then calls
 * onCropImageComplete, which closes the dialog and hands the result bitmap to the listener. Both
 * view listeners are attached in onStart and detached in onStop, so callbacks arrive only while
 * the dialog is started. Every exit goes through dismiss, which recycles the source bitmap once a
 * crop has begun.
 */
package com.syvano.crop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.video.yoha.R;

public class CropDialog extends Dialog implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    private CropImageView cropImageView;

    private CropImageOptions options;

    private CropResultListener resultListener;

    /**
     * Set only when an asynchronous crop is launched; it gates recycling of originBitmap in
     * dismiss, so cancelling leaves the caller's bitmap usable.
     */
    private boolean cropStarted = false;

    /**
     * Must be set before onCreate runs for it to be displayed, since onCreate is the only place it
     * is handed to the view.
     */
    private Bitmap originBitmap;

    public interface CropResultListener{
        void onCropped(Bitmap croppedBitmap);
    }

    public CropDialog(Context context, CropImageOptions options) {
        super(context, R.style.FullScreenDialogTheme);
        this.options = options;
    }

    public CropDialog setOriginBitmap(Bitmap bitmap) {
        this.originBitmap = bitmap;
        return this;
    }

    public CropDialog setResultListener(CropResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    protected void performCrop() {
        // When options.noOutputImage is set, the crop is skipped and the dialog is closed.
        if (options.noOutputImage) {
            finishCrop(null, null, 1);
        } else {
            cropStarted = true;
            Uri outputUri = getOutputUri();
            // Returns immediately; the outcome arrives in onCropImageComplete, but only while the
            // listener is registered between onStart and onStop.
            cropImageView.saveCroppedImageAsync(outputUri, options.outputCompressFormat, options.outputCompressQuality,
                    options.outputRequestWidth, options.outputRequestHeight, options.outputRequestSizeOptions);
        }
    }

    protected void rotateImage(int degrees) {
        cropImageView.rotateImage(degrees);
    }

    /**
     * The uri, error and sample size are not used here, so every outcome, failures included,
     * simply closes the dialog.
     */
    protected void finishCrop(Uri uri, Exception error, int sampleSize){
        dismiss();
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error == null) {
            if (options.initialCropWindowRectangle != null) {
                cropImageView.setCropRect(options.initialCropWindowRectangle);
            }
            // Any value of 0 or more is applied; a negative initialRotation leaves the view's
            // rotation alone.
            if (options.initialRotation > -1) {
                cropImageView.setRotatedDegrees(options.initialRotation);
            }
        } else {
            finishCrop(null, error, 1);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // The dialog is dismissed before the listener runs, and cropStarted is true at this point,
        // so originBitmap may already be recycled when onCropped is called. The listener is called
        // whether or not the result carries an error, and the bitmap it receives may be null.
        finishCrop(result.getUri(), result.getError(), result.getSampleSize());
        if (resultListener != null) {
            resultListener.onCropped(result.getBitmap());
        }
    }

    protected Uri getOutputUri() {
        Uri outputUri = options.outputUri;
        // An options URI that is null or Uri.EMPTY falls back to a new temp file in the cache, and
        // createOutputUri itself returns null if that file cannot be created.
        if (outputUri == null || outputUri.equals(Uri.EMPTY)) {
            outputUri = CropFiles.createOutputUri(getContext(), options);
        }
        return outputUri;
    }

    protected void cancelCrop() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // dismiss can run twice, because a back press reaches it through the dialog's own handling
        // and again through cancelCrop. The isRecycled check and the nulling make the second call
        // do nothing.
        if(cropStarted && originBitmap != null && !originBitmap.isRecycled()) {
            originBitmap.recycle();
            originBitmap = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelCrop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_dialog_layout);
        cropImageView = findViewById(R.id.cropImageView);
        findViewById(R.id.toolbar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.crop_tick_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performCrop();
            }
        });
        findViewById(R.id.toolbar_rorate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap rotates by options.rotationDegrees, adding to any rotation already
                // applied.
                rotateImage(options.rotationDegrees);
            }
        });
        if (originBitmap != null) {
            Log.e("", "### use origin bitmap");
            cropImageView.setImageBitmap(originBitmap);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cropImageView.setOnSetImageUriCompleteListener(null);
        cropImageView.setOnCropImageCompleteListener(null);
    }
}
