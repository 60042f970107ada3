/*
 * Stand-in for the floating navigation menu view, which no package registry serves: a small
 * working view. It is a material FloatingActionButton; open() shows a material NavigationView
 * holding the menu that the layout names with app:menu, close() hides it. See the README.
 */
package com.andremion.floatingnavigationview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

public class FloatingNavigationView extends FloatingActionButton {
    private final NavigationView navigationView;

    public FloatingNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        navigationView = new NavigationView(context);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.NavigationView);
        int menu = attributes.getResourceId(R.styleable.NavigationView_menu, 0);
        attributes.recycle();
        if (menu != 0) {
            navigationView.inflateMenu(menu);
        }
    }

    public void open() {
        if (!isOpened()) {
            ViewGroup content = getRootView().findViewById(android.R.id.content);
            content.addView(navigationView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        }
    }

    public void close() {
        if (isOpened()) {
            ((ViewGroup) navigationView.getParent()).removeView(navigationView);
        }
    }

    public boolean isOpened() {
        return navigationView.getParent() != null;
    }

    public void setNavigationItemSelectedListener(NavigationView.OnNavigationItemSelectedListener listener) {
        navigationView.setNavigationItemSelectedListener(listener);
    }
}
