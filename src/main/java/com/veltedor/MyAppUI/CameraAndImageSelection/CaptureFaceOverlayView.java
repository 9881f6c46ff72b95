/*
 * Owns the device camera for the capture screen. It opens the camera and binds its preview to this
 * surface when the surface is created, restarts the preview on size changes, and stops and
 * releases the camera when the surface goes away. CaptureFaceActivity reads the public camera
 * field to take pictures.
 */
package com.veltedor.MyAppUI.CameraAndImageSelection;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CaptureFaceOverlayView extends SurfaceView  implements SurfaceHolder.Callback {

    SurfaceHolder holder;
    public Camera camera;

    public CaptureFaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        holder = getHolder();

        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // the camera could not be opened
        if (camera == null) {
            return;
        }

        Camera.Parameters params = camera.getParameters();
        params.getSupportedPreviewSizes();

        camera.setParameters(params);
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera; failures here are only logged,
            // which leaves camera null, or open but without a preview display.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);  // portrait mode
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }

        camera.stopPreview();
        camera.release();
        // Clearing the field makes a later button press in the activity take its error path.
        camera = null;
    }
}
