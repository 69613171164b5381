// Stand-in for com.booking:rtlviewpager (not served): a plain ViewPager.
package com.booking.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {
    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
