package com.veldavel.cabbydriver.common;

import android.content.Context;
import android.widget.ImageView;

/**
 * One star of a RatingView row.
 */
public class StarImageView extends ImageView {

    public StarImageView(Context context) {
        super(context);
    }
}
