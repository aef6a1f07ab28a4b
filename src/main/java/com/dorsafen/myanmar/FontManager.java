/*
 * Creates a Typeface from a font file in the app's assets; the font name is used as the asset path
 * without ROOT in front of it.
 */
package com.dorsafen.myanmar;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    public static final String ROOT = "fonts/";
    public static final String FONTAWESOME = "fontawesome-webfont.ttf";

    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }
}
