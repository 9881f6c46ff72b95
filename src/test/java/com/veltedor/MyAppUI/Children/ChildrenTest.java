/*
 * UI tests for the children list and its face samples. setUp signs in through the real
 * LoginActivity with an account in two organizations and picks the second entry on the selection
 * screen, which leads to the main tabs. row renders each adapter position fresh and matches the
 * child by name; samples counts the sample views in that row and returns -1 when no row matches.
 * takePicture drives CaptureFaceActivity by hand: it rebuilds the activity from the started
 * intent, fires the surface callbacks that a device would fire, and presses the shutter. Tests
 * cover a saved capture and its deletion, a folder that can't be created, and refused camera
 * permission.
 */
package com.veltedor.MyAppUI.Children;

import static com.veltedor.MyAppUI.TestSupport.openFromMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppUI.CameraAndImageSelection.CaptureFaceActivity;
import com.veltedor.MyAppUI.CameraAndImageSelection.CaptureFaceOverlayView;
import com.veltedor.MyAppUI.Login.LoginActivity;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {
    private MainTabBarActivity main;

    @Before
    public void setUp() {
        TestSupport.useServer();
        LocalCacheManager.setShowWelcomeScreen("1");
        // Alice is in two organizations: she picks Riverside Youth Club, the second by name.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditText)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("Passw0rd!");
        // Login runs asynchronously; the selection screen is picked up once it starts.
        login.onClickLogin(null);
        WelcomeSelectActivity select = TestSupport.next(login, WelcomeSelectActivity.class);
        // Item positions are zero-based, so 1 picks the second organization.
        shadowOf((ListView) select.findViewById(R.id.listView)).performItemClick(1);
        main = TestSupport.next(select, MainTabBarActivity.class);
    }

    /** Opens My Campers and returns its list once Alice's two children show. */
    ListView campers() {
        ChildrenFragment children = openFromMore(main, main.getString(R.string.my_campers), ChildrenFragment.class);
        ListView list = children.requireView().findViewById(R.id.listView);
        // Waiting for two entries ensures the children have loaded before any row is read.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        return list;
    }

    /** The row of the child with the given name, as the list shows it. */
    static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView inflates a new row each call, so the text and samples reflect the
            // adapter's current data rather than what is on screen.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.nameTextView)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    static int samples(ListView list, String name) {
        View row = row(list, name);
        // -1 separates "no such child" from "zero samples".
        return row == null ? -1 : ((LinearLayout) row.findViewById(R.id.samplesLayout)).getChildCount();
    }

    @Test
    public void childrenWithSamplesAddOneFromTheCameraAndDeleteIt() throws Exception {
        ListView list = campers();
        assertEquals(1, samples(list, "Emma Parker"));
        assertEquals(0, samples(list, "Liam Parker"));

        // Liam's add button opens the face capture; the test stands in for the device showing the preview surface.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public Pictures folder lies inside external storage (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots it read first (static) across tests, each of which has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Clearing the static cache makes FileProvider read its roots again for this test's
        // storage.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Permissions are granted and storage paths are set above, so the capture can save its
        // file.
        CaptureFaceActivity capture = takePicture(list);
        // After saving, the capture activity finishes itself with RESULT_OK.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Robolectric does not pass results between activities, so the result is handed to the
        // main activity as onActivityResult would receive it.
        shadowOf(main).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The sample appears only after the main activity has handled the result and the list has
        // refreshed.
        TestSupport.waitFor(() -> samples(list, "Liam Parker") == 1);

        // Tapping the new sample asks first; Yes deletes it.
        View sample = ((LinearLayout) row(list, "Liam Parker").findViewById(R.id.samplesLayout)).getChildAt(0);
        sample.performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping a sample shows a confirmation prompt first; nothing is deleted until Yes is
        // pressed.
        assertEquals(main.getString(R.string.delete_face_sample_prompt), TestSupport.message(prompt));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The other child's sample must remain, so only the tapped sample is deleted.
        TestSupport.waitFor(() -> samples(list, "Liam Parker") == 0);
        assertEquals(1, samples(list, "Emma Parker"));
    }

    @Test
    public void captureThatCannotBeSavedIsCancelled() throws Exception {
        ListView list = campers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage where the app's folder can't be made: its name is taken by a link that leads nowhere.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // /dev/null is a device file, so nothing can exist under it; the link dangles, and making
        // the folder at its name fails.
        Files.createSymbolicLink(new File(pictures, "myapp").toPath(), Paths.get("/dev/null/myapp"));
        CaptureFaceActivity capture = takePicture(list);
        assertTrue(capture.isFinishing());
        // A failed save finishes the activity with RESULT_CANCELED and shows an error dialog.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        assertEquals("Error taking picture. Please try again.", TestSupport.message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void captureWithoutCameraPermissionIsCancelledAndChangesNothing() {
        ListView list = campers();
        row(list, "Liam Parker").findViewById(R.id.addButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Nothing is granted in this test, so the activity asks for camera and storage permission
        // as it starts.
        CaptureFaceActivity capture = Robolectric.buildActivity(CaptureFaceActivity.class, started.intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(capture).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // The capture button is not built until permission is granted.
        assertNull(capture.findViewById(R.id.buttonTakePicture));

        // Keeping the latest dialog lets the test prove that no new one appears.
        Dialog shownBefore = ShadowDialog.getLatestDialog();
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Both permissions are refused, delivered straight to the activity's handler.
        capture.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, shadowOf(capture).getResultIntent());
        // Idling lets the main activity finish handling the cancellation before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog object means the cancellation showed no new dialog.
        assertSame(shownBefore, ShadowDialog.getLatestDialog());
        assertEquals(0, samples(list, "Liam Parker"));
    }

    /** Taps Liam Parker's add button, and on the camera screen that it starts takes a picture; returns that screen. */
    private CaptureFaceActivity takePicture(ListView list) {
        row(list, "Liam Parker").findViewById(R.id.addButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureFaceActivity.class.getName(), started.intent.getComponent().getClassName());
        CaptureFaceActivity capture = Robolectric.buildActivity(CaptureFaceActivity.class, started.intent).setup().get();
        CaptureFaceOverlayView surface = capture.findViewById(R.id.surface);
        // Robolectric creates no real surface, so each registered callback is told that the
        // surface exists, as a device would do; the activity needs this before a picture can be
        // taken.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        capture.findViewById(R.id.buttonTakePicture).performClick();
        return capture;
    }
}
