package com.belnonix.controller.profile;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonix.R;
import com.belnonix.ServerTestCase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** What the profile tests share: members with photos, and reading the profile's lists. */
abstract class ProfileTestCase extends ServerTestCase {

    /** A small JPEG of one colour, as a camera or the gallery would hand it over. */
    static byte[] jpeg(int rgb) {
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    /** Uploads a photo as the member (server call) and returns its pic_id. */
    static String upload(String cookie, int rgb) {
        String picture = Base64.getEncoder().encodeToString(jpeg(rgb));
        return call("POST", "photo/upload", Map.of("picture", picture), cookie).get("pic_id").getAsString();
    }

    static String memberId(String cookie) {
        return call("GET", "user/profil", null, cookie).getAsJsonObject("user").get("id").getAsString();
    }

    /** The visible texts of each row of the panel's list, joined by " | ". */
    static List<String> rows(View panel) {
        ListView list = panel.findViewById(R.id.item_list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            StringBuilder text = new StringBuilder();
            collect(adapter.getView(i, null, list), text);
            rows.add(text.toString());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            text.append(text.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** The bitmap an image view shows, or null while it shows none. */
    static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
