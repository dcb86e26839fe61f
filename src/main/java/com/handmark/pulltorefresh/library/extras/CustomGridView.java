/*
 * A GridView whose scrolling can be switched off, and which reads its column width and column
 * count on any platform level. While the scrollable flag is false, the grid declines both touch
 * interception and down events, so the gesture goes to other views. Both getters call the
 * superclass method on newer API levels and otherwise read the private GridView field by
 * reflection.
 */
package com.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewDebug;
import android.widget.GridView;

import java.lang.reflect.Field;

public class CustomGridView extends GridView {
    /**
     * Both constructors set this to true, and both touch methods read it.
     */
    private boolean scrollable;

    public CustomGridView(Context context) {
        super(context);
        this.scrollable = true;
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scrollable = true;
    }

    public boolean isScrollable() {
        return this.scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Action 0 is ACTION_DOWN. A view that returns false for it receives no further events of
        // that gesture.
        switch (ev.getAction()) {
            case 0:
                // A down event is not consumed while scrolling is disabled
                return this.scrollable && super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.scrollable) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public int getColumnWidth() {
        // Stays 0 if the reflective read throws, since the exception is only printed.
        int columnWidth = 0;
        if (Build.VERSION.SDK_INT >= 16) {
            columnWidth = super.getColumnWidth();
        } else {
            // Older platforms have no public getter, so read the private field
            try {
                Field field = GridView.class.getDeclaredField("mColumnWidth");
                field.setAccessible(true);
                columnWidth = ((Integer) field.get(this)).intValue();
                field.setAccessible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return columnWidth;
    }

    @Override
    @ViewDebug.ExportedProperty
    public int getNumColumns() {
        // The caller gets -1 when the reflective read fails.
        int numColumns = -1;
        if (Build.VERSION.SDK_INT >= 11) {
            numColumns = super.getNumColumns();
        } else {
            // Older platforms have no public getter, so read the private field
            try {
                Field field = GridView.class.getDeclaredField("mNumColumns");
                field.setAccessible(true);
                numColumns = field.getInt(this);
                field.setAccessible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return numColumns;
    }
}
