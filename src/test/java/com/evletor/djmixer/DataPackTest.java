/*
 * Checks the path LoadApp takes when the expansion file is not used. A progress dialog stays up
 * while the data pack is copied from the APK assets to the app's external files folder. Then
 * either the game starts, or an error dialog ends the activity. Both tests share loadAsPremium,
 * which waits for the copy's last log line.
 */
package com.evletor.djmixer;

import static com.evletor.djmixer.Launcher.launch;
import static com.evletor.djmixer.Launcher.logSays;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The PREMIUM flavour: neither the obb file nor APK assets, so LoadApp copies the data pack. */
@RunWith(RobolectricTestRunner.class)
public class DataPackTest {
    /**
     * Turning the flag off before LoadApp selects the copy. logSays polls because the copy reports
     * from another thread, and the dialog must be gone once it has reported.
     */
    private static void loadAsPremium(DjMixerActivity activity) throws Exception {
        activity.m_bUseObbFile = false;
        activity.LoadApp();
        ProgressDialog copying = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Preparing game content...", shadowOf(copying).getMessage());
        assertTrue(logSays("Post execute"));
        assertFalse(copying.isShowing());
    }

    @Test
    public void dataPackIsCopiedFromTheAssetsAndTheGameStarts() throws Exception {
        DjMixerActivity activity = launch().get();
        loadAsPremium(activity);

        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/crayoladj_android.vpx")),
                Files.readAllBytes(new File(activity.getExternalFilesDir(null), "crayoladj_android.vpx").toPath()));
        assertTrue(activity.m_bInitialized);
    }

    @Test
    public void failedCopyShowsTheErrorAndEnds() throws Exception {
        DjMixerActivity activity = launch().get();
        // A directory under the data pack's name makes opening the target fail, so the error
        // message ends with the system's reason for that path.
        new File(activity.getExternalFilesDir(null), "crayoladj_android.vpx").mkdirs();
        loadAsPremium(activity);

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(error).getTitle().toString());
        assertTrue(shadowOf(error).getMessage().toString().endsWith("crayoladj_android.vpx (Is a directory)"));
        assertFalse(activity.m_bInitialized);
        // Pressing OK on the error finishes the activity, but only after the main looper runs.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        assertTrue(activity.isFinishing());
    }
}
