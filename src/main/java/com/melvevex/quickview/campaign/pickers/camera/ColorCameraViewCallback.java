package com.melvevex.quickview.campaign.pickers.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.melvevex.util.Ln;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Handles the camera surface callbacks for the color picker camera preview
 */
public final class ColorCameraViewCallback implements SurfaceHolder.Callback {
    private final WeakReference<Activity> activityRef;
    private SurfaceView surfaceView;
    private Camera camera;

    public ColorCameraViewCallback(Activity activity, SurfaceView surfaceView) {
        activityRef = new WeakReference<Activity>(activity);

        this.surfaceView = surfaceView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // open the default camera
        camera = Camera.open();

        // if the default camera isn't available, fall back to the first camera
        if (camera == null && Camera.getNumberOfCameras() >= 1) {
            camera = Camera.open(0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            if (camera != null) {
                Camera.Parameters camParams = camera.getParameters();

                // Parameters are gathered first and applied in one setParameters call before the
                // preview starts.
                camParams.setPreviewFormat(ImageFormat.NV21);
                camParams.setJpegQuality(100);
                setLargestPictureSize(camParams);

                // When the activity has been collected, no preview is started at all.
                Activity activity = activityRef.get();
                if(activity != null) {
                    WindowManager wm = activity.getWindowManager();
                    int rotation = Surface.ROTATION_0;

                    if(wm != null) {
                        Display display = wm.getDefaultDisplay();
                        if(display != null) {
                            rotation = display.getRotation();
                        }
                    }

                    // Turns the preview to match the natural sensor orientation for each display
                    // rotation: 0 maps to 90, 90 to 0, 180 to 270 and 270 to 180.
                    int degrees = 0;
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            degrees = 90;
                            break;
                        case Surface.ROTATION_90:
                            degrees = 0;
                            break;
                        case Surface.ROTATION_180:
                            degrees = 270;
                            break;
                        case Surface.ROTATION_270:
                            degrees = 180;
                            break;
                    }
                    camera.setDisplayOrientation(degrees);

                    camera.setParameters(camParams);
                    camera.setPreviewDisplay(surfaceView.getHolder());
                    camera.startPreview();
                }
            }
        } catch (IOException e) {
            Ln.e(e, "Unable to open camera in color preview");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Ln.d("camera surface destroyed");

        releaseCamera();
    }

    public void takePicture(Camera.PictureCallback pictureCallback) {
        if(camera != null) {
            // take the picture
            camera.takePicture(null,
                    null,
                    pictureCallback);
        }
    }

    public void releaseCamera() {
        if(camera != null) {
            camera.stopPreview();
            // Clears any preview callback before release so none runs on a released camera.
            camera.setPreviewCallback(null);
            camera.release();
            // Nulling the field makes releaseCamera safe to call twice and makes takePicture do
            // nothing afterwards.
            camera = null;
        }
    }

    /**
     * Each call adds this callback to the holder again; surface events then arrive once for each
     * registration.
     */
    public void registerSurfaceCallback() {
        surfaceView.getHolder().addCallback(this);
    }

    /**
     * Picks a picture size that fits into the free memory
     * @param cameraParameters The parameters to get the picture size
     */
    private void setLargestPictureSize(Camera.Parameters cameraParameters) {
        // get the supported sizes
        List<Camera.Size> supportedSizes = cameraParameters.getSupportedPictureSizes();

        // go through the list looking for an image you can fit into the memory available
        Camera.Size preferredSize = null;

        // Asks for a collection first so that freeMemory reflects reclaimable space.
        System.gc();
        long freeMem = Runtime.getRuntime().freeMemory();

        // keep the largest size whose pixel count fits into the free memory
        for(Camera.Size size : supportedSizes) {
            // The check is pixel count against bytes of free heap. For example, 4000x3000 is
            // 12,000,000, which fits 16 MB free even though a decoded bitmap takes four bytes per
            // pixel.
            if(size.width * size.height <= freeMem) {
                // Keeps the largest fitting size, whichever way the camera's list is sorted.
                if(preferredSize == null
                        || size.width * size.height > preferredSize.width * preferredSize.height) {
                    preferredSize = size;
                }
            }
        }

        // if no size fits into memory, just use the last one in the list
        if(preferredSize == null) {
            // Throws if the camera reports no supported sizes.
            preferredSize = supportedSizes.get(supportedSizes.size()-1);
        }

        cameraParameters.setPictureSize(preferredSize.width, preferredSize.height);
    }
}
