/*
 * Shows a fractional rating as a horizontal row of star images. The constructor walks the stars
 * left to right and gives each the part of the rating still left over. createStarView picks one of
 * five drawables by that fill and scales it to a starSize square. setSize replaces the layout
 * params, either fixed or weight-based.
 */
package com.veldavel.cabbydriver.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldavel.cabbydriver.R;

public class RatingView extends LinearLayout {

    private int starSize = 30;
    private final double rating;
    final ImageView[] stars;

    public RatingView(Context context, int numStars, double rating, int size) {
        super(context);
        setOrientation(HORIZONTAL);
        setWeightSum(numStars);
        stars = new ImageView[numStars];
        // Saved before the loop, because the loop counts the rating parameter down by one per
        // star.
        this.rating = rating;
        this.starSize = size;
        // Example with five stars and rating 3.6: 3.6, 2.6 and 1.6 clamp to full stars, 0.6 gives
        // a three-quarter star, and -0.4 clamps to empty.
        for(int i = 0; i < numStars; i ++, rating--){
            if(rating > 1) stars[i] = createStarView(1);
            else if(rating < 0) stars[i] = createStarView(0);
            else  stars[i] = createStarView(rating);
            addView(stars[i]);
            requestLayout();
        }

        setMinimumHeight(30);
        setMinimumWidth(30);
        setSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private Bitmap scaleBitmap(Bitmap bitmap){
        int width = bitmap.getWidth();

        int height = bitmap.getHeight();
        int newWidth = starSize;
        int newHeight = starSize;

        // calculate the scale
        float scaleWidth = ((float) newWidth) / width;
        // Width and height scale separately, so a non-square source is stretched to a square.
        float scaleHeight = ((float) newHeight) / height;

        // createa matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        return Bitmap.createBitmap(bitmap, 0, 0,
                width, height, matrix, false);
    }

    private ImageView createStarView(double fill){
        StarImageView star = new StarImageView(getContext());
        int res = R.drawable.star_0;
        // Fill is rounded up to a quarter: 0.6 gives star_75, 0.5 gives star_50, and 0 keeps
        // star_0.
        if(fill > 0.75) res = R.drawable.star_100;
        else if(fill > 0.5) res = R.drawable.star_75;
        else if(fill > 0.25) res = R.drawable.star_50;
        else if(fill > 0) res = R.drawable.star_25;

        Bitmap src = BitmapFactory.decodeResource(getContext().getResources(), res);
        Bitmap scaled = scaleBitmap(src);
        star.setImageBitmap(scaled);
        // Weight 1 per star, against a weight sum of numStars, shares the row width evenly.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(starSize, starSize, 1f);
        params.gravity = Gravity.CENTER;
        star.setLayoutParams(params);
        star.setPadding(5, 3, 5, 3);
        star.requestLayout();
        return star;
    }

    public void setSize(int width, int height){

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        requestLayout();
    }

    public void setSize(int width, int height, float weight, boolean parent){

        // With parent true the width is 0 and the height is kept; otherwise the width is kept and
        // the height is 0, so the weight sizes the zeroed side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(parent?0:width, parent?height:0, weight);

        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        requestLayout();
    }

    public double getRating() {
        return rating;
    }
}
