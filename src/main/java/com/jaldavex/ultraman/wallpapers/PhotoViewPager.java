package com.jaldavex.ultraman.wallpapers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The pager of the photo content screens. */
public class PhotoViewPager extends ViewPager {
    /**
     * A photo view held for the current page; the content screens clear it when another page is
     * selected.
     */
    View currentPhotoView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
