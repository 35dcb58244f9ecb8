/*
 * Turns touches on the photo into color picks: each event inside the image maps to one bitmap
 * pixel, whose ARGB value goes straight to the consumer. Meanwhile a single reused runnable tints
 * an indicator view and moves it under the finger. Down and up/cancel update the indicator at
 * once; moves post the update 100 ms later, and each event overwrites the runnable's fields before
 * it runs.
 */
package com.melvevex.quickview.campaign.pickers.camera;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melvevex.quickview.campaign.pickers.IColorConsumer;

public final class InterpretFingerMovementListener implements View.OnTouchListener {
    private final ImageView imageView;
    private final View indicatorView;
    private final IColorConsumer colorConsumer;

    /**
     * The indicator's background must be a GradientDrawable, since the cast in the constructor
     * requires it; its color is replaced on each update.
     */
    private final GradientDrawable indicatorBackground;
    /**
     * Half the intrinsic width and height of the indicator, used to center it on the touch point.
     */
    private final int halfWidth;
    private final int halfHeight;

    /**
     * Created on the constructing thread, so delayed updates run on that thread's looper.
     */
    private Handler handler = new Handler();
    private UpdateSelectedColorRunnable colorRunnable = new UpdateSelectedColorRunnable();

    public InterpretFingerMovementListener(ImageView imageView, View indicatorView, IColorConsumer colorConsumer) {
        this.imageView = imageView;
        this.colorConsumer = colorConsumer;
        this.indicatorView = indicatorView;

        indicatorBackground = (GradientDrawable) this.indicatorView.getBackground();
        halfWidth = indicatorBackground.getIntrinsicWidth() / 2;
        halfHeight = indicatorBackground.getIntrinsicHeight() / 2;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(imageView != null) {
            // The image must be set as a BitmapDrawable for this cast; a null drawable, meaning no
            // image yet, skips all handling.
            BitmapDrawable d = (BitmapDrawable) imageView.getDrawable();
            if(d != null) {
                //first get the x, y coordinates of the event and make sure they aren't negative
                float evX = event.getX();
                float evY = event.getY();
                // Negative coordinates are dropped but the event is still consumed.
                if(evX < 0 || evY < 0) {
                    return true;
                }

                //get the bitmap associated with this drawable
                Bitmap b = d.getBitmap();
                // Scales view coordinates to bitmap pixels as if the bitmap were stretched over
                // the whole view. For example, a 360-wide bitmap in a 720-wide view with a touch
                // at x=500 gives 360*500/720 = 250.
                int bitmapX = (int) ((b.getWidth() * evX) / imageView.getWidth()); //get the x coordinate of the exact pixel on the bitmap
                int bitmapY = (int) ((b.getHeight() * evY) / imageView.getHeight()); //get the y coordinate of the exact pixel on the bitmap

                // A touch on or past the right or bottom edge maps to width or height, which is
                // out of range for getPixel, so it is dropped.
                if(bitmapX >= b.getWidth() || bitmapY >= b.getHeight()) {
                    return true;
                }

                //get the color for that pixel (AARRGGBB)
                int pixel = b.getPixel(bitmapX, bitmapY);

                // The consumer gets the pixel on every event, moves included, without the
                // indicator's 100 ms delay.
                if(colorConsumer != null) {
                    colorConsumer.onColorChanged(pixel);
                }

                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        indicatorView.setVisibility(View.VISIBLE);
                        colorRunnable.setTouch((int)evX, (int)evY, pixel);
                        colorRunnable.run();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // post the update delayed by 100 ms instead of running it right away
                        colorRunnable.setTouch((int)evX, (int)evY, pixel);
                        // Repeated moves can queue several posts of the same runnable; each one
                        // draws the latest stored touch.
                        handler.postDelayed(colorRunnable, 100);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Drops pending move updates so none runs after the final position is
                        // drawn.
                        handler.removeCallbacks(colorRunnable);
                        colorRunnable.setTouch((int) evX, (int) evY, pixel);
                        colorRunnable.run();
                        break;
                }

            }
        }

        // always consume the touch event
        return true;
    }

    private class UpdateSelectedColorRunnable implements Runnable {
        public int touchX;
        public int touchY;
        public int pixelColor;

        void setTouch(int touchX, int touchY, int pixelColor) {
            this.touchX = touchX;
            this.touchY = touchY;
            this.pixelColor = pixelColor;
        }

        @Override
        public void run() {
            int left, top;

            // Clamps left to 0..viewWidth-halfWidth. For example, halfWidth 20 in a 300-wide view:
            // a touch at 10 gives -10, clamped to 0; a touch at 295 gives 275, which is under the
            // 280 limit and kept.
            left = touchX - halfWidth;
            if(left < 0) {
                left = 0;
            } else if(left > (imageView.getWidth() - halfWidth)) {
                left = imageView.getWidth() - halfWidth;
            }

            top = touchY - halfHeight;
            if(top < 0) {
                top = 0;
            } else if(top > (imageView.getHeight() - halfHeight)) {
                top = imageView.getHeight() - halfHeight;
            }

            // Tints the indicator with the sampled color and then moves it to the clamped
            // position.
            indicatorBackground.setColor(pixelColor);
            indicatorView.setX(left);
            indicatorView.setY(top);
        }
    }
}
