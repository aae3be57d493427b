/*
 * Shows an Audience Network banner of fixed 50dp height in a given container and can also set the
 * container's width. onDestroy is the only lifecycle hook it overrides, so pause and resume only
 * switch the inherited connectivity receiver.
 */
package com.pritavik.libraryblock.Ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.pritavik.augment_lib.Utils.ViewUtils;

public class FacebookBanner extends GeneralBanner
{
    private AdView ad_view;

    public FacebookBanner(Context context, ViewGroup banner_place, String ad_placement_id, float banner_width_dp)
    {
        super(context);

        ad_view = new AdView( context, ad_placement_id, AdSize.BANNER_HEIGHT_50 );

        // A zero or negative width leaves the container's layout width as it is; a value such as
        // 320 is converted from dp to pixels for the screen density.
        if (banner_width_dp > 0)
            banner_place.getLayoutParams().width = (int) ViewUtils.pxFromDp( context, banner_width_dp );

        banner_place.addView( ad_view );
    }

    @Override
    public void load()
    {
        ad_view.loadAd();
    }

    @Override
    public void hide()
    {
        ad_view.setVisibility( View.GONE );
    }

    @Override
    public void show()
    {
        if (banner_interface.allowShowBanner())
            ad_view.setVisibility( View.VISIBLE );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ad_view.destroy();
    }
}
