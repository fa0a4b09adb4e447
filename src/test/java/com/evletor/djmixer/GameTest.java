/*
 * Runs the started game through the calls the engine receives, reading them back from the djmixer
 * log. The expansion file must be in place at its full size before launch, or the game does not
 * start. The other tests then drive lifecycle, frame and touch calls by hand, clearing the log
 * first so only their own lines are compared.
 */
package com.evletor.djmixer;

import static com.evletor.djmixer.Launcher.OBB_SIZE;
import static com.evletor.djmixer.Launcher.gl;
import static com.evletor.djmixer.Launcher.launch;
import static com.evletor.djmixer.Launcher.log;
import static com.evletor.djmixer.Launcher.placeObb;
import static com.evletor.djmixer.Launcher.renderer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.MotionEvent;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    @Test
    public void startsOnlyWithTheExpansionFileInPlace() throws Exception {
        // A file one byte short of OBB_SIZE does not start the game, so the size must match
        // exactly.
        placeObb(OBB_SIZE - 1);
        assertFalse(launch().get().m_bInitialized);

        placeObb(OBB_SIZE);
        DjMixerActivity activity = launch().get();
        assertTrue(Launcher.content(activity) instanceof OpenGLSurfaceView);
        String storage = Environment.getExternalStorageDirectory().getPath();
        assertTrue(log().contains("Engine: nativeInit user=" + activity.getFilesDir().getPath()
                + " data=" + storage + "/Android/obb/com.draleto.djmixer/ media=" + storage
                + "/Music/Crayola/ language=en size=470x320 assets=yes\n"));
    }

    @Test
    public void expansionFileGoneAtStartGivesDataError() {
        DjMixerActivity activity = launch().get();
        // No file was placed, so the completed state leads to the data error dialog instead of the
        // game, and OK finishes the activity after the looper runs.
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Data error", shadowOf(dialog).getTitle().toString());
        assertFalse(activity.m_bInitialized);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheEngine() throws Exception {
        placeObb(OBB_SIZE);
        ActivityController<DjMixerActivity> controller = launch();
        ShadowLog.clear();

        // Pausing and losing focus each pause the engine's menu; resuming without focus logs
        // OnResume but resumes neither the view nor the engine.
        controller.pause().windowFocusChanged(false).resume();
        assertEquals("Activity: OnPause\nEngine: nativeMenuPause\n"
                + "Activity: onWindowFocusChanged(false)\nEngine: nativeMenuPause\nActivity: OnResume\n", log());
        ShadowLog.clear();
        // Regaining focus while resumed is what resumes the GL view and the engine's menu, so both
        // conditions are needed.
        controller.windowFocusChanged(true);
        controller.get().onBackPressed();
        // No frame was drawn in this test, hence destroy after 0 frames.
        controller.pause().stop().destroy();
        assertEquals("Activity: onWindowFocusChanged(true)\nActivity: OnResume GLView\nEngine: nativeMenuResume\n"
                + "on back pressed\nEngine: nativeBackPressed: the game ends\n"
                + "Activity: OnPause\nEngine: nativeMenuPause\nOnStop\n"
                + "Activity: OnDestroy\nEngine: nativeDestroy after 0 frames\n", log());
    }

    @Test
    public void framesRenderUntilTheGameEndsOnce() throws Exception {
        placeObb(OBB_SIZE);
        DjMixerActivity activity = launch().get();
        OpenGLRenderer renderer = renderer(activity);
        ShadowLog.clear();

        // The GL thread's calls are made directly with a GL10 that draws nothing, in the order
        // surface created, resize, then frames.
        renderer.onSurfaceCreated(gl(), null);
        renderer.onSurfaceChanged(gl(), 800, 480);
        renderer.onDrawFrame(gl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        renderer.onDrawFrame(gl());
        // The back press ends the game, and the next frame reports game over and requests destroy.
        // The frame after it adds nothing to the log, so the request is made once.
        renderer.onDrawFrame(gl());
        assertTrue(activity.isFinishing());
        assertEquals("OnSurfaceCreated\nEngine: nativeResume (surface created)\n"
                + "Engine: nativeResize 800x480 assets=yes\nCheck: nativeResize\nEngine: nativeRender frame 1\n"
                + "on back pressed\nEngine: nativeBackPressed: the game ends\n"
                + "Engine: nativeRender frame 2: game over\nDestroy request\n", log());
    }

    /** A touch event with pointers (id, x, y) in turn; the action's pointer index is in action. */
    private static MotionEvent touch(int action, float... pointers) {
        // Pointers come as triples of id, x and y, so 9 floats make 3 pointers; any leftover
        // values are dropped by the integer division.
        int count = pointers.length / 3;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = (int) pointers[3 * i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[3 * i + 1];
            coords[i].y = pointers[3 * i + 2];
        }
        // The event keeps the given action as passed, so a pointer index shifted into it tells
        // which pointer went down or up.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineByPointerId() throws Exception {
        placeObb(OBB_SIZE);
        DjMixerActivity activity = launch().get();
        OpenGLSurfaceView view = (OpenGLSurfaceView) Launcher.content(activity);
        ShadowLog.clear();

        // Pointer index 1 shifted into the action marks the second pointer, here the one with id
        // 7, as the one that changes.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 3, 10, 20));
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 3, 10, 20, 7, 30, 40));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 3, 11, 21, 7, 31, 41));
        // Only the pointer named by the index is reported up, so pointer 3's changed position in
        // this event is not sent.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 3, 11, 21, 7, 32, 42));
        view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 3, 12, 22));

        // Touches reach the engine on another thread, so the test waits for the last expected line
        // before comparing the whole log; the cancel ends pointer 3.
        assertTrue(Launcher.logSays("Engine: nativeTouchUp pointer=3 x=12.0 y=22.0\n"));
        assertEquals("Engine: nativeTouchDown pointer=3 x=10.0 y=20.0\nEngine: nativeTouchDown pointer=7 x=30.0 y=40.0\n"
                + "Engine: nativeTouchMove pointer=3 x=11.0 y=21.0\nEngine: nativeTouchMove pointer=7 x=31.0 y=41.0\n"
                + "Engine: nativeTouchUp pointer=7 x=32.0 y=42.0\nEngine: nativeTouchUp pointer=3 x=12.0 y=22.0\n", log());
    }
}
