package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

/**
 * Noto Sans typefaces from the assets' fonts folder, each created once and reused. Gives null when
 * the font cannot be loaded, so callers keep the default typeface.
 */
public class FontCache {
    private static final String TAG = "FontCache";
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface getTypefaceNotoSans_Bold(Context context) {
        return get(context, "fonts/NotoSans-Bold.ttf");
    }

    public static Typeface getTypefaceNotoSans_Italic(Context context) {
        return get(context, "fonts/NotoSans-Italic.ttf");
    }

    public static Typeface getTypefaceNotoSans_UltraLight(Context context) {
        return get(context, "fonts/NotoSans-UltraLight.ttf");
    }

    private static synchronized Typeface get(Context context, String path) {
        Typeface typeface = cache.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
                cache.put(path, typeface);
            } catch (Exception e) {
                Log.e(TAG, "Loading font failed - " + path);
            }
        }
        return typeface;
    }
}
