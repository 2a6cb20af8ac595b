/*
 * Static helpers over the application context's resources: a variant's display name found by
 * resource name, a tablet test on the smallest screen width, and the display metrics.
 */
package com.valvodex.generic;

import android.content.Context;
import android.util.DisplayMetrics;

public class GenAppUtils {

    /**
     * The variant's name from the string resource GenVariantName_VARIANT, or the variant itself
     * when there is none.
     */
    public static String getLocalizedVariantName(String variant) {
        Context context = GenericApplication.getAppContext();
        // getIdentifier returns 0 when no string resource has that name; for variant "x" it looks
        // up GenVariantName_x.
        int id = context.getResources().getIdentifier("GenVariantName_" + variant, "string", context.getPackageName());
        return id == 0 ? variant : context.getString(id);
    }

    /**
     * A tablet has a smallest screen width of 600 dp or more.
     */
    public static boolean isDeviceTablet() {
        return GenericApplication.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return GenericApplication.getAppContext().getResources().getDisplayMetrics();
    }
}
