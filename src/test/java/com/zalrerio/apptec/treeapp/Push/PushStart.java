/*
 * Shared push helpers plus a runnable entry point. deliver feeds one JSON message to the listener
 * service registered in the manifest, started drains the activities launched since the last drain,
 * and loadImages waits for a dialog's two images. run chains these over the files listed in the
 * messages system property. It prints each started intent and, for dialog intents, the built
 * dialog's texts and whether its images loaded.
 */
package com.zalrerio.apptec.treeapp.Push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start here: delivers the push messages named by -Dmessages (JSON files of custom fields, in
 * order) to the app through the Pushe stand-in, and prints what the app did after each.
 */
@RunWith(RobolectricTestRunner.class)
public class PushStart {

    /** Hands one push to the service that the manifest registers, as the Pushe SDK does. */
    static void deliver(String message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MyPushListener.class).putExtra("message", message).putExtra("content", "{}");
        // Resolving the service through the package manager uses the manifest's registration
        // instead of naming the class, so a missing registration fails here.
        String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        // create, one startCommand with start id 1, and destroy run the whole service life cycle
        // for one push. The listener parses both extras as JSON, so content is an empty object.
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                .create().startCommand(0, 1).destroy();
    }

    static List<Intent> started() {
        List<Intent> all = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so one call of started empties
        // the record and the next call returns only later starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            all.add(i);
        }
        return all;
    }

    static void loadImages(DialogPushActivity d) throws InterruptedException {
        // Polls at most 250 times. Each round sleeps 20 ms of real time, then idles the paused
        // main looper by 300 ms to run callbacks posted there, until both logo and banner have
        // drawables. If they never load, it returns after about five seconds of sleeping without
        // failing.
        for (int i = 0; i < 250 && (d._logo.getDrawable() == null || d._banner.getDrawable() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    @Test
    public void run() throws Exception {
        // Routes android.util.Log output to standard output, so logged errors appear between the
        // printed results.
        ShadowLog.stream = System.out;
        for (String file : System.getProperty("messages").split(",")) {
            System.out.println("== " + file);
            deliver(Files.readString(Path.of(file)));
            List<Intent> started = started();
            if (started.isEmpty()) {
                System.out.println("started no activity");
            }
            for (Intent i : started) {
                System.out.println("started: action=" + i.getAction() + " data=" + i.getData()
                        + " component=" + i.getComponent() + " extras=" + i.getExtras());
                if (i.getComponent() != null
                        && i.getComponent().getClassName().equals(DialogPushActivity.class.getName())) {
                    DialogPushActivity dialog = Robolectric.buildActivity(DialogPushActivity.class, i).setup().get();
                    loadImages(dialog);
                    System.out.println("dialog: title=" + dialog._title.getText()
                            + " | description=" + dialog._description.getText()
                            + " | button=" + dialog._btn.getText()
                            + " | logo loaded=" + (dialog._logo.getDrawable() != null)
                            + " | banner loaded=" + (dialog._banner.getDrawable() != null));
                }
            }
        }
    }
}
