/*
 * Lets the user take a photo or pick one from the gallery, crops it to a 5:3 region and saves the
 * result in the background. onCreate accepts only an intent with the expected key and the transfer
 * flag, then starts the camera (request 2) or the picker (request 3). onActivityResult checks the
 * returned image with ImageDetectot and passes its bytes to loadImage, which decodes them into the
 * crop view. The save button then calls saveCrop, which cuts and scales the image and hands the
 * bitmap to CropSaveRunnable. The fromTransfer flag lets onStop tell a trip to the camera or
 * gallery apart from the user leaving.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.NotifyThread;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.theme.crop.CropImageView;
import com.baidu.util.ImageDetectot;

import java.io.File;

/**
 * 输入法裁切页面
 */
public final class ImeCropImageActivity extends Activity {
    CropImageView cropView;
    ContentResolver mContentResolver;
    /**
     * Set by saveCrop to block a second save while one is running.
     */
    public boolean saving;
    /**
     * The decoded full image; saveCrop recycles it, so it is valid only until the first save.
     */
    private Bitmap sourceBitmap;
    private int cropAspectX;
    private int cropAspectY;
    private int maxWidth;
    private int maxHeight;
    private int sampleSize;
    Bitmap.CompressFormat compressFormat;
    Uri imageUri = null;
    final Handler mHandler = new Handler();
    /**
     * True while the camera or gallery is in front; onStop clears it once instead of finishing.
     */
    public boolean fromTransfer;

    /**
     * 载入照片
     *
     * @param data    图片数据
     * @param quality 解码采样率
     */
    private final void loadImage(byte[] data, byte quality) {
        mContentResolver = getContentResolver();
        setContentView(R.layout.cropimage);
        ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.theme_crop_preparing), true, false);
        cropView = (CropImageView) findViewById(R.id.image);
        int w = AppState.screenW;
        int h = AppState.screenH;
        if (h > w) w = h;
        // Limits come from the longer screen side. On a 1080×1920 screen, w is 1920, maxW is 1536
        // and maxH is 921, a 5:3 box that matches the crop aspect.
        int maxW = (int) (w * 0.8F);
        int maxH = (int) (maxW * 0.6F);
        Uri imageUri = Uri.parse("file://" + AppState.sysFilePath + AppStrings.atf[29]);
        final int aspectX = 5, aspectY = 3;
        this.cropAspectX = aspectX;
        this.cropAspectY = aspectY;
        this.maxWidth = maxW;
        this.maxHeight = maxH;
        this.sampleSize = quality;
        this.imageUri = imageUri;
        // Uri.parse returns a URI here, so PNG is chosen.
        if (imageUri != null)
            compressFormat = Bitmap.CompressFormat.PNG;
        BitmapFactory.Options options = null;
        // A sample size of 2 or more decodes at reduced resolution; 0 or 1 decodes at full size
        // with default options.
        if (sampleSize > 1) {
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        if (data != null) {
            try {
                // Decode errors are swallowed; a null bitmap then finishes the activity below.
                sourceBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (Exception e) {
            }
        }
        if (sourceBitmap == null) {
            finish();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            cropView.setImageBitmapResetBase(sourceBitmap);
            // The image is centred only when it is shown unscaled.
            if (cropView.getScale() == 1F) cropView.center(true, true);
            cropView.toCrop(this.cropAspectX, this.cropAspectY, getResources().getDrawable(R.drawable.theme_camera_crop_width), getResources().getDrawable(R.drawable.theme_camera_crop_height));
            cropView.invalidate();
            findViewById(R.id.discard).setOnClickListener(new CropCancelListener(this));
            findViewById(R.id.save).setOnClickListener(new CropConfirmListener(this));
            dialog.dismiss();
        }
    }

    /**
     * 保存裁切
     */
    final void saveCrop() {
        // Requires an image loaded by loadImage. A null view, or a save already in progress, makes
        // the call do nothing.
        if (cropView == null || saving)
            return;
        saving = true;
        ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.theme_photo_saving), true, false);
        Rect r = cropView.getCropRect();
        final int width = r.width(), height = r.height();
        // The crop rectangle is copied into a new RGB_565 bitmap of the same size, which drops any
        // alpha.
        Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(croppedImage);
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(sourceBitmap, r, dstRect, null);
        cropView.clear();
        // The source is released right after copying, so it cannot be cropped again.
        sourceBitmap.recycle();
        // loadImage always sets both limits, so the crop is normally scaled to them and cut at the
        // centre.
        if (this.maxWidth != 0 && this.maxHeight != 0) {
            croppedImage = scaleImage(croppedImage, this.maxWidth, this.maxHeight);
        }
        cropView.setImageBitmapResetBase(croppedImage);
        cropView.center(true, true);
        // File writing runs on a separate thread; CropSaveRunnable receives the progress dialog so
        // that it can close it.
        new Thread(new CropSaveRunnable(this, croppedImage, dialog)).start();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        int quality;
        String path;
        // Any result other than OK, including a cancelled camera or picker, ends the activity.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                case 3:
                    path = AppStrings.atf[8] + AppStrings.atf[29];
                    ImageDetectot dt = new ImageDetectot(data, path);
                    quality = dt.check(AppStrings.atf[29], this);
                    // A return of -2 or -1 means failure. Any other value minus one becomes the
                    // decode sample size, so a return of 1 decodes at full resolution.
                    switch (quality) {
                        case -1:
                        case -2:
                            // On -2 the caller receives a cancellation with an intent whose action
                            // is "false"; on -1 a notice is shown instead.
                            if (quality == -2) {
                                Intent intent = new Intent();
                                intent.setAction("false");
                                this.setResult(Activity.RESULT_CANCELED, intent);
                            } else {
                                new NotifyThread(ImeCropImageActivity.this, ImeThemeActivity.themeParseData[24]).start();
                            }
                            finish();
                            break;
                        default:
                            loadImage(dt.src, (byte) (quality - 1));
                            break;
                    }
                    // Closed only after loadImage has already decoded dt.src.
                    dt.close();
                    break;
                default:
                    break;
            }
        } else finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int type = intent.getIntExtra("key", 0);
        // Any launch without this exact key value is refused.
        if (type != 48424) {
            this.finish();
            return;
        }
        fromTransfer = false;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without the transfer flag the activity closes. With it, type 0 means camera capture into
        // the file named by the "output" extra, and any other type means a gallery pick.
        if (intent.getBooleanExtra("transfer", false)) {
            fromTransfer = true;
            if (intent.getIntExtra("type", 0) == 0) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String path = getIntent().getStringExtra("output");
                File img = new File(path);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(img));
                startActivityForResult(intent, 2);
            } else {
                try {
                    intent = new Intent(Intent.ACTION_PICK);

                    intent.setType("image/*");
                    startActivityForResult(intent, 3);
                } catch (Exception e) {
                    // If starting the pick intent throws, the activity closes.
                    finish();
                }
            }
        } else finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing())
            return;
        //跳转拍照或相册时只清除标记，不结束页面
        if (fromTransfer) fromTransfer = false;
        else this.finish();
    }

    /**
     * Scales the bitmap so that it covers width×height while keeping its aspect, then cuts out a
     * centred width×height piece. A scale factor between 0.9 and 1 is skipped, which leaves the
     * image unresampled.
     */
    public Bitmap scaleImage(Bitmap source, int width, int height) {
        Matrix m = null;
        float scale;
        int w = source.getWidth();
        int h = source.getHeight();
        float rw = (float) w / h;
        float rt = (float) width / height;
        Matrix matrix = new Matrix();
        // A source wider than the target ratio is fitted by height, so its width overflows and is
        // cut; otherwise it is fitted by width.
        if (rw > rt) {
            scale = (float) height / h;
            if (scale < 0.9F || scale > 1F) {
                matrix.setScale(scale, scale);
                m = matrix;
            }
        } else {
            scale = (float) width / w;
            if (scale < 0.9F || scale > 1F) {
                matrix.setScale(scale, scale);
                m = matrix;
            }
        }

        Bitmap s = source;
        if (m != null) {
            s = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
        }

        // Once a scaled copy exists, the caller's source is recycled, so only the returned bitmap
        // stays valid.
        if (s != source) {
            source.recycle();
        }
        // For a 2000×1000 source and a 1536×921 target, the scale is 0.921, inside the skip range.
        // This gives dx 464 and dy 79, and the cut starts at (232, 39).
        int dx = Math.max(0, s.getWidth() - width);
        int dy = Math.max(0, s.getHeight() - height);
        Bitmap b = Bitmap.createBitmap(s, dx / 2, dy / 2, width, height);
        // createBitmap can return the same instance when the region covers the whole bitmap, so s
        // is recycled only when b is a different object.
        if (b != s) {
            s.recycle();
        }
        return b;
    }
}
