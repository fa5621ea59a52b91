package touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger drags the touched view, two fingers scale it.
 */
public class TouchListener implements View.OnTouchListener {
    /**
     * Offset from the finger's raw screen position to the view's position, fixed at each anchor.
     */
    private float dragOffsetX, dragOffsetY;
    private float startSpacing, startScale;
    private boolean anchorAgain;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                anchor(view, event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Spacing and scale are captured when the second finger lands; later moves scale
                // relative to these.
                startSpacing = spacing(view, event);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                // After a finger lifts, the remaining finger sits elsewhere, so re-anchoring stops
                // the view from jumping.
                if (event.getPointerCount() == 1 && anchorAgain) {
                    anchor(view, event);
                } else if (event.getPointerCount() == 1) {
                    view.setX(event.getRawX() + dragOffsetX);
                    view.setY(event.getRawY() + dragOffsetY);
                } else if (startSpacing > 0) {
                    float scale = startScale * spacing(view, event) / startSpacing;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the view drags it on from where it is at its next move.
                anchorAgain = true;
                // Scaling stays off until another finger lands, even if two fingers remain.
                startSpacing = 0;
                break;
        }
        // Always consuming ACTION_DOWN is what keeps the later moves of the gesture coming here.
        return true;
    }

    private void anchor(View view, MotionEvent event) {
        dragOffsetX = view.getX() - event.getRawX();
        dragOffsetY = view.getY() - event.getRawY();
        anchorAgain = false;
    }

    /** Distance between the first two fingers on the parent's scale, whatever the view's own scale. */
    private static float spacing(View view, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.hypot(dx, dy) * view.getScaleX();
    }
}
