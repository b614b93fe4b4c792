/*
 * Opens the back camera once the preview surface exists, turns its preview to match the screen,
 * and gives every preview frame to a ZXing QR reader. surfaceCreated opens the camera and
 * registers this activity for frames, onPreviewFrame tries to decode each frame and finishes on
 * the first success, and surfaceDestroyed stops and releases the camera. surfaceCreated fills
 * previewWidth and previewHeight before the preview starts, and onPreviewFrame reads them to size
 * each frame.
 */
package com.example.administrator.twocodedemo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR code scanner: shows the back camera's preview, decodes each preview frame and, on the first
 * code found, returns its text as the extra "result" with RESULT_OK.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * One reader serves every frame and is reset after each decode attempt, whether it succeeded
     * or not.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    /**
     * These come from the camera's current parameters, and every frame is read with these
     * dimensions.
     */
    private int previewWidth;
    private int previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
        // The camera is opened in surfaceCreated, not here, because the preview needs a surface to
        // draw on.
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // If no camera reports back-facing, camera 0 is used.
        int id = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        try {
            camera = Camera.open(id);
            Camera.getCameraInfo(id, info);
            // getRotation gives 0 to 3, so this yields degrees. For example, sensor 90 with
            // rotation 3 gives (90 - 270 + 360) % 360 = 180; adding 360 keeps the value
            // non-negative before the modulo.
            int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when the camera lists it; otherwise the camera keeps
            // its default mode.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            Camera.Size size = parameters.getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewDisplay(holder);
            // The frame callback is registered before startPreview, so the first frame already
            // reaches onPreviewFrame.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // No usable camera (none, in use, or no permission): leave without a result.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // camera stays null when Camera.open threw; otherwise it is released here, also after a
        // later failure in surfaceCreated.
        if (camera != null) {
            // The callback is cleared first so that no frame is delivered while the camera is
            // stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Preview frames are NV21, whose first width * height bytes are the luminance plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Detaching here stops later frames from setting a second result while the activity
            // finishes.
            camera.setPreviewCallback(null);
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        } finally {
            reader.reset();
        }
    }
}
