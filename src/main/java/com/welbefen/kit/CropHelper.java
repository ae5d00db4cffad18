/*
 * Builds an intent that carries the source and output URIs and a target size, then launches
 * CropActivity for a result. CropActivity reads those extras, calls cropSquare to decode a centred
 * square from the source path, previews it, and on confirm writes it as JPEG to the output path.
 * The size travels as the EXTRA_SIZE extra; when configure() was not called the activity falls
 * back to AVATAR_SIZE, so the output is the same either way.
 */
package com.welbefen.kit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbefen.kit.internal.BaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops an image file into another (they may be the same file):
 * from(source, output).configure().start(activity). The crop screen answers the activity with
 * REQUEST_CROP and RESULT_OK once the output is written, RESULT_CANCELED otherwise.
 */
public class CropHelper {

    /**
     * Request code handed to startActivityForResult; the launching activity matches it in
     * onActivityResult.
     */
    public static final int REQUEST_CROP = 6709;

    static final String EXTRA_SIZE = "crop_size";

    /** Side of the square avatar that configure() asks for. */
    private static final int AVATAR_SIZE = 640;

    private final Intent intent = new Intent();

    private CropHelper(Uri source, Uri output) {
        intent.setData(source);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
    }

    public static CropHelper from(Uri source, Uri output) {
        return new CropHelper(source, output);
    }

    /**
     * A square crop at most AVATAR_SIZE pixels wide.
     */
    public CropHelper configure() {
        intent.putExtra(EXTRA_SIZE, AVATAR_SIZE);
        return this;
    }

    public void start(Activity activity) {
        // Setting the class makes the intent explicit, aimed at CropActivity in the caller's own
        // package.
        intent.setClass(activity, CropActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * The largest centred square of the image file, scaled down to size; null when the file is no
     * image. (Source and output are "file:" URIs, as the callers pass them.)
     */
    static Bitmap cropSquare(String path, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int side = Math.min(bounds.outWidth, bounds.outHeight);
        // Doubles the sample size while the halved short side would still reach size, so the
        // decoded short side stays at least size. Example: a 4000x3000 file with size 640 stops at
        // 4 (3000/8 = 375 is below 640), decoding about 1000x750.
        while (side / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap image = BitmapFactory.decodeFile(path, options);
        if (image == null) {
            return null;
        }
        // The side is taken again from the decoded bitmap, as the decoder's output dimensions need
        // not be exactly the file's divided by the sample size. For 1000x750 the square starts at
        // x 125, y 0, is 750 wide, and is then scaled to 640.
        side = Math.min(image.getWidth(), image.getHeight());
        Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
        return side > size ? Bitmap.createScaledBitmap(square, size, size, true) : square;
    }

    /**
     * Shows the cropped square with a cancel and a confirm button; confirming writes it as JPEG to
     * the output.
     */
    public static class CropActivity extends BaseActivity {

        private Bitmap cropped;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Uri source = getIntent().getData();
            final Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            int size = getIntent().getIntExtra(EXTRA_SIZE, AVATAR_SIZE);
            // A missing source, a file that is not an image, or no output URI ends the screen at
            // once with RESULT_CANCELED.
            cropped = source == null ? null : cropSquare(source.getPath(), size);
            if (cropped == null || output == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.BLACK);
            ImageView preview = new ImageView(this);
            preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            preview.setImageBitmap(cropped);
            // Zero height with weight 1 lets the preview take all the height left over by the
            // button row.
            root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            LinearLayout buttons = new LinearLayout(this);
            Button cancel = new Button(this);
            cancel.setText(R.string.mx_cancel);
            Button confirm = new Button(this);
            confirm.setText(R.string.mx_ok);
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            root.addView(buttons);
            setContentView(root);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (save(output)) {
                        // The output URI is echoed in the result so the caller can read it without
                        // keeping its own copy.
                        setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            });
        }

        private boolean save(Uri output) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(output.getPath());
                // Quality 90; compress returning false gives false just as an IOException does,
                // and both lead the confirm handler to RESULT_CANCELED.
                return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                Log.e("CropHelper", "cannot write " + output, e);
                return false;
            } finally {
                if (out != null) {
                    try {
                        // A failure while closing is swallowed, so the result already computed
                        // stands.
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
