/*
 * Shows a Google Mobile Ads banner inside a given container, using the full banner size on
 * tablet-sized screens and the standard banner otherwise. Lifecycle calls reach the AdView after
 * the base class has handled its connectivity receiver.
 */
package com.pritavik.libraryblock.Ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBanner extends GeneralBanner
{
    private AdView ad_view;

    public AdMobBanner(final Context context, final ViewGroup banner_place, final String ad_unit_id)
    {
        super(context);

        ad_view = new AdView( context );
        // tablet_size comes from the x_large boolean resource, read in the base constructor, which
        // runs before this line.
        ad_view.setAdSize( tablet_size ? AdSize.FULL_BANNER : AdSize.BANNER );
        ad_view.setAdUnitId( ad_unit_id );
        banner_place.addView( ad_view );
    }

    @Override
    public void load()
    {
        ad_view.loadAd( new AdRequest.Builder().build() );
    }

    @Override
    public void hide()
    {
        ad_view.setVisibility( View.GONE );
    }

    @Override
    public void show()
    {
        // The banner appears only while the host still allows banners; hide has no such check.
        if (banner_interface.allowShowBanner())
            ad_view.setVisibility( View.VISIBLE );
    }

    @Override
    public void onPause()
    {
        // super runs first, so the connectivity receiver is unregistered before the ad view
        // pauses.
        super.onPause();
        ad_view.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ad_view.resume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ad_view.destroy();
    }
}
