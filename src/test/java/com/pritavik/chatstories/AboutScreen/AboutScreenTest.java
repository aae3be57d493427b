package com.pritavik.chatstories.AboutScreen;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.pritavik.chatstories.AboutScreen.view.AboutScreenActivity_;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the about screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    @Test
    public void showsTheGameAndOpensThePolicyAndTheFeedbackMail() throws Exception {
        TestSupport.pauseFrames();
        TestSupport.forgetBlockerErrors();
        Application app = RuntimeEnvironment.getApplication();
        AboutScreenActivity_ activity = Robolectric.buildActivity(AboutScreenActivity_.class).setup().get();

        TextView policy = activity.findViewById(R.id.about_privacy_policy);
        TextView contact = activity.findViewById(R.id.about_contact_email);
        assertEquals("Chat Stories", ((TextView) activity.findViewById(R.id.about_game_name)).getText().toString());
        assertEquals("https://chatstories.example/privacy", policy.getText().toString());
        assertEquals("feedback@chatstories.example", contact.getText().toString());

        policy.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://chatstories.example/privacy", view.getDataString());

        contact.performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@chatstories.example", mail.getDataString());
        assertEquals("Chat Stories feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
