/*
 * Keeps a crop rectangle inside an image rectangle and resizes it from its corners. setImageBounds
 * resets the crop to the whole image. Each gesture picks a corner on ACTION_DOWN. ACTION_MOVE
 * clamps the finger to the image and moves both edges that meet at that corner. Any other action
 * ends the drag. Every change redraws the view and passes a copy of the rectangle to the listener,
 * so listeners see each step of a drag.
 */
package com.dorvefen.qrcodescanner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a crop rectangle with a marker on each corner over an image; dragging a marker moves that
 * corner within the image bounds and reports the new crop, in view coordinates.
 */
public class CropOverlayView extends View {

    public interface CropChangeListener {
        void onCropChanged(RectF cropRect);
    }

    /**
     * Used only for drawing. Touches are matched against the larger TOUCH_RADIUS, so a marker can
     * be hit without landing on it exactly.
     */
    private static final float MARKER_RADIUS = 16f;
    private static final float TOUCH_RADIUS = 60f;
    /**
     * The crop never gets narrower or shorter than this while a corner is dragged. The opposite
     * edge stays where it is.
     */
    private static final float MIN_SIZE = 48f;

    private final RectF imageBounds = new RectF();
    private final RectF cropRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CropChangeListener listener;
    // The dragged corner: 0 top left, 1 top right, 2 bottom right, 3 bottom left; -1 for none.
    private int activeCorner = -1;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
        framePaint.setColor(Color.YELLOW);
        markerPaint.setColor(Color.YELLOW);
    }

    /**
     * Takes the displayed image's rectangle and starts the crop on the whole of it.
     */
    public void setImageBounds(RectF bounds) {
        imageBounds.set(bounds);
        cropRect.set(bounds);
        cropChanged();
    }

    public RectF getCropRect() {
        // Returns a copy, so neither callers nor the listener can change the rectangle held here.
        return new RectF(cropRect);
    }

    public void setOnCropChangeListener(CropChangeListener listener) {
        this.listener = listener;
    }

    private void cropChanged() {
        invalidate();
        if (listener != null) {
            listener.onCropChanged(getCropRect());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(cropRect, framePaint);
        for (int corner = 0; corner < 4; corner++) {
            canvas.drawCircle(cornerX(corner), cornerY(corner), MARKER_RADIUS, markerPaint);
        }
    }

    private float cornerX(int corner) {
        // Corners 0 and 3 lie on the left edge, and 1 and 2 on the right.
        return corner == 0 || corner == 3 ? cropRect.left : cropRect.right;
    }

    private float cornerY(int corner) {
        // Corners 0 and 1 lie on the top edge, and 2 and 3 on the bottom.
        return corner < 2 ? cropRect.top : cropRect.bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activeCorner = -1;
                // Every corner is tested, so where two are in reach the higher index wins. Take a
                // crop 48 wide touched at the middle of its top edge: corners 0 and 1 are each 24
                // away, and corner 1 is taken.
                for (int corner = 0; corner < 4; corner++) {
                    if (Math.hypot(x - cornerX(corner), y - cornerY(corner)) <= TOUCH_RADIUS) {
                        activeCorner = corner;
                    }
                }
                // Returning false when no marker is near declines the gesture, so the view gets
                // none of its later events.
                return activeCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (activeCorner < 0) {
                    return false;
                }
                // The finger is clamped to the image first, so a corner can never leave the image
                // bounds.
                x = Math.max(imageBounds.left, Math.min(imageBounds.right, x));
                y = Math.max(imageBounds.top, Math.min(imageBounds.bottom, y));
                if (activeCorner == 0 || activeCorner == 3) {
                    // Keeps the left edge at least MIN_SIZE left of the right edge. With right at
                    // 300, a drag to x = 500 leaves left at 252.
                    cropRect.left = Math.min(x, cropRect.right - MIN_SIZE);
                } else {
                    cropRect.right = Math.max(x, cropRect.left + MIN_SIZE);
                }
                if (activeCorner < 2) {
                    cropRect.top = Math.min(y, cropRect.bottom - MIN_SIZE);
                } else {
                    cropRect.bottom = Math.max(y, cropRect.top + MIN_SIZE);
                }
                cropChanged();
                return true;
            // UP, CANCEL and any other action end the drag, so the next gesture must pick a corner
            // again.
            default:
                activeCorner = -1;
                return true;
        }
    }
}
