/*
 * Hosts the color picker's image area: the user picks an image source (new camera photo, library,
 * device gallery), the chosen image is shown in selectedImageView, and touches on it sample pixel
 * colors through InterpretFingerMovementListener. A ColorSourceHolder keeps the current source as
 * an int code, and launchSelectedSource branches on that code. Depending on the code it starts the
 * image picker, shows the live camera preview, or restores the last photo cached as a PNG. Picker
 * results come back through onActivityResult and are loaded by Picasso into ImageViewTarget, while
 * camera shots arrive in pictureCallback. Both paths write the bitmap to the same cache file, so a
 * later launch with source 0 can reload it.
 */
package com.melvevex.quickview.campaign.pickers.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.melvevex.imagepicker.ImagePickerActivity;
import com.melvevex.imagepicker.ImagePickerImageSource;
import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.pickers.IColorConsumer;
import com.melvevex.quickview.campaign.pickers.IColorProducer;
import com.melvevex.util.ImageUtils;
import com.melvevex.util.Ln;
import com.melvevex.util.analytics.KeyValuePairs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Source types: 0 last used photo, 1 library, 2 new photo, 3 device gallery, -1 none.
 */
public final class ColorCameraFragment extends AbstractBaseFragment implements IColorProducer {
    private ImageView selectedImageView;
    private View selectedColorView;
    private SurfaceView videoFrame;
    private Button changePhotoButton;
    /**
     * Created in onViewCreated and released in onPause; it owns the camera opened while the
     * preview surface exists.
     */
    private ColorCameraViewCallback cameraCallback;
    /**
     * Set through setColorConsumer; the value held when onViewCreated runs is the one handed to
     * the touch listener, which keeps its own final copy.
     */
    private IColorConsumer colorConsumer;
    /**
     * Read and written by every button handler, the picker result and selectImageSource; its
     * current value decides what the next launchSelectedSource call does.
     */
    private final ColorSourceHolder sourceHolder = new ColorSourceHolder();
    /**
     * Becomes true after the tap-to-capture toast appears, so the toast shows at most once per
     * fragment instance.
     */
    private boolean tapHintShown = false;

    /**
     * Creates a new instance of the ColorCameraFragment
     * @param context Any context to create the new fragment
     * @return The new ColorCameraFragment
     */
    public static Fragment newInstance(Context context) {
        // No arguments bundle is passed, so the holder starts at int default 0 and the first
        // launch tries to restore the cached photo.
        return instantiate(context, ColorCameraFragment.class.getName(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_color_picker_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        selectedImageView = (ImageView) view.findViewById(R.id.selected_image);
        // Kept in a field because Picasso holds targets only weakly; a local target could be
        // collected before the bitmap arrives.
        imageTarget = new ImageViewTarget();
        selectedColorView = ButterKnife.findById(view, R.id.selected_color);
        videoFrame = (SurfaceView) view.findViewById(R.id.video_frame);
        changePhotoButton = (Button) view.findViewById(R.id.change_photo);

        // The listener reads the image view's drawable on every touch, so touches made before any
        // image is set do nothing.
        selectedImageView.setOnTouchListener(new InterpretFingerMovementListener(selectedImageView, selectedColorView, colorConsumer));
        changePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _analytics.trackEvent("Change Color Picker Image");

                // Hides every view and sets the source to -1; nothing new opens until one of the
                // source buttons is tapped.
                clearSelectedImage();
            }
        });

        View controlButtons = view.findViewById(R.id.control_buttons);
        // take new photo button
        TextView takePhotoButton = (TextView) controlButtons.findViewById(R.id.take_photo_select);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each source button stores its code first and then launches, so
                // launchSelectedSource branches on the new value.
                sourceHolder.setSourceType(2);

                launchSelectedSource();
            }
        });

        // select an image from the gallery
        TextView galleryButton = (TextView) controlButtons.findViewById(R.id.gallery_select);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sourceHolder.setSourceType(3);

                launchSelectedSource();
            }
        });

        // select an image from the library
        TextView libraryButton = (TextView) controlButtons.findViewById(R.id.library_select);
        libraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sourceHolder.setSourceType(1);

                launchSelectedSource();
            }
        });

        // even though we aren't going to show the camera now, get ready to show it when we need to
        cameraCallback = new ColorCameraViewCallback(getActivity(), videoFrame);

        videoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture runs asynchronously, so the source becomes 0 before pictureCallback
                // fires; a relaunch in between restores the previously cached file.
                cameraCallback.takePicture(pictureCallback);
                
                sourceHolder.setSourceType(0);
            }
        });

        // With the default code 0 this tries the cached photo; if setSourceType was called
        // beforehand, that source opens instead.
        launchSelectedSource();
    }

    @Override
    public void onPause() {
        // Frees the camera while paused; surfaceCreated opens it again if the preview surface is
        // recreated.
        cameraCallback.releaseCamera();

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or missing data leaves the current view and source untouched.
        if(resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // request codes used when starting the image picker
        boolean isGallery = requestCode == 1337;
        boolean isLibrary = requestCode == 1336;

        if (isGallery || isLibrary) {
            // Blanks the old picture so it is not shown while Picasso loads the new one.
            selectedImageView.setImageDrawable(null);

            setShowingPhoto(true);

            // Marks the source as the last used photo, so a relaunch restores the saved bitmap
            // instead of reopening the picker.
            sourceHolder.setSourceType(0);

            // Scaled to 360 by 360; ImageViewTarget then caches the bitmap and shows it.
            Picasso.with(getActivity()).load(data.getData())
                    .resize(360, 360)
                    .into(imageTarget);
        }
    }

    @Override
    public void setColorConsumer(IColorConsumer consumer) { this.colorConsumer = consumer; }

    public int getSourceType() {
        return sourceHolder.getSourceType();
    }

    public void setSourceType(int sourceType) {
        sourceHolder.setSourceType(sourceType);
    }

    /**
     * Codes 3 and 1 open the image picker with request codes 1337 and 1336, which onActivityResult
     * matches, and code 2 shows the live preview. Any other code, including 0 and -1, tries the
     * cached photo. If no cache file exists, it clears the view and records -1.
     */
    private void launchSelectedSource() {
        if (sourceHolder.getSourceType() == 3) {
            // selectImageSource both logs the choice and writes the code back into the holder.
            selectImageSource(3);

            ImagePickerActivity.startFromFragment(this, 1337,
                    ImagePickerImageSource.Gallery);

        } else if (sourceHolder.getSourceType() == 1) {
            selectImageSource(1);

            ImagePickerActivity.startFromFragment(this, 1336,
                    ImagePickerImageSource.Library);

        } else if (sourceHolder.getSourceType() == 2) {
            selectImageSource(2);

            // Switches to preview layout: surface visible, photo and change button hidden.
            setShowingPhoto(false);

            if (!tapHintShown) {
                String tapTutorialMsg = getActivity().getResources().getString(R.string.color_picker_tap_to_take_photo);
                Toast t = Toast.makeText(getActivity(), tapTutorialMsg, Toast.LENGTH_SHORT);

                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();

                tapHintShown = true;
            }

            // register the surface callback each time the camera preview is shown
            cameraCallback.registerSurfaceCallback();

        } else if (!restoreLastViewedPhoto()) {
            // we don't have a last viewed photo

            clearSelectedImage();

            // clear the source state
            selectImageSource(-1);
        } else {
            // A cached photo is now on screen, so the source is recorded as 0.
            selectImageSource(0);
        }
    }

    /**
     * Returns whether the cache file exists; Picasso decodes it asynchronously, so true does not
     * mean the image is already shown.
     */
    private boolean restoreLastViewedPhoto() {
        File lastViewedFile = new File(getActivity().getCacheDir(), "last.viewed.camera.bitmap.png");
        boolean success = lastViewedFile.exists();

        if(success) {
            setShowingPhoto(true);

            // The same path is rewritten for every new photo, so a memory-cached copy under that
            // path could be stale.
            Picasso.with(getActivity()).load(lastViewedFile)
                    .skipMemoryCache()
                    .into(selectedImageView);
        }

        return success;
    }

    /**
     * Overwrites the single cache file at PNG quality 100. Errors are only logged, and
     * closeQuietly also copes with fos still being null when opening the stream throws.
     */
    private void saveLastViewedBitmap(Bitmap lastViewedBitmap) {
        File lastViewedFile = new File(getActivity().getCacheDir(), "last.viewed.camera.bitmap.png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(lastViewedFile);

            lastViewedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            Ln.e(e, "Failed to save last viewed image.");
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * The three views always flip together: true shows the photo and change button, false shows
     * only the camera surface.
     */
    private void setShowingPhoto(boolean showing) {
        if(showing) {
            videoFrame.setVisibility(View.GONE);
            selectedImageView.setVisibility(View.VISIBLE);
            changePhotoButton.setVisibility(View.VISIBLE);
        } else {
            changePhotoButton.setVisibility(View.GONE);
            selectedImageView.setVisibility(View.GONE);
            videoFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the code to an analytics label, then stores it. For example, -1 or any unlisted value
     * is logged as "Unknown" but still stored as given.
     */
    private void selectImageSource(int source) {
        String imageSourceStr;
        switch(source) {
            case 3:
                imageSourceStr = "Device Gallery";
                break;
            case 1:
                imageSourceStr = "Library Gallery";
                break;
            case 2:
                imageSourceStr = "Take a Photo";
                break;
            case 0:
                imageSourceStr = "Last Photo Used";
                break;
            default:
                imageSourceStr = "Unknown";
                break;
        }
        _analytics.trackEvent("Image Source Selected", new KeyValuePairs(
                // (String, String) pairs
                "Source", imageSourceStr
        ));

        sourceHolder.setSourceType(source);
    }

    /**
     * Unlike setShowingPhoto, this also hides the color swatch and the camera surface, leaving the
     * image area empty.
     */
    private void clearSelectedImage() {
        selectedImageView.setVisibility(View.GONE);
        selectedColorView.setVisibility(View.GONE);
        changePhotoButton.setVisibility(View.GONE);
        videoFrame.setVisibility(View.GONE);

        sourceHolder.setSourceType(-1);
    }

    final class ImageViewTarget implements Target {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Caching before display keeps the file in step with what the user sees, so a relaunch
            // restores this same picture.
            saveLastViewedBitmap(bitmap);

            selectedImageView.setImageBitmap(bitmap);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) { }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load switches to the preview layout instead of showing an empty photo.
            setShowingPhoto(false);
        }
    }
    private ImageViewTarget imageTarget;

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            try {
                // decode the image to a bitmap
                Bitmap bitmap = ImageUtils.decodeSampledBytes(data, 360);

                // Uses the same display-rotation mapping as the preview in
                // ColorCameraViewCallback.surfaceChanged. For example, ROTATION_0 gives 90
                // degrees, so the saved bitmap is turned the way the preview was.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                int rotation = 0;
                switch (display.getRotation()) {
                    case Surface.ROTATION_0:
                        rotation = 90;
                        break;
                    case Surface.ROTATION_90:
                        rotation = 0;
                        break;
                    case Surface.ROTATION_180:
                        rotation = 270;
                        break;
                    case Surface.ROTATION_270:
                        rotation = 180;
                        break;
                }

                Bitmap transformed;
                // Only ROTATION_90 maps to 0 degrees and takes the plain copy branch; the other
                // three rotate through the matrix.
                if(rotation > 0) {
                    Matrix m = new Matrix();
                    m.postRotate(rotation);
                    transformed = Bitmap.createBitmap(bitmap,
                            0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            m, true);
                } else {
                    transformed = Bitmap.createBitmap(bitmap,
                            0, 0, bitmap.getWidth(), bitmap.getHeight());
                }

                // set the selected image view as visible and get rid of the camera preview
                selectedImageView.setVisibility(View.VISIBLE);
                videoFrame.setVisibility(View.GONE);

                // save the bitmap to an album file and let the media scanner know about it
                File tempFile = ImageUtils.getAlbumFile(ImageUtils.createImageFile().getName());

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(tempFile);

                    transformed.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    ImageUtils.scanMediaFile(getActivity(), Uri.fromFile(tempFile));
                } catch(Exception e) {
                    Ln.e(e, "Failed to save last viewed image.");
                } finally {
                    IOUtils.closeQuietly(fos);
                }

                // The cache is saved before display, matching the source 0 already set by the tap
                // handler.
                saveLastViewedBitmap(transformed);
                setShowingPhoto(true);
                selectedImageView.setImageBitmap(transformed);
                getView().invalidate();
            } catch(RuntimeException e) {
                Ln.e("Failed to save raw image bytes!", e);
            }
        }
    };
}
