/*
 * Adds no behavior to ImageView: each constructor only passes its arguments to the matching
 * ImageView constructor, so the view inflates and draws as a plain ImageView.
 */
package com.renrano.communityuser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 房屋列表、分享消息里的图片（调用方只用到 ImageView 本身的成员，图片由 ImageLoader 填入）。
 */
public class RotatingImageView extends ImageView {

    public RotatingImageView(Context context) {
        super(context);
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotatingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
