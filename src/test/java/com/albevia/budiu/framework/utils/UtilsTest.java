/*
 * Robolectric tests of assorted helpers. One saves a user through UserInfoUtil and parses it back
 * from a {"data": ...} JSON wrapper. Another covers StringFilteUtil's filter, CHexConver's hex
 * parsing with rejection of odd lengths, and DirectoryManager's paths before and after createAll
 * on mounted external storage. The last reads SoundUtil's private pool by reflection and checks
 * that playing sound 0 plays the alarm file under the app base folder.
 */
package com.albevia.budiu.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.SoundPool;
import android.os.Environment;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.dir.BuDiuDirectoryContext;
import com.albevia.budiu.framework.bluetooth.utils.CHexConver;
import com.albevia.budiu.framework.bluetooth.utils.SoundUtil;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.dir.DirectoryManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void savedUserIsReadBackTheWayEntryActivityReadsIt() {
        // AppData is initialised first because the saved user is read back through it below.
        AppData.getInstance().init(RuntimeEnvironment.getApplication());
        UserInfo user = new UserInfo();
        user.uid = "42";
        user.babylist = new BabyInfo[] { new BabyInfo() };
        user.babylist[0].mac = "A1B2C3";
        UserInfoUtil.saveUserInfo(user);

        // EntryActivity.isEntryMainScene: {"data": user}
        String stored = AppData.getInstance().getString("user_info_on_local");
        // The stored string is an object whose data member holds the user, so only that member is
        // handed to Gson.
        JsonObject obj = (JsonObject) new JsonParser().parse(stored);
        UserInfo back = new Gson().fromJson(obj.get("data"), UserInfo.class);
        assertEquals("42", back.uid);
        assertEquals("A1B2C3", back.babylist[0].mac);
    }

    @Test
    public void filtersHexAndFolders() {
        // punctuation (ASCII and full width) and blanks go, letters, digits and CJK stay
        assertEquals("宝宝A1好", StringFilteUtil.stringFilter("宝宝 A1!@#（好）。"));

        // Letter case doesn't matter: "0a" gives 0x0a. 0xFD needs the cast because it is above the
        // byte range and equals -3 as a byte.
        assertArrayEquals(new byte[] { (byte) 0xFD, 0x36, 0x0a }, CHexConver.hexStr2Bytes("FD360a"));
        try {
            // Three digits can't make whole bytes; the test passes only on
            // IllegalArgumentException, and any other exception fails it.
            CHexConver.hexStr2Bytes("FD3");
            throw new AssertionError("odd length accepted");
        } catch (IllegalArgumentException expected) {
        }

        // The manager's folders live under external storage, so storage is set to mounted before
        // any folder is built or created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DirectoryManager mgr = new DirectoryManager(new BuDiuDirectoryContext("Budiu"));
        // Before createAll, the user folder is reported as null, not as a path that doesn't exist
        // yet.
        assertNull(mgr.getDir(DirType.USER));
        assertTrue(mgr.createAll());
        File base = new File(Environment.getExternalStorageDirectory(), "Budiu");
        // After createAll, the user folder is the "user" child of the "Budiu" base under external
        // storage.
        assertEquals(new File(base, "user"), mgr.getDir(DirType.USER));
        // EntryActivity and ViewBluetooth append "alarm.mp3" with no separator
        assertEquals(new File(base, "alarm.mp3"), new File(mgr.getDirPath(DirType.APP_BASE) + "alarm.mp3"));
    }

    /** SoundUtil's pool plays the alarm that EntryActivity copies out (its pool is private). */
    @Test
    public void soundUtilPlaysTheAlarm() throws Exception {
        // Robolectric resets shadow state between tests, so mounting is repeated here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AppContext supplies the directory manager used below to build the expected path.
        AppContext.init(RuntimeEnvironment.getApplication());
        // The activity is only built, with no lifecycle calls, which is enough for this call.
        SoundUtil.getInstance().initSoundPool(Robolectric.buildActivity(Activity.class).get());
        SoundUtil.getInstance().playSound(0, 0);

        // The test depends on the private field's name; if it is renamed in SoundUtil, this line
        // throws NoSuchFieldException.
        Field pool = SoundUtil.class.getDeclaredField("sp");
        pool.setAccessible(true);
        // The shadow pool matches by file path, so this string must equal the path the pool
        // loaded, character for character.
        assertTrue(shadowOf((SoundPool) pool.get(SoundUtil.getInstance())).wasPathPlayed(
                AppContext.getInstance().getDirectoryManager().getDirPath(DirType.APP_BASE) + "alarm.mp3"));
    }
}
