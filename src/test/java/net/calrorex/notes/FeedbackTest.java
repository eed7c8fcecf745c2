/*
 * Opens the feedback screen from settings and checks the share intent it builds. The send button
 * stays off for too short a text, then a tag and a picked image are added, and sending starts a
 * chooser that wraps an ACTION_SEND_MULTIPLE mail. A @Before step first uses reflection to reset
 * static state that an earlier test in the same JVM left behind, so that attachment files and
 * their content URIs belong to this test's Application.
 */
package net.calrorex.notes;

import static net.calrorex.notes.EditorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityFeedback;
import com.task.notes.R;

import net.calrorex.notes.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.util.AppHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

/** A31: feedback with a tag, text and one picked image starts an e-mail holding them; too short a text can't be sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {

    /**
     * One JVM runs many tests: AppHolder still holds the Application of an earlier test (so files
     * land in its data folder) and FileProvider keeps that folder as its root. Both are pointed at
     * this test's Application.
     */
    @Before
    public void forgetEarlierApplication() throws Exception {
        Field application = AppHolder.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(AppHolder.getInstance(), null);
        AppHolder.getInstance().init(RuntimeEnvironment.getApplication());
        // FileProvider's static sCache maps authorities to their path strategies; clearing it
        // makes the next lookup build a strategy from the current Application's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void feedbackMailCarriesTagTextAndImage() throws Exception {
        SettingsActivity settings = SettingsTest.openSettings();
        settings.findViewById(R.id.pref_feedback).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class, next).setup().get();
        EditText input = feedback.findViewById(R.id.feedback_input);
        TextView submit = feedback.findViewById(R.id.feedback_submit);
        // This text trims to two letters, too short for the submit button to turn on.
        input.setText("  ab ");
        assertFalse(submit.isEnabled());

        // The first chip in the tags group is clicked, and its text is what the mail body must end
        // with.
        TextView tag = (TextView) ((android.view.ViewGroup) feedback.findViewById(R.id.feedback_tags)).getChildAt(0);
        tag.performClick();

        RecyclerView attachments = feedback.findViewById(R.id.feedback_attachment_recycler);
        // Clicking the first attachment cell starts a picker for a result, and that picker intent
        // is handed back to receiveResult below.
        attachments.getChildAt(0).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // A real 4x4 PNG is written to the cache folder so that the file URI returned as the pick
        // result points at an image that can be decoded.
        File png = new File(feedback.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The image may be added some time after the result arrives, so the test polls until the
        // adapter holds two items: the first cell plus the picked image.
        waitFor(() -> attachments.getAdapter().getItemCount() == 2);
        assertEquals(2, attachments.getAdapter().getItemCount());

        input.setText("The list does not scroll");
        assertTrue(submit.isEnabled());
        assertTrue(ProgramStart.screenshot(feedback, "feedback").length() > 0);
        // Delayed work on the main looper, up to one second ahead, is run before the submit click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        submit.performClick();
        // awaitNextStarted can return other started intents first, so intents are drained until a
        // chooser appears or a wait yields null, and the assertion below rejects a null.
        Intent chooser = ProgramStart.awaitNextStarted(feedback, 10_000);
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = ProgramStart.awaitNextStarted(feedback, 10_000);
        }
        assertNotNull(chooser);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith("The list does not scroll"));
        // The body must start with the typed text and end with a category line built from the
        // clicked tag's label.
        assertTrue(body.endsWith("Category : " + tag.getText()));
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two streams go out for one picked image. Only the first is checked to be a content URI
        // under the app's FileProvider authority, which depends on the cache reset in the @Before
        // step.
        assertEquals(2, streams.size());
        assertTrue(streams.get(0).toString().startsWith("content://" + feedback.getString(R.string.file_provider_authorities)));
    }
}
