/*
 * Handles single and double taps for a PhotoViewAttacher, reading all state and listeners from it.
 * A single tap inside the displayed image is reported as fractions of the image's width and
 * height; otherwise the view tap listener gets raw coordinates. A double tap steps the zoom
 * through minimum, medium and maximum scale around the tapped point. With no attacher set, both
 * methods return false.
 */
package com.obbera.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoViewGestureListener implements GestureDetector.OnDoubleTapListener {

    private PhotoViewAttacher attacher;

    public PhotoViewGestureListener(PhotoViewAttacher attacher) {
        // The attacher can be swapped later through setAttacher; null turns the listener off.
        this.setAttacher(attacher);
    }

    public void setAttacher(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (attacher == null)
            return false;
        ImageView imageView = attacher.getImageView();

        if (null != attacher.getOnPhotoTapListener()) {
            final RectF displayRect = attacher.getDisplayRect();

            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {

                    // The tap becomes a fraction of the displayed rectangle: with left 100, width
                    // 400 and a tap at x 300, xResult is 200 / 400 = 0.5.
                    float xResult = (x - displayRect.left)
                            / displayRect.width();
                    float yResult = (y - displayRect.top)
                            / displayRect.height();

                    attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult,
                            yResult);
                    // A tap handled as a photo tap returns here, so the view tap listener is
                    // skipped.
                    return true;
                }
            }
        }
        // Reached when no photo listener is set, the display rect is null, or the tap missed the
        // image; coordinates stay in view pixels.
        if (attacher.getOnViewTapListener() != null) {
            attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (attacher == null)
            return false;

        try {
            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Cycles zoom: below minimum snaps to minimum, minimum up to medium goes to medium,
            // medium up to maximum goes to maximum, and maximum returns to minimum.
            if (scale < attacher.getMinimumScale()) {
                // Each step animates to the target scale centered on the tap point. With minimum
                // 1, medium 2 and maximum 3: scale 0.8 goes to 1, 1.5 goes to 2, 2.5 goes to 3,
                // and 3 goes back to 1.
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            } else if (scale >= attacher.getMinimumScale()
                    && scale < attacher.getMediumScale()) {
                attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else if (scale < attacher.getMaximumScale()) {
                attacher.setScale(attacher.getMaximumScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
        }

        // The double tap counts as consumed even when the exception above was caught.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Returning false leaves the individual events of a double tap unconsumed.
        return false;
    }
}
