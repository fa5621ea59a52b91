// Stand-in for the FancyButtons library's button: a plain Button that, while disabled, shows the
// colour given to setDisableBackgroundColor as its background.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Extends Button here, whereas the library's FancyButton is a LinearLayout that builds its own
 * icon and text children.
 */
public class FancyButton extends Button {
    private Drawable enabledBackground;
    private Integer disabledColour;
    private boolean showingDisabled;

    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableBackgroundColor(int colour) {
        disabledColour = colour;
        if (showingDisabled) {
            setBackground(new ColorDrawable(colour));
        }
        updateBackground();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateBackground();
    }

    private void updateBackground() {
        if (disabledColour == null || showingDisabled == !isEnabled()) {
            return;
        }
        showingDisabled = !isEnabled();
        if (showingDisabled) {
            enabledBackground = getBackground();
            setBackground(new ColorDrawable(disabledColour));
        } else {
            setBackground(enabledBackground);
        }
    }
}
