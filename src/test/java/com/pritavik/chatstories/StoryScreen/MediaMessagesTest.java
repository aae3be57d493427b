package com.pritavik.chatstories.StoryScreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pritavik.chatstories.R;
import com.pritavik.chatstories.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static com.pritavik.chatstories.StorySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaMessagesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.pauseFrames();
        TestSupport.forgetBlockerErrors();
        TestSupport.server();
        TestSupport.forgetFileProviderRoots();
    }

    private Intent tapThumbnail(View message, String type) {
        message.findViewById(R.id.message_image).performClick();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(type, viewer.getType());
        assertTrue(viewer.getDataString().startsWith("content://com.pritavik.chatstories.provider/"));
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return viewer;
    }

    @Test
    public void imageAndVideoShowSizedThumbnailsThatOpenAViewerThroughTheFileProvider() {
        readCount().setReadMessages(context, 11);
        Activity activity = open(context, STORY1).get();

        View image = message(activity, 3);
        View thumbnail = image.findViewById(R.id.message_image);
        int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.message_image_height);
        int width = thumbnail.getLayoutParams().width, height = thumbnail.getLayoutParams().height;
        assertTrue(height > 0 && height <= maxHeight);
        assertEquals("note_photo.png is 240 x 160", 1.5f, (float) width / height, 0.02f);
        assertEquals(View.GONE, image.findViewById(R.id.play_button).getVisibility());
        assertTrue(tapThumbnail(image, "image/*").getDataString().endsWith("note_photo.png"));

        View video = message(activity, 10);
        assertTrue(video.findViewById(R.id.message_image).getLayoutParams().height > 0);
        assertEquals(View.VISIBLE, video.findViewById(R.id.play_button).getVisibility());
        assertTrue(tapThumbnail(video, "video/*").getDataString().endsWith("clip.mp4"));
    }

    private static int wavDurationMs(Context context) throws Exception {
        try (InputStream in = context.getAssets().open("resources/files/voice.wav")) {
            byte[] header = new byte[44];
            new DataInputStream(in).readFully(header);
            ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            return (int) (wav.getInt(40) * 1000L / wav.getInt(28));
        }
    }

    private boolean shows(ImageView button, int drawable) {
        Bitmap shown = ((BitmapDrawable) button.getDrawable()).getBitmap();
        return shown.sameAs(((BitmapDrawable) context.getDrawable(drawable)).getBitmap());
    }

    @Test
    public void audioSeeksPlaysPausesAndStopsWithItsTime() throws Exception {
        int duration = wavDurationMs(context);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
        final MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        readCount().setReadMessages(context, 6);
        Activity activity = open(context, STORY1).get();

        View audio = message(activity, 5);
        ImageView button = audio.findViewById(R.id.audio_button);
        SeekBar seek = audio.findViewById(R.id.audio_seek);
        MediaPlayer player = created[0];
        assertEquals("00:00", text(audio.findViewById(R.id.uid_story_screen__audio_time)));
        assertTrue(shows(button, R.drawable.play));

        Bundle half = new Bundle();
        half.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, 500);
        seek.performAccessibilityAction(android.R.id.accessibilityActionSetProgress, half);
        frames(activity, 1, 100);
        assertEquals(duration / 2, player.getCurrentPosition());
        assertEquals("00:01", text(audio.findViewById(R.id.uid_story_screen__audio_time)));

        button.performClick();
        assertTrue(player.isPlaying());
        assertTrue(shows(button, R.drawable.pause));
        button.performClick();
        assertFalse(player.isPlaying());
        assertTrue(shows(button, R.drawable.play));

        shadowOf(player).invokeCompletionListener(); // the player reports the end of the file
        assertTrue(shows(button, R.drawable.stop));
        assertEquals(1000, seek.getProgress());
        button.performClick();
        frames(activity, 1, 100);
        assertTrue(shows(button, R.drawable.play));
        assertEquals(0, seek.getProgress());
    }
}
