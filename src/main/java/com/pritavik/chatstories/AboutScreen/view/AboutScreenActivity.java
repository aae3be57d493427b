/*
 * About screen: the game's name, its privacy policy link, which opens in a viewing app, and the
 * contact address, whose tap starts a feedback e-mail.
 */
package com.pritavik.chatstories.AboutScreen.view;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.pritavik.augment_lib.MVP.BaseActivity;
import com.pritavik.augment_lib.MVP.IViewPresenter;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.about_screen)
public class AboutScreenActivity extends BaseActivity<IViewPresenter> {

    @ViewById(R.id.about_game_name)
    TextView game_name;

    @ViewById(R.id.about_privacy_policy)
    TextView privacy_policy;

    @ViewById(R.id.about_contact_email)
    TextView contact_email;

    @Override
    public String getScreenStyleResourceName() {
        return getString(R.string.res_main_screen);
    }

    @Override
    protected void initPresenter() {
    }

    @AfterViews
    public void viewsReady() {
        game_name.setText(GameUtils.getGameName(context));
        privacy_policy.setText(GameUtils.getPrivacyPolicy(context));
        contact_email.setText(GameUtils.getContactEmail(context));
    }

    @Click(R.id.about_privacy_policy)
    public void privacyPolicyClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GameUtils.getPrivacyPolicy(context))));
    }

    @Click(R.id.about_contact_email)
    public void contactClicked() {
        GameUtils.sendFeedback(context, getString(R.string.feedback_email_body_template));
    }
}
