package com.dortefen.crm.qudao.testing;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** Reads a QR code off the screen, as a phone's camera would. */
public final class QrImage {

    private QrImage() {
    }

    /** The text of the QR code the view shows, once its image has loaded. */
    public static String text(final ImageView view) throws Exception {
        StandIns.waitFor(() -> view.getDrawable() instanceof BitmapDrawable, 20000);
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }
}
