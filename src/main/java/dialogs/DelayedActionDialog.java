/*
 * Dialog that cannot be cancelled and shows a loading message; once shown, it waits delayMillis on
 * the main looper, then dismisses itself and runs the action on the main thread.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.pellalix.cv.suit.photoeditor.R;

/**
 * A small "loading ad" dialog: shown for delayMillis, then it closes and runs the action.
 */
public class DelayedActionDialog extends Dialog {
    private final long delayMillis;
    private final Runnable action;

    public DelayedActionDialog(Activity activity, long delayMillis, Runnable action) {
        super(activity);
        this.delayMillis = delayMillis;
        this.action = action;
        setCancelable(false);
        TextView message = new TextView(activity);
        message.setText(R.string.loading_ad);
        message.setPadding(48, 48, 48, 48);
        setContentView(message);
    }

    @Override
    public void show() {
        super.show();
        // Each show call schedules its own timer, so showing the dialog twice runs dismiss and the
        // action twice.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            dismiss();
            action.run();
        }, delayMillis);
    }
}
