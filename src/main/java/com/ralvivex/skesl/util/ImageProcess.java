/*
 * Loads asset images into views through Picasso, building each URL from a fixed asset prefix plus
 * the relative path.
 */
package com.ralvivex.skesl.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads images packed in the assets through Picasso.
 */
public class ImageProcess {

    private static final String ASSET_URI = "file:///android_asset/";

    public static void loadAssetImage(Context context, String path, ImageView view) {
        Picasso.with(context).load(ASSET_URI + path).into(view);
    }

    public static void loadAssetImage(Context context, String path, ImageView view, int width, int height) {
        Picasso.with(context).load(ASSET_URI + path).resize(width, height).into(view);
    }

    public static void preCacheAssetImage(Context context, String path) {
        // fetch loads the image into Picasso's cache without a target view, so a later load of the
        // same path can be served from there.
        Picasso.with(context).load(ASSET_URI + path).fetch();
    }
}
