/*
 * Callback that reports which frame was chosen, by its index.
 */
package listeners;

public interface FrameSelectListener {
    void onFrameSelected(int index);
}
