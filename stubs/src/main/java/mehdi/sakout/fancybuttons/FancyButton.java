// Stand-in for mehdi.sakout.fancybuttons.FancyButton of the fancybuttons library (not served by any registry).
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A clickable button container. Its look (background, text or icon) comes from the layout that
 * declares it: standard attributes and child views; no custom attributes are read.
 */
public class FancyButton extends LinearLayout {

    public FancyButton(Context context) {
        super(context);
        init();
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER);
    }
}
