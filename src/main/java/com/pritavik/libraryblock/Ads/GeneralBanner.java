/*
 * Base for ad banners: it holds the context, the tablet flag and the host's BannerInterface, and
 * owns a connectivity receiver that calls the subclass's show, load and hide. When connectivity
 * returns and the host allows banners, the banner is shown and a new ad is loaded; when
 * connectivity drops, the banner is hidden. The receiver is registered in onResume and
 * unregistered in onPause, which is why subclasses that override these must call super.
 */
package com.pritavik.libraryblock.Ads;

import android.content.Context;
import android.support.annotation.CallSuper;

import com.pritavik.libraryblock.R;

public abstract class GeneralBanner
{
    protected Context context;
    protected boolean tablet_size;

    protected BannerInterface banner_interface;

    public interface BannerInterface
    {
        boolean allowShowBanner();
    }

    private ConnectivityChangeReceiver connectivity_receiver;

    GeneralBanner(final Context context)
    {
        this.context = context;

        tablet_size = context.getResources().getBoolean( R.bool.x_large );

        // The context must itself implement BannerInterface, otherwise construction fails with
        // ClassCastException.
        if (! (context instanceof BannerInterface))
            throw new ClassCastException("Context must implement "+ BannerInterface.class);

        banner_interface = ((BannerInterface) context);

        // The receiver is created here but not registered until onResume, so no connectivity
        // events arrive before then.
        connectivity_receiver = new ConnectivityChangeReceiver()
        {
            @Override
            protected void changed(final State state)
            {
                switch (state)
                {
                    case CONNECTED:
                        // The subclass's show checks allowShowBanner again, so the check happens
                        // twice on this path.
                        if (banner_interface.allowShowBanner())
                        {
                            show();
                            load();
                        }
                        break;

                    case DISCONNECTED:
                        // Hiding does not depend on allowShowBanner.
                        hide();
                        break;
                }
            }
        };
    }

    public abstract void load();
    public abstract void hide();
    public abstract void show();

    private void testInstallTracker()
    {

    }

    @CallSuper
    public void onDestroy() {}

    @CallSuper
    public void onPause()
    {
        connectivity_receiver.unregister( context );
    }

    @CallSuper
    public void onResume()
    {
        connectivity_receiver.register( context );
    }
}
