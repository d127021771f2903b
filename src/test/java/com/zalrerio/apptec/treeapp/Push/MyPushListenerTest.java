/*
 * Checks how the push listener service turns each message type into an activity start. Dialog
 * pushes open DialogPushActivity with the message fields as extras, and popup and join pushes
 * start a view intent. The key stored in the "pushe" preferences suppresses a message whose key
 * repeats the last one. Messages go in through PushStart.deliver, and outcomes are read by
 * draining the started activities.
 */
package com.zalrerio.apptec.treeapp.Push;

import static com.zalrerio.apptec.treeapp.Push.PushStart.deliver;
import static com.zalrerio.apptec.treeapp.Push.PushStart.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyPushListenerTest {

    /**
     * Builds a complete push message. The fixed text fields match what DialogPushActivityTest
     * expects on screen, and callers choose the type, package name, link and key.
     */
    static JSONObject push(String type, String packageName, String link, String key) throws Exception {
        return new JSONObject().put("type", type).put("title", "Tree Garden").put("description", "Grow trees")
                .put("logo", "file:///logo.png").put("banner", "file:///banner.png").put("link", link)
                .put("packageName", packageName).put("btn_text", "Download").put("key", key);
    }

    private static Intent onlyStarted() {
        List<Intent> started = started();
        assertEquals(1, started.size());
        // Every start must carry FLAG_ACTIVITY_NEW_TASK, because the service starts activities
        // from a context that is not an activity.
        assertTrue((started.get(0).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started.get(0);
    }

    private static void assertViewStarted(String data) {
        Intent view = onlyStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(data, view.getDataString());
    }

    /**
     * Reads the last handled key; the empty default means no key has been stored.
     */
    private static String lastKey() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pushe", 0).getString("key", "");
    }

    @Test
    public void siteDialogStartsOfferWithExtras() throws Exception {
        JSONObject message = push("dialog", "site", "https://store.example/app/x", "k1");
        deliver(message.toString());
        Intent dialog = onlyStarted();
        assertEquals(DialogPushActivity.class.getName(), dialog.getComponent().getClassName());
        for (String extra : new String[] {"title", "description", "logo", "banner", "link", "btn_text"}) {
            assertEquals(message.getString(extra), dialog.getStringExtra(extra));
        }
    }

    @Test
    public void packageDialogStartsOnlyWhenPackageIsMissing() throws Exception {
        // A real package name is offered only while that package is missing. The first push opens
        // the dialog. Once the package manager reports the package installed, a second push starts
        // nothing; it uses a fresh key so it is not skipped as a repeat.
        deliver(push("dialog", "com.example.game", "l", "k1").toString());
        assertEquals(DialogPushActivity.class.getName(), onlyStarted().getComponent().getClassName());

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        deliver(push("dialog", "com.example.game", "l", "k2").toString());
        assertTrue(started().isEmpty());
    }

    @Test
    public void popupViewsTgResolveLink() throws Exception {
        deliver(push("popup", "site", "treechannel", "k1").toString());
        assertViewStarted("tg://resolve?domain=treechannel");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        deliver(push("popup", "site", "treechannel", "k2").toString());
        assertTrue(started().isEmpty());
    }

    @Test
    public void joinViewsLink() throws Exception {
        deliver(push("join", "site", "https://t.example/joinchat/abc", "k1").toString());
        assertViewStarted("https://t.example/joinchat/abc");
    }

    @Test
    public void lastKeyIsKeptAndRepeatActsOnce() throws Exception {
        // Keys A, A, B, A give three starts. The second A equals the stored key and is skipped,
        // while B and the final A each differ from the key before them.
        for (String key : new String[] {"A", "A", "B", "A"}) {
            deliver(push("join", "site", "l", key).toString());
        }
        assertEquals(3, started().size());
        assertEquals("A", lastKey());
    }

    @Test
    public void emptyIncompleteAndUnknownMessagesStartNothing() throws Exception {
        // An empty object and a message without a key start nothing and store no key. An unknown
        // type with a key stores that key yet starts nothing, so the key is saved before the type
        // is dispatched.
        deliver("{}");
        JSONObject noKey = push("join", "site", "l", "k1");
        noKey.remove("key");
        deliver(noKey.toString());
        assertTrue(started().isEmpty());
        assertEquals("", lastKey());

        deliver(push("other", "site", "l", "U").toString());
        assertTrue(started().isEmpty());
        assertEquals("U", lastKey());
    }
}
