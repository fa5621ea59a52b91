/*
 * Callback that reports the list position of the chosen suit.
 */
package listeners;

public interface SuitSelectionListener {
    void onSuitSelected(int position);
}
