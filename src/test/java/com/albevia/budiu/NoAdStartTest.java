package com.albevia.budiu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.albevia.budiu.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A first run while the server has no launch ad: the splash still moves on to the guide. */
public class NoAdStartTest extends AppTestBase {

    @Test
    public void withNoAdTheSplashGoesOnToTheGuide() throws Exception {
        server.stop();
        JsonObject seed = JsonParser.parseReader(new FileReader(StubServer.SEED)).getAsJsonObject();
        // Only the ads change; the rest of the seed is kept as it is.
        seed.add("ads", new JsonArray());
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
        server = StubServer.start(0, file).pointApp();

        // isInited is a static that outlives earlier tests in the same JVM, so it is set back to
        // false before the activity is built.
        EntryActivity.isInited = false;
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place for the read below.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        // Taking the intent empties the record, so the check after the click sees only what the
        // click starts.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // With no ad there is no page to open.
        entry.findViewById(R.id.img_cooperation).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
