/*
 * Stand-in for the chat-heads library (shrunk names, served by no registry): one bubble, an
 * ImageView placed by its margins in the container. A drag moves it, and the vertical spring
 * (Rebound) holds its height on the screen.
 */
package com.c.a.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

import java.io.Serializable;

/**
 * A drag sets the margin and the spring value directly, so the bubble follows the finger without
 * spring motion and stays where it is dropped. In the library, a released bubble springs to a
 * screen edge or to its place in the arrangement.
 */
@SuppressLint("ViewConstructor")
public class a_2<T extends Serializable> extends ImageView {

    public final T key;
    private final g listener;
    private final Spring verticalSpring;
    private final FrameLayout.LayoutParams params;
    private final int touchSlop;
    private float downX, downY;
    private int startX;
    private double startY;
    private boolean dragging;

    public a_2(Context context, T key, g listener, int size, int x, int y) {
        super(context);
        this.key = key;
        this.listener = listener;
        params = new FrameLayout.LayoutParams(size, size);
        params.leftMargin = x;
        setLayoutParams(params);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        verticalSpring = SpringSystem.create().createSpring();
        verticalSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                params.topMargin = (int) spring.getCurrentValue();
                requestLayout();
            }
        });
        verticalSpring.setCurrentValue(y);
    }

    public Spring getVerticalSpring() {
        return verticalSpring;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.leftMargin;
                startY = verticalSpring.getCurrentValue();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    cancelLongPress();
                    setPressed(false);
                    listener.a(this);
                }
                if (dragging) {
                    params.leftMargin = startX + (int) dx;
                    verticalSpring.setCurrentValue(startY + dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    listener.b(this);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
