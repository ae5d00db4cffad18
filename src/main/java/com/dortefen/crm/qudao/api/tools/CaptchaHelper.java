/*
 * Generates an image captcha on the device. createBitmap picks a new four-character code, stores
 * it in the single shared instance and draws it. getCode then returns that stored text. Because
 * every caller shares one instance, each createBitmap replaces the code that earlier images
 * showed.
 */
package com.dortefen.crm.qudao.api.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 本地生成的图形验证码：createBitmap 生成新的验证码并画成图片，getCode 返回最近一次的验证码文字。
 */
public class CaptchaHelper {

    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int WIDTH = 120;
    private static final int HEIGHT = 40;
    private static final int CODE_LENGTH = 4;
    private static final int LINE_COUNT = 4;

    private static CaptchaHelper instance;

    private final Random random = new Random();
    private String code = "";

    public static synchronized CaptchaHelper getInstance() {
        if (instance == null) {
            instance = new CaptchaHelper();
        }
        return instance;
    }

    /**
     * Picks a new code and draws it with random colours, offsets and slants over a few noise
     * lines.
     */
    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        // The code is stored before drawing, so getCode matches the image this call returns.
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.7f);
        paint.setFakeBoldText(true);
        // step is 120 / 5 = 24; the text size is 40 * 0.7 = 28.
        int step = WIDTH / (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            paint.setTextSkewX(random.nextFloat() - 0.5f);
            // Character i starts at x = 24 * i + 12 plus 0 to 11 (the first at 12 to 23, the last
            // at 84 to 95), with its baseline at 28 plus 0 to 7.
            canvas.drawText(code.substring(i, i + 1), step * i + step / 2 + random.nextInt(step / 2),
                    HEIGHT * 0.7f + random.nextInt(HEIGHT / 5), paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /** The code drawn by the last createBitmap(). */
    public String getCode() {
        return code;
    }

    /** A darkish colour, readable on white. */
    private int randomColor() {
        // Each channel lies in 0 to 159.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
