/*
 * Replaces the platform's static default typefaces with faces loaded from app assets, so views
 * that fall back to the defaults use these fonts. Views that resolved their typeface before
 * setDefaultFont ran keep the one they already have. getBold returns null until the bold face has
 * loaded.
 */
package com.belnonix.utils.design;

import android.content.Context;
import android.graphics.Typeface;

import com.google.inject.Singleton;

import java.lang.reflect.Field;

@Singleton
public class FontUtil {

    public static String DEFAULT_BOLD_FONT_FILENAME = "fonts/Verdana.ttf";
    public static String DEFAULT_BOLD_ITALIC_FONT_FILENAME = "fonts/Verdana.ttf";
    public static String DEFAULT_ITALIC_FONT_FILENAME = "fonts/Arial Regular.ttf";
    public static String DEFAULT_NORMAL_FONT_FILENAME = "fonts/Arial Regular.ttf";

    private Typeface bold;

    public void setDefaultFont(Context context) {
        try {
            // bold is assigned first, so getBold returns it even if a later step throws.
            bold = Typeface.createFromAsset(context.getAssets(), DEFAULT_BOLD_FONT_FILENAME);

            final Typeface italic = Typeface.createFromAsset(context.getAssets(), DEFAULT_ITALIC_FONT_FILENAME);
            final Typeface boldItalic = Typeface.createFromAsset(context.getAssets(), DEFAULT_BOLD_ITALIC_FONT_FILENAME);
            final Typeface normal = Typeface.createFromAsset(context.getAssets(), DEFAULT_NORMAL_FONT_FILENAME);

            // Reflection writes Typeface's static fields, so code that reads them afterwards gets
            // the asset faces.
            Field field = Typeface.class.getDeclaredField("DEFAULT");
            field.setAccessible(true);
            field.set(null, normal);

            field = Typeface.class.getDeclaredField("MONOSPACE");
            field.setAccessible(true);
            field.set(null, normal);

            field = Typeface.class.getDeclaredField("SANS_SERIF");
            field.setAccessible(true);
            field.set(null, normal);

            field = Typeface.class.getDeclaredField("DEFAULT_BOLD");
            field.setAccessible(true);
            field.set(null, bold);

            field = Typeface.class.getDeclaredField("sDefaults");
            field.setAccessible(true);
            // The array order matches the style constants NORMAL, BOLD, ITALIC and BOLD_ITALIC (0
            // to 3), which defaultFromStyle uses to index sDefaults.
            field.set(null, new Typeface[]{
                    normal, bold, italic, boldItalic
            });

        } catch (Exception e) {
            // Any failure, such as a missing asset or a field absent on this platform version, is
            // only logged; fields set before the failure keep their new faces.
            e.printStackTrace();
        }
    }

    public Typeface getBold() { return bold; }
}
