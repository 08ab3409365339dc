/*
 * Loads Lato typefaces from the app's assets by fixed path, one method per weight. Each needs a
 * Context only to reach its AssetManager, and AboutUsActivity calls getLato once for each styled
 * view.
 */
package com.bratetro.app.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The Lato typefaces from the app's assets.
 */
public class Fonts {

    public static Typeface getLato(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
    }

    public static Typeface getLatoLight(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");
    }

    public static Typeface getLatoBold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
    }
}
