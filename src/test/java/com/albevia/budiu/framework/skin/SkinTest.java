/*
 * Checks two parts of the skin code. One writes a small zip with a directory entry, a nested file
 * and a top-level file, unpacks it with XZip and compares size and text. The other sets up
 * SkinManager and the ImageFetcher singleton with an image cache and selects skin 0. It then polls
 * an ImageView until the drawable requested through SkinTools appears. A second request with false
 * must leave the view without a drawable.
 */
package com.albevia.budiu.framework.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.albevia.budiu.framework.cache.ImageCache;
import com.albevia.budiu.framework.cache.ImageFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkinTest {

    @Test
    public void unZipFolderKeepsTheArchiveTree() throws Exception {
        // Each run gets a fresh temporary directory, so files from earlier runs cannot satisfy the
        // checks.
        File dir = Files.createTempDirectory("xzip").toFile();
        File zip = new File(dir, "1.skin");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // The explicit "720/" entry comes before the file inside it, and unpacking must recreate
        // that subfolder under the target.
        out.putNextEntry(new ZipEntry("720/"));
        out.putNextEntry(new ZipEntry("720/btn.png"));
        out.write(new byte[] { 1, 2, 3 });
        out.putNextEntry(new ZipEntry("config.xml"));
        out.write("<skin id=\"1\"/>".getBytes("UTF-8"));
        out.close();

        // Concatenating the File with "/1" gives a target folder named 1 inside the temporary
        // directory.
        XZip.UnZipFolder(zip.getAbsolutePath(), dir + "/1");
        // The length must equal the three bytes written for that entry.
        assertEquals(3, new File(dir, "1/720/btn.png").length());
        assertEquals("<skin id=\"1\"/>", new String(Files.readAllBytes(new File(dir, "1/config.xml").toPath()), "UTF-8"));
    }

    @Test
    public void defaultSkinLoadsTheAppDrawableIntoTheView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as BudiuApplication.initSkin
        SkinManager.init(app);
        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(app, "/sdcard/cache_test");
        params.setMemCacheSizePercent(.25f);
        ImageFetcher.getInstance().init(app);
        ImageFetcher.getInstance().addImageCache(params);
        ImageFetcher.getInstance().setImageFadeIn(false);
        assertNotNull(SkinManager.getInstance().loadSkin(0));
        SkinManager.getInstance().setCurSkin(0);

        ImageView view = new ImageView(app);
        SkinTools.getSkinDrawable(view, "common_top_left", SkinTools.IMAGE_TYPE_IMG, true);
        Drawable shown = null;
        // The drawable is read before each idle, so at least one idle has run before a null result
        // is retried. The loop gives up after 500 rounds of 10 ms.
        for (int i = 0; i < 500 && shown == null; i++) {
            shown = view.getDrawable();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("skin image never arrived", shown);

        // With false, the view must already be empty right after the call, with no idling in
        // between.
        SkinTools.getSkinDrawable(view, "common_top_left", SkinTools.IMAGE_TYPE_IMG, false);
        assertNull(view.getDrawable());
    }
}
