package com.evletor.djmixer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draleto.djmixer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.microedition.khronos.opengles.GL10;

/**
 * The start: Android's part for DjMixerActivity under Robolectric, and no more. It places the
 * expansion file named by -Dobb where the phone keeps it, starts and binds the download service
 * that the activity asks for, takes the activity through its lifecycle and plays the GL thread's
 * calls. It prints the app's log and what the screen shows. The tests use its parts; the README's
 * start command runs it, the test command does not.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    static final String OBB_NAME = "main.19.com.draleto.djmixer.obb";
    static final long OBB_SIZE = 60195630L;

    /** The folder where the phone keeps this package's expansion files. */
    static File obbFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.draleto.djmixer");
        folder.mkdirs();
        return folder;
    }

    /** A sparse expansion file of the given size, in place. */
    static File placeObb(long size) throws Exception {
        File obb = new File(obbFolder(), OBB_NAME);
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            file.setLength(size);
        }
        return obb;
    }

    /**
     * Creates the activity; when it asks for the download service, starts that service and hands
     * its binder to the bind. Then start, resume, window focus, and the main looper runs dry.
     */
    static ActivityController<DjMixerActivity> launch() {
        ActivityController<DjMixerActivity> controller = Robolectric.buildActivity(DjMixerActivity.class).create();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            ObbDownloaderService service = Robolectric.buildService(ObbDownloaderService.class, started)
                    .create().startCommand(0, 1).get();
            shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), service.onBind(started));
        }
        controller.start().resume().visible().windowFocusChanged(true);
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The content view that StartApp sets; the game's GL view once the game has started. */
    static View content(DjMixerActivity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static OpenGLRenderer renderer(DjMixerActivity activity) {
        return ((OpenGLSurfaceView) content(activity)).mRenderer;
    }

    /** A GL10 that takes every call and draws nothing: there is no GPU here. */
    static GL10 gl() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> null);
    }

    /** The app's log lines with the tag "djmixer" (the engine stand-in's among them), in order. */
    static String log() {
        return log("djmixer");
    }

    static String log(String tag) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    /** Waits up to five seconds for a line from another thread (the GL thread, a copy). */
    static boolean logSays(String line) throws InterruptedException {
        for (int i = 0; i < 500 && !log().contains(line); i++) {
            Thread.sleep(10);
            idle();
        }
        return log().contains(line);
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        String given = System.getProperty("obb", "");
        if (!given.isEmpty()) {
            Files.createSymbolicLink(new File(obbFolder(), OBB_NAME).toPath(), new File(given).getAbsoluteFile().toPath());
        }
        DjMixerActivity activity = launch().get();
        System.out.println("== Screen ==");
        if (activity.m_bInitialized) {
            OpenGLRenderer renderer = renderer(activity);
            renderer.onSurfaceCreated(gl(), null);
            renderer.onSurfaceChanged(gl(), 800, 480);
            for (int frame = 0; frame < 3; frame++) {
                renderer.onDrawFrame(gl());
            }
            activity.onBackPressed();
            renderer.onDrawFrame(gl());
            System.out.println("game view shown; finishing after the back press: " + activity.isFinishing());
        } else {
            for (int id : new int[] {R.id.statusText, R.id.pauseButton, R.id.resumeOverCellular, R.id.wifiSettingsButton}) {
                TextView view = activity.findViewById(id);
                System.out.println(activity.getResources().getResourceEntryName(id) + ": " + view.getText()
                        + (view.isShown() ? "" : " (hidden)"));
            }
        }
    }
}
