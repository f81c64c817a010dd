/*
 * Test helpers that turn an activity's window into a bitmap, save it as a PNG, count the colours
 * in it, and print a view hierarchy as indented text. draw needs a decor view that has already
 * been laid out. Its bitmap then goes to writePng or distinctColors. viewTree works on any view,
 * laid out or not, and walks the hierarchy on its own.
 */
package com.albevia.budiu;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/** Shared helpers: draw an activity's decor view into a PNG, dump its view tree. */
final class Screens {
    private Screens() {}

    /**
     * With no budiu.out property set, outputDir("shots") gives target/shots, relative to the
     * working directory. Missing parent folders are created too, and the result of mkdirs is not
     * checked.
     */
    static File outputDir(String sub) {
        File dir = new File(System.getProperty("budiu.out", "target"), sub);
        dir.mkdirs();
        return dir;
    }

    /** Draws the decor view into an ARGB_8888 bitmap (needs @GraphicsMode(NATIVE) for real pixels). */
    static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A zero width or height means no layout pass has run, and Bitmap.createBitmap refuses a
        // zero size, so the method fails here with the size in the message.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            throw new IllegalStateException("decor view not laid out: " + decor.getWidth() + "x" + decor.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    static File writePng(Bitmap bitmap, File file) throws IOException {
        // try-with-resources closes the stream both when compress returns false and when it
        // throws. PNG is lossless, so the quality value of 100 has no effect.
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG compression failed");
            }
        }
        return file;
    }

    /** Number of distinct colours in the bitmap: 1 means a blank screenshot. */
    static int distinctColors(Bitmap bitmap) {
        Set<Integer> colors = new HashSet<>();
        // Only every second pixel in each direction is sampled. A 1080x1920 bitmap gives 540x960 =
        // 518,400 reads, and a detail one pixel wide on odd coordinates can be missed.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                colors.add(bitmap.getPixel(x, y));
            }
        }
        return colors.size();
    }

    static String viewTree(View root) {
        StringBuilder sb = new StringBuilder();
        dump(root, 0, sb);
        return sb.toString();
    }

    /**
     * Writes one line per view, depth-first, with the parent before its children and two spaces of
     * indent per level. Each line has the class name, then the id as package:id/name, or as hex
     * when it is not a resource. Then come left and top relative to the parent, the size, any GONE
     * or INVISIBLE state, and a TextView's text.
     */
    private static void dump(View v, int depth, StringBuilder sb) {
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                Resources r = v.getResources();
                sb.append(" id=").append(r.getResourcePackageName(v.getId())).append(":id/").append(r.getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                sb.append(" id=0x").append(Integer.toHexString(v.getId()));
            }
        }
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) sb.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        if (v instanceof TextView) sb.append(" text=\"").append(((TextView) v).getText()).append('"');
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }
}
