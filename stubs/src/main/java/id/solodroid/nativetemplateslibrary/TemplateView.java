// Stand-in for the native-ad view of the ad templates library, which is an ad service and is not
// rebuilt here: an empty view that takes the place of the ad in fragment_radio.
package id.solodroid.nativetemplateslibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TemplateView extends FrameLayout {

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
