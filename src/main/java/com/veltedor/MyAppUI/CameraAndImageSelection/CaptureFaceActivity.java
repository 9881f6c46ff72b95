/*
 * Shows a camera preview and turns one button press into a saved face photo that is returned to
 * the caller. Camera and storage permissions are checked first, and the layout, with its preview
 * surface and camera, is only set up once both are held. The press asks CaptureFaceOverlayView's
 * open camera for a picture. The callback decodes the JPEG bytes, rotates them to portrait when
 * the device is upright, and writes a new JPEG under the shared Pictures directory. It then
 * returns a FileProvider content URI as RESULT_OK, while every failure path sets RESULT_CANCELED
 * and finishes.
 */
package com.veltedor.MyAppUI.CameraAndImageSelection;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;
import com.veltedor.MyAppUI.R;

import java.io.File;
import java.io.FileOutputStream;

public class CaptureFaceActivity extends AppCompatActivity {

    private final static int INTENT_REQUEST_GET_IMAGES_OR_CAMERA = 0x10;

    /**
     * Preview surface whose public camera field is read on each button press; that field is null
     * if opening the camera failed or the surface was destroyed.
     */
    private CaptureFaceOverlayView captureView;
    private Button buttonTakePicture;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If either permission is missing, both are requested and no layout is set, so the preview
        // surface and its camera are only created after onRequestPermissionsResult sees a grant.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{ Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, PermissionsHelper.REQUEST_CAMERA_PERMISSION_CODE);
        }
        else {
            this.setupUI();
        }
    }

    private void setupUI() {
        // Inflating this layout creates the CaptureFaceOverlayView, whose surface callbacks open
        // the camera once the surface exists.
        setContentView(R.layout.activity_capture_face);

        captureView = findViewById(R.id.surface);
        buttonTakePicture = findViewById(R.id.buttonTakePicture);

        View oval = findViewById(R.id.oval);
        TextView text =  findViewById(R.id.textView);

        buttonTakePicture.setOnClickListener((View v) -> {
            // dim and disable the button while the picture is being taken; the activity then
            // finishes either way
            buttonTakePicture.setAlpha(0.5f);
            buttonTakePicture.setEnabled(false);

            oval.setVisibility(View.GONE);
            text.setText(getString(R.string.capturing_picture));

            // Receives the JPEG bytes from takePicture; preview is restarted first because the
            // camera stops previewing after a capture.
            Camera.PictureCallback pictureCallback = (byte[] data, Camera camera) -> {
                camera.startPreview();

                if (data == null) {
                    this.setResult(AppCompatActivity.RESULT_CANCELED, new Intent());
                    finish();
                    return;
                }

                try {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data == null ? 0 : data.length);
                    // rotate image to be portrait when the device is held in portrait
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        Matrix matrix = new Matrix();
                        // A 1280x720 landscape capture becomes 720x1280 after this 90 degree turn,
                        // and the last createBitmap argument turns on filtering for the resample.
                        matrix.postRotate(90);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    // Photos go into a "myapp" folder under the shared Pictures directory, which
                    // is created on first use; if it cannot be made, the error path cancels the
                    // result.
                    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "myapp");
                    if (!mediaStorageDir.exists()) {
                        if (!mediaStorageDir.mkdirs()) {
                            this.showCaptureError();
                            return;
                        }
                    }

                    // createTempFile puts a random part between the timestamp prefix and the
                    // suffix, so two captures in the same millisecond still get distinct names.
                    File imageFile = File.createTempFile("myapp_" + System.currentTimeMillis(), ".jpg", mediaStorageDir);
                    FileOutputStream out = new FileOutputStream(imageFile);
                    // Quality 50 on the 0 to 100 JPEG scale keeps the file small at some loss of
                    // detail.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.flush();
                    out.close();

                    Context context = AppContext.context;
                    // getUriForFile throws if no FileProvider with this authority covers the
                    // folder, and the catch below turns that into a cancelled result.
                    Uri imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".com.veltedor.MyAppAPI.Managers.ShareManager", imageFile);

                    // The caller reads the saved image's location from this intent's data URI.
                    Intent i = new Intent();
                    i.setData(imageUri);
                    this.setResult(AppCompatActivity.RESULT_OK, i);
                    finish();
                }
                catch (Exception e) {
                    // the picture could not be saved, so tell the user and cancel
                    new AlertDialog.Builder(this)
                            .setMessage("Error taking picture. Please try again.")
                            .setPositiveButton(android.R.string.ok, null)
                            .show();

                    this.setResult(AppCompatActivity.RESULT_CANCELED, new Intent());
                    this.finish();
                }
            };

            // takePicture can throw a RuntimeException, for example when the camera is not
            // previewing; that case and a missing camera both show the error and cancel.
            if (captureView.camera != null) {
                try {
                    captureView.camera.takePicture(null, null, pictureCallback);
                }
                catch (RuntimeException ignore) {
                    this.showCaptureError();
                }
            }
            else {
                this.showCaptureError();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PermissionsHelper.REQUEST_CAMERA_PERMISSION_CODE) {
            // if this is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setupUI();
            }
            else {
                this.setResult(AppCompatActivity.RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }

    /**
     * Failure path shared by the button handler and the picture callback: it shows an alert, then
     * cancels and closes the activity behind it.
     */
    private void showCaptureError() {
        new AlertDialog.Builder(this)
                .setMessage("Error taking picture. Please try again.")
                .setPositiveButton(android.R.string.ok, null)
                .show();

        this.setResult(AppCompatActivity.RESULT_CANCELED, new Intent());
        this.finish();
    }
}
