// Stand-in for GiraffePlayer2's VideoView (tcking:giraffeplayer2, not served): a plain view; the feed item only looks it up.
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
