/*
 * Handles the bottom bar's three buttons: opening the about screen, sharing the app with the share
 * text resource, and opening the banner link in a viewing app. Each action is gated by its own
 * FastClickingBlocker, so rapid repeated taps do not start it several times. It has no model.
 */
package com.pritavik.chatstories.MainScreen.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pritavik.augment_lib.MVP.BasePresenter;
import com.pritavik.augment_lib.MVP.IModel;
import com.pritavik.augment_lib.Utils.FastClickingBlocker;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.AboutScreen.view.AboutScreenActivity_;
import com.pritavik.chatstories.MainScreen.view.IBottomBarView;
import com.pritavik.chatstories.R;

public class BottomBarPresenter extends BasePresenter<IBottomBarView, IModel> implements IBottomBarViewPresenter  {

    public BottomBarPresenter(IBottomBarView view) {
        super(view);
    }


    /**
     * Left empty because the bar needs no model.
     */
    @Override
    protected void initModel() {
    }

    /**
     * Separate blockers, so a tap on one button does not suppress a quick tap on another.
     */
    private FastClickingBlocker about_fcb = new FastClickingBlocker();
    private FastClickingBlocker share_fcb = new FastClickingBlocker();
    private FastClickingBlocker banner_fcb = new FastClickingBlocker();

    @Override
    public void aboutClicked() {
        if (about_fcb.allowClick()) {
            Context context = view.getContext();
            context.startActivity(new Intent(context, AboutScreenActivity_.class));

        }
    }

    @Override
    public void shareClicked() {
        if (share_fcb.allowClick()) {
            GameUtils.shareThisCoolApp(view.getContext(), null, view.getContext().getString(R.string.app_share_text), null);
        }
    }

    @Override
    public void bannerClicked() {
        if (banner_fcb.allowClick()) {
            Context context = view.getContext();
            // A plain ACTION_VIEW intent; the system picks which app handles the banner URI.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    context.getString(R.string.banner_link))));
        }
    }
}
