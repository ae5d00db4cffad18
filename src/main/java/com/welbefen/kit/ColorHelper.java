/*
 * Turns AARRGGBB hex strings, with or without a leading "0x", into packed ARGB ints, either as
 * given or darkened through HSV, and builds a pressed-state background from one. Digits after the
 * first eight are ignored, and too-short or non-hex text throws.
 */
package com.welbefen.kit;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

public class ColorHelper {

    public static int shadeColor(String rgb, double k) throws Exception {
        if (TextUtils.isEmpty(rgb) || rgb.length() < 8)
            throw new Exception("ARGB string invalid");
        if (!rgb.startsWith("0x"))
            rgb = "0x" + rgb;

        String sA = rgb.substring(2, 4);
        String sR = rgb.substring(4, 6);
        String sG = rgb.substring(6, 8);
        String sB = rgb.substring(8, 10);

        int a = Integer.valueOf(sA, 16);
        int r = Integer.valueOf(sR, 16);
        int g = Integer.valueOf(sG, 16);
        int b = Integer.valueOf(sB, 16);

        float[] hsv = new float[3];
        Color.RGBToHSV(r, g, b, hsv);
        // Only the value channel is scaled and hue and saturation are kept, so with k = 0.8 a
        // value of 0.5 becomes 0.4, a 20% darker shade.
        hsv[2] *= k;
        return Color.HSVToColor(a, hsv);
    }

    public static int parseArgb(String rgb) throws Exception {
        if (TextUtils.isEmpty(rgb) || rgb.length() < 8)
            throw new Exception("ARGB string invalid");
        if (!rgb.startsWith("0x"))
            rgb = "0x" + rgb;

        String sA = rgb.substring(2, 4);
        String sR = rgb.substring(4, 6);
        String sG = rgb.substring(6, 8);
        String sB = rgb.substring(8, 10);

        int a = Integer.valueOf(sA, 16);
        int r = Integer.valueOf(sR, 16);
        int g = Integer.valueOf(sG, 16);
        int b = Integer.valueOf(sB, 16);
        // Shifting alpha into the top byte can give a negative int, which is the normal packed
        // form: "FF336699" yields 0xFF336699.
        return (a << 24) + (r << 16) + (g << 8) + b;
    }

    public static StateListDrawable createPressedStateDrawable(String colorString) throws Exception {
        StateListDrawable bg = new StateListDrawable();
        int color = ColorHelper.shadeColor(colorString, 0.8);
        // StateListDrawable uses the first entry whose states all match, so selected-and-pressed
        // must come before pressed-only, or the shaded color would show for it too.
        bg.addState(new int[] { android.R.attr.state_selected,
                android.R.attr.state_pressed }, new ColorDrawable(Color.TRANSPARENT));
        bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(color));
        return bg;
    }
}
