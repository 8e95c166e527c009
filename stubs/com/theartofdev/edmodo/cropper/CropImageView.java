// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper.CropImageView, ArthurHub/Android-Image-Cropper),
// not served by a registry. A plain view: the image fitted in the view, a centred crop window (of the set aspect
// ratio, else the whole image), rotation by steps, and cropping to a bitmap or a uri on a background thread.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The view only draws: it handles no touch, so the crop window changes only through setCropRect,
 * the aspect-ratio setters or rotation, whereas the library lets the user drag and resize the
 * window.
 */
public class CropImageView extends View {

    private static final int MAX_DECODE_SIDE = 2048;

    /**
     * No method here takes a CropShape, so the window is always drawn as a rectangle; the library
     * draws an oval window after setCropShape(OVAL).
     */
    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    /** How the cropped image is resized to the requested width/height. */
    public enum RequestSizeOptions {
        NONE,
        /**
         * In this stub SAMPLING takes the same path in resize as RESIZE_INSIDE and scales the crop
         * down to fit inside the requested size; in the library it only subsamples while loading,
         * so the result can be up to about twice the requested size.
         */
        SAMPLING,
        RESIZE_INSIDE,
        RESIZE_FIT,
        RESIZE_EXACT
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** Result of a crop: the cropped bitmap (when no uri was given) or the uri it was written to, or the error. */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;
        private final int sampleSize;

        CropResult(Bitmap bitmap, Uri uri, Exception error, int sampleSize) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
            this.sampleSize = sampleSize;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        /** The sample size the source image was loaded with. */
        public int getSampleSize() {
            return sampleSize;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix displayMatrix = new Matrix();

    private Bitmap originalBitmap;
    /** originalBitmap turned by degreesRotated; the crop window is in its pixels. */
    private Bitmap bitmap;
    private int degreesRotated;
    private int loadedSampleSize = 1;
    private final Rect cropRect = new Rect();
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(0x99, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        resetCropRect();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.fixAspectRatio = true;
        resetCropRect();
    }

    public void setImageBitmap(Bitmap bitmap) {
        loadedSampleSize = 1;
        setOriginal(bitmap);
    }

    /** Decodes the image at uri on a background thread, then shows it and calls OnSetImageUriCompleteListener. */
    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                int sampleSize = 1;
                Exception error = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    try {
                        BitmapFactory.decodeStream(in, null, options);
                    } finally {
                        in.close();
                    }
                    while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIDE) {
                        sampleSize *= 2;
                    }
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = sampleSize;
                    in = context.getContentResolver().openInputStream(uri);
                    try {
                        decoded = BitmapFactory.decodeStream(in, null, options);
                    } finally {
                        in.close();
                    }
                    if (decoded == null) {
                        error = new RuntimeException("Failed to decode image: " + uri);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = decoded;
                final int resultSampleSize = sampleSize;
                final Exception resultError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            loadedSampleSize = resultSampleSize;
                            setOriginal(result);
                        }
                        if (onSetImageUriCompleteListener != null) {
                            onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, resultError);
                        }
                    }
                });
            }
        }, "crop-load").start();
    }

    private void setOriginal(Bitmap bitmap) {
        originalBitmap = bitmap;
        degreesRotated = 0;
        this.bitmap = bitmap;
        resetCropRect();
    }

    /** Sets the crop window, in pixels of the (rotated) image. */
    public void setCropRect(Rect rect) {
        if (bitmap != null && rect != null) {
            cropRect.set(rect);
            if (!cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                resetCropRect();
            }
            invalidate();
        }
    }

    /** Turns the image by degrees (clockwise) on top of its current rotation; the crop window is centred again. */
    public void rotateImage(int degrees) {
        if (originalBitmap == null) {
            return;
        }
        degreesRotated = ((degreesRotated + degrees) % 360 + 360) % 360;
        if (degreesRotated == 0) {
            bitmap = originalBitmap;
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(degreesRotated);
            bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(),
                    matrix, true);
        }
        resetCropRect();
    }

    public int getRotatedDegrees() {
        return degreesRotated;
    }

    public void setRotatedDegrees(int degrees) {
        if (degrees != degreesRotated) {
            rotateImage(degrees - degreesRotated);
        }
    }

    /**
     * Crops on a background thread, resizes to reqWidth x reqHeight as options say, and writes the image to saveUri
     * (or, with a null uri, hands back the bitmap); then calls OnCropImageCompleteListener.
     */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat saveCompressFormat,
                                      final int saveCompressQuality, final int reqWidth, final int reqHeight,
                                      final RequestSizeOptions options) {
        final Bitmap source = bitmap;
        final Rect rect = new Rect(cropRect);
        final int sampleSize = loadedSampleSize;
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                CropResult result;
                try {
                    Bitmap cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
                    cropped = resize(cropped, reqWidth, reqHeight, options);
                    if (saveUri != null) {
                        // A file uri gets a plain stream: the resolver's stream fails on close under the host.
                        OutputStream out = "file".equals(saveUri.getScheme()) ? new FileOutputStream(saveUri.getPath())
                                : context.getContentResolver().openOutputStream(saveUri);
                        try {
                            cropped.compress(saveCompressFormat, saveCompressQuality, out);
                        } finally {
                            out.close();
                        }
                        if (cropped != source) {
                            cropped.recycle();
                        }
                        result = new CropResult(null, saveUri, null, sampleSize);
                    } else {
                        result = new CropResult(cropped, null, null, sampleSize);
                    }
                } catch (Exception e) {
                    result = new CropResult(null, saveUri, e, sampleSize);
                }
                final CropResult cropResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onCropImageCompleteListener != null) {
                            onCropImageCompleteListener.onCropImageComplete(CropImageView.this, cropResult);
                        }
                    }
                });
            }
        }, "crop-save").start();
    }

    private static Bitmap resize(Bitmap bitmap, int reqWidth, int reqHeight, RequestSizeOptions options) {
        if (reqWidth <= 0 || reqHeight <= 0 || options == null || options == RequestSizeOptions.NONE) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (options == RequestSizeOptions.RESIZE_EXACT) {
            return scale(bitmap, reqWidth, reqHeight);
        }
        float ratio = Math.min(reqWidth / (float) width, reqHeight / (float) height);
        if (ratio < 1 || options == RequestSizeOptions.RESIZE_FIT) {
            return scale(bitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)));
        }
        return bitmap;
    }

    private static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Centred window of the aspect ratio as large as fits, or the whole image when the ratio is free. */
    private void resetCropRect() {
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (fixAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            cropHeight = width * aspectRatioY / aspectRatioX;
            if (cropHeight > height) {
                cropHeight = height;
                cropWidth = height * aspectRatioX / aspectRatioY;
            }
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        cropRect.set(left, top, left + cropWidth, top + cropHeight);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(availableWidth / bitmap.getWidth(), availableHeight / bitmap.getHeight());
        displayMatrix.setScale(scale, scale);
        displayMatrix.postTranslate(getPaddingLeft() + (availableWidth - bitmap.getWidth() * scale) / 2,
                getPaddingTop() + (availableHeight - bitmap.getHeight() * scale) / 2);
        canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);

        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF window = new RectF(cropRect);
        displayMatrix.mapRect(image);
        displayMatrix.mapRect(window);
        // Only the dimmed area and a plain border are drawn here, while the library also draws
        // corner handles and, by default, guidelines while the window is touched.
        canvas.drawRect(image.left, image.top, image.right, window.top, dimPaint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, dimPaint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, dimPaint);
        canvas.drawRect(window, borderPaint);
    }
}
