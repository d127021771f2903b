/*
 * Runs the offer dialog end to end. Each test delivers a dialog push through the listener service,
 * builds the activity from the intent that push started, then checks views, fonts, images or
 * button behaviour. Because started() drains the queue, open consumes the dialog intent, so later
 * started() calls see only what the dialog itself launched.
 */
package com.zalrerio.apptec.treeapp.Push;

import static com.zalrerio.apptec.treeapp.Push.MyPushListenerTest.push;
import static com.zalrerio.apptec.treeapp.Push.PushStart.deliver;
import static com.zalrerio.apptec.treeapp.Push.PushStart.loadImages;
import static com.zalrerio.apptec.treeapp.Push.PushStart.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.zalrerio.apptec.treeapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class DialogPushActivityTest {

    private static final String LINK = "https://store.example/app/com.example.game/?l=fa";

    /** Opens the offer dialog from the intent that the listener starts. */
    private static DialogPushActivity open(JSONObject message) throws Exception {
        deliver(message.toString());
        // get(0) relies on a "site" dialog push starting exactly one activity, the dialog, as
        // MyPushListenerTest checks.
        return Robolectric.buildActivity(DialogPushActivity.class, started().get(0)).setup().get();
    }

    private static String font(TextView view) {
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void showsOfferWithFontsAndImages() throws Exception {
        // The image URLs point at files under src/test/resources, so loading needs no network; the
        // widths 8 and 32 asserted below are those files' pixel widths.
        String images = "file://" + new File("src/test/resources").getAbsolutePath();
        DialogPushActivity dialog = open(push("dialog", "site", LINK, "k1")
                .put("logo", images + "/logo.png").put("banner", images + "/banner.png"));
        // The images arrive asynchronously, so the image asserts run only after loadImages has
        // polled until both drawables are set.
        loadImages(dialog);

        assertEquals("Tree Garden", dialog._title.getText().toString());
        assertEquals("Grow trees", dialog._description.getText().toString());
        assertEquals("Download", dialog._btn.getText().toString());
        assertTrue(dialog._description.getMovementMethod() instanceof ScrollingMovementMethod);
        assertEquals("fonts/titr.ttf", font(dialog._title));
        assertEquals("fonts/yekan.ttf", font(dialog._description));
        assertEquals("fonts/yekan.ttf", font(dialog._btn));
        assertEquals(8, ((BitmapDrawable) dialog._logo.getDrawable()).getBitmap().getWidth());
        assertEquals(32, ((BitmapDrawable) dialog._banner.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void downloadViewsLinkFinishesAndExits() throws Exception {
        DialogPushActivity dialog = open(push("dialog", "site", LINK, "k1"));
        // The click is expected to call System.exit(0). This security manager turns that call into
        // an exception carrying the status so the test JVM survives, and it lets every other
        // permission check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog._btn.performClick();
            fail();
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Clearing it in finally removes the exit trap for later tests, even when an assertion
            // fails.
            System.setSecurityManager(null);
        }
        Intent view = started().get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(LINK, view.getDataString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void downloadWithoutViewerStaysOpen() throws Exception {
        DialogPushActivity dialog = open(push("dialog", "site", LINK, "k1"));
        // With activity checking on, nothing resolves the store link, so the start fails; the
        // dialog must then record no intent and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog._btn.performClick();
        assertTrue(started().isEmpty());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void backIsIgnoredAndCloseFinishes() throws Exception {
        DialogPushActivity dialog = open(push("dialog", "site", LINK, "k1"));
        // Back is ignored, so only the close button dismisses the offer.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.btn_dialog_close).performClick();
        assertTrue(dialog.isFinishing());
    }
}
