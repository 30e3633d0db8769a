/*
 * Detects taps and long presses on a RecyclerView's rows and reports each to a
 * ChatAdapter.ItemClickListener, with the row view and its adapter position. Every touch event the
 * RecyclerView sees first passes through onInterceptTouchEvent into a GestureDetector. A completed
 * single tap is reported from there as onItemClick, while a long press is reported from the
 * detector's own callback. onInterceptTouchEvent always returns false, so scrolling and the child
 * views still receive every event.
 */
package bubbles.chat.com.chatbubbles;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import bubbles.chat.com.chatbubbles.adapters.ChatAdapter;

/**
 * Turns a tap on a row into onItemClick and a long press into onItemLongClick, with the row and
 * its position.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

    private final ChatAdapter.ItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerClickListener(Context context, final RecyclerView recyclerView, final ChatAdapter.ItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true on the finger-up
                // of a tap, which is what triggers the click in onInterceptTouchEvent.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (row != null) {
                    // getChildAdapterPosition can be RecyclerView.NO_POSITION (-1) for a row being
                    // removed; the listener receives that value as it is.
                    listener.onItemLongClick(row, recyclerView.getChildAdapterPosition(row));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        if (gestureDetector.onTouchEvent(e)) {
            // The row is looked up under the lift point, so a tap that ends over empty space
            // reports nothing.
            View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (row != null) {
                listener.onItemClick(row, recyclerView.getChildAdapterPosition(row));
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
