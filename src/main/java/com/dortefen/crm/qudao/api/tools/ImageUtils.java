/*
 * Static helpers for picture files: choosing a decode sample size, decoding a downsampled bitmap,
 * building a timestamped path under /sdcard/myImage, resolving a picked image's file path from an
 * Intent, and deleting a file. decodeSampledBitmap reads the image bounds first and passes them to
 * calculateInSampleSize. getPathFromIntent falls back to getDocumentId when the direct query
 * yields no path.
 */
package com.dortefen.crm.qudao.api.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ImageUtils {

    /**
     * 计算缩放大小
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // raw img's height and width
        final int height = options.outHeight;
        // options must already hold outWidth and outHeight from a bounds-only decode.
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 宽度压缩比例同高度压缩比例相比，选小者
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // The smaller ratio is taken so neither side ends up much under its target. For a
            // 2000×3000 image against 480×800, the height ratio is round(3.75) = 4 and the width
            // ratio is round(4.17) = 4, giving 4.
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // 1 means no downsampling, which is used when both sides already fit.
        return inSampleSize;
    }

    /**
     * 返回采样图片
     *
     * @param path
     * @return
     */
    public static Bitmap decodeSampledBitmap(final String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 首先只读取图片尺寸
        options.inJustDecodeBounds = true;
        // Bounds-only decode: it returns no bitmap and only fills outWidth and outHeight, which
        // the next step reads.
        BitmapFactory.decodeFile(path, options);
        // 计算压缩比
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        // The flag must be cleared, or the second decode would again return no pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 获取图片路径，并创建文件夹
     *
     * @return
     */
    @SuppressLint("SdCardPath")
    public static String createImagePath() {
        new DateFormat();
        // File name is the current local time to the second plus ".jpg".
        String imageName = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        // 路径
        final File imageFileDirectory = new File("/sdcard/myImage/");
        // Only the directory is created; the returned path points to a file that does not exist
        // yet.
        if (!imageFileDirectory.exists()) {
            imageFileDirectory.mkdirs();
        }
        return "/sdcard/myImage/" + imageName;
    }

    public static String getPathFromIntent(final Context ctx,final Intent data) {
        String photoPath = "";
        final String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Asks the intent's content Uri for its DATA column, which holds a file path when the
        // provider supplies one.
        final Cursor cursor = ctx.getContentResolver().query(data.getData(), filePathColumn, null, null, null);
        if (cursor.moveToFirst()) {
            final int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            photoPath = cursor.getString(columnIndex);
            // 文档类型的Uri需通过文档ID查询图片路径
            if (photoPath == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // A null path on API 19 and above is treated as a document Uri. Its ID such as
                // "image:42" is split, and "42" is looked up as a row _ID in external images.
                String wholeID = getDocumentId(data.getData());
                String id = wholeID.split(":")[1];
                String[] column = { MediaStore.Images.Media.DATA };
                String sel = MediaStore.Images.Media._ID + "=?";
                Cursor mediaCursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[]{id}, null);
                int mediaColumnIndex = mediaCursor.getColumnIndex(column[0]);
                if (mediaCursor.moveToFirst()) {
                    photoPath = mediaCursor.getString(mediaColumnIndex);
                }
                mediaCursor.close();
            }
        }
        cursor.close();
        // Returns "" when the first query has no rows, and may return null when neither query
        // yields a path.
        return photoPath;
    }

    /**
     * Expects path segments "document" and then an ID, e.g. "/document/image:42" gives "image:42".
     * Anything else throws IllegalArgumentException.
     */
    public static String getDocumentId(Uri documentUri) {
        final List<String> paths = documentUri.getPathSegments();
        if (paths.size() < 2) {
            throw new IllegalArgumentException("Not a document: " + documentUri);
        }
        if (!"document".equals(paths.get(0))) {
            throw new IllegalArgumentException("Not a document: " + documentUri);
        }
        return paths.get(1);
    }

    /**
     * 删除图片
     *
     * @param uri
     */
    public static void deleteFile(final String uri) {
        final File deleteFile = new File(uri);
        // A missing file is skipped without error, and the result of delete is not checked.
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }
}
