/*
 * Colour and size helpers: a channel-by-channel blend of a colour towards a grey level, the fixed
 * size of a large puzzle thumbnail, and a lookup of a colour resource.
 */
package com.valvodex.generic;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

public class GenGraphicUtils {

    /** Side of a large puzzle thumbnail, in dp. */
    private static final int PUZZLE_LARGE_THUMBNAIL_SIZE = 200;

    /**
     * Moves each channel of color towards the grey level towards, keeping strength (0 to 1) of its
     * distance from it: strength 1 leaves the color as it is.
     */
    public static int makeGrayColorLighter(int color, float strength, int towards) {
        // Example: red 200, towards 255, strength 0.5 gives round(255 + (200 - 255) * 0.5) =
        // round(227.5) = 228, and strength 0 gives 255. Color.rgb makes the result opaque whatever
        // the input's alpha.
        return Color.rgb(Math.round(towards + (Color.red(color) - towards) * strength),
                Math.round(towards + (Color.green(color) - towards) * strength),
                Math.round(towards + (Color.blue(color) - towards) * strength));
    }

    public static int getPuzzleLargeThumbnailSize() {
        return PUZZLE_LARGE_THUMBNAIL_SIZE;
    }

    public static int colorRes(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
