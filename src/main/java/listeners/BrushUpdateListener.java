/*
 * Callback that receives the x and y of a touch point.
 */
package listeners;

public interface BrushUpdateListener {
    void onTouchAt(float x, float y);
}
