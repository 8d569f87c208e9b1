/*
 * Supplies the tutorial ViewPager with one full-size ImageView per drawable id in the given array,
 * loading each image through Picasso with fit and center crop. Pages are created and added to the
 * container on demand and removed again when the pager destroys them. The returned ImageView
 * itself serves as the page key.
 */
package com.syridor.schedulereportsc.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.syridor.schedulereportsc.ui.activity.MainActivity;

public class ViewTutoPagerAdapter extends PagerAdapter {

    public static final String TAG = "ViewTutoPagerAdapter";

    private int[] images;

    private MainActivity mainActivity;


    public ViewTutoPagerAdapter(MainActivity mainActivity, int[] images) {
        this.mainActivity = mainActivity;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the very view returned by instantiateItem, so an identity comparison is
        // enough.
        return view == object;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mainActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.get().load(images[position]).fit().centerCrop().into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
