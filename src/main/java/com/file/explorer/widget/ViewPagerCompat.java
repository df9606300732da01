/*
 * A ViewPager subclass that adds nothing beyond ViewPager's two constructors, one for code and one
 * for layout inflation.
 */
package com.file.explorer.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * The home screen's tab pager.
 */
public class ViewPagerCompat extends ViewPager {

    public ViewPagerCompat(@NonNull Context context) {
        super(context);
    }

    public ViewPagerCompat(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
