package app.ai.create;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the multi-line topic input scroll its own text inside the scrolling form.
 */
public class TopicTouchListener implements View.OnTouchListener {
    public final AiCreateFragment fragment;

    public TopicTouchListener(AiCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        view.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
        return false;
    }
}
