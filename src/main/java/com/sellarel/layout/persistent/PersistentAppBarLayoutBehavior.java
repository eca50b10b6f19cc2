/*
 * An AppBarLayout behavior that, when a touch begins, reaches by reflection the OverScroller held
 * in an ancestor behavior class and aborts its animation, so a fling still moving the app bar
 * stops under the finger; all other interception is left to the base behavior.
 */
package com.sellarel.layout.persistent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

/**
 * 可持续化固定导航Behavior
 */
public class PersistentAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public PersistentAppBarLayoutBehavior() {
        super();
    }

    public PersistentAppBarLayoutBehavior(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout abl, MotionEvent ev) {
        // Only ACTION_DOWN aborts the scroller; if the field can't be read, the null result fails
        // the instanceof check and the touch goes on unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Object scroller = getSuperSuperField(this, "scroller");
            if (scroller instanceof OverScroller) {
                ((OverScroller) scroller).abortAnimation();
            }
        }
        return super.onInterceptTouchEvent(parent, abl, ev);
    }

    /**
     * 获得父类的父类的属性
     *
     * @param instance AppBarLayout.Behavior实例
     * @param name     属性名称
     * @return 属性值
     */
    private Object getSuperSuperField(Object instance, String name) {
        Class clazz = instance.getClass();
        Field field;
        Object object = null;
        try {
            // Reads the field declared exactly three superclasses above the runtime class, so the
            // lookup depends on that class hierarchy; any failure is printed and yields null.
            field = clazz.getSuperclass().getSuperclass().getSuperclass().getDeclaredField(name);
            field.setAccessible(true);
            object = field.get(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
