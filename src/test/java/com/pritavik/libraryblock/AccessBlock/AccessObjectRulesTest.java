package com.pritavik.libraryblock.AccessBlock;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.pritavik.chatstories.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AccessObjectRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private AccessObject story1(String file) throws Exception {
        return new AccessObject(context, new ResourceIDBuilder().path("resources/data/story1/" + file));
    }

    @Test
    public void getUriCopiesTheAssetOnceAndGivesItThroughTheFileProvider() throws Exception {
        TestSupport.forgetFileProviderRoots();
        AccessObject image = story1("messages").get("messages").get(3);

        Uri uri = image.getUri(context, "image");
        assertEquals("content://com.pritavik.chatstories.provider/files/note_photo.png", uri.toString());
        File copy = new File(context.getFilesDir(), "note_photo.png");
        try (InputStream asset = context.getAssets().open("resources/files/note_photo.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }

        Files.write(copy.toPath(), new byte[]{7});
        assertEquals(uri, image.getUri(context, "image"));
        assertArrayEquals("the copy is not written again", new byte[]{7}, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void scaleTypesAndTheErrorForAnUnknownOne() throws Exception {
        AccessObject styles = story1("styles");
        assertEquals(ImageView.ScaleType.FIT_CENTER, styles.get("uid_story_overview__likes_icon").getAttributeScaleType());
        assertEquals(ImageView.ScaleType.CENTER_CROP, styles.get("uid_story_overview__cover_image").getAttributeScaleType());

        // no shipped style uses "xy" or an unknown value: entries cached under the game file stand in
        ResourceCache.set(context, new ResourceID("resources/game", "scale_types"),
                new ResourceObject("{\"xy\": {\"scale_type\": \"xy\"}, \"tiled\": {\"scale_type\": \"tiled\"}}"));
        AccessObject entries = new AccessObject(context, new ResourceIDBuilder().path("resources/game").elements("scale_types"));
        assertEquals(ImageView.ScaleType.FIT_XY, entries.get("xy").getAttributeScaleType());
        try {
            entries.get("tiled").getAttributeScaleType();
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("\"tiled\""));
        }
    }
}
