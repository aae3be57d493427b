/*
 * Binds the end-of-story card in a RecyclerView: it styles its views, stores one like or dislike,
 * asks before re-reading and starts sharing. The constructor applies the style path to each
 * Customizable view. It then reads two saved booleans, keyed by the style path, to decide whether
 * the like and dislike buttons get click listeners or are drawn in their saved state. Every tap
 * goes through onClick, which routes by view id to like, dislike, readAgain or share. like and
 * dislike first record the vote in StoryOverviewModel for the story id, then update the local
 * flags and the button look in setLiked or setDisliked.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.libraryblock.UIBlock.Customizable;

class ViewHolderStoryEnd extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Prefs key prefixes; the style path is appended, so the style path "styles/dark" gives the
     * key "KEY_STORY_LIKED_WITH_PATH_styles/dark".
     */
    private static final String KEY_STORY_LIKED_WITH_PATH_ = "KEY_STORY_LIKED_WITH_PATH_";
    private static final String KEY_STORY_DISLIKED_WITH_PATH_ = "KEY_STORY_DISLIKED_WITH_PATH_";
    /**
     * Package names handed to the share helper so a share can aim at that app; GENERAL passes no
     * package.
     */
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    private static final String VK_PACKAGE_NAME = "com.vkontakte.android";
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private String style_path;
    private View button_like;
    private View button_dislike;
    /**
     * Called only after the user confirms in the read-again dialog.
     */
    IStoryEnd interaction;
    private String story_uid;

    private View root;

    public interface IStoryEnd {
        void readAgain();
    }

    /**
     * Each listed view id must exist in v and its view must implement Customizable, or the cast
     * throws. interf is called when re-reading is confirmed, so it must be non-null by then.
     */
    public ViewHolderStoryEnd(View v, String style_path, IStoryEnd interf, String story_uid) {
        super(v);
        this.root = v;
        this.style_path = style_path;

        Context cntx = v.getContext();
        interaction = interf;
        this.story_uid = story_uid;

        ((Customizable) v.findViewById(R.id.uid_story_end__like_button_back)).customize(cntx, this.style_path);
        ((Customizable) v.findViewById(R.id.uid_story_end__like_button_text)).customize(cntx, this.style_path);
        ((Customizable) v.findViewById(R.id.uid_story_end__dislike_button_back)).customize(cntx, this.style_path);
        ((Customizable) v.findViewById(R.id.uid_story_end__dislike_button_text)).customize(cntx, this.style_path);
        ((Customizable) v.findViewById(R.id.uid_story_end__share_story_text)).customize(cntx, this.style_path);
        ((Customizable) v.findViewById(R.id.uid_story_end__share_fb_back)).customize(cntx, this.style_path);
        ((Customizable) v.findViewById(R.id.uid_story_end__share_fb_icon)).customize(cntx, this.style_path);
        ((Customizable) v.findViewById(R.id.uid_story_end__share_vk_back)).customize(cntx, this.style_path);
        ((Customizable) v.findViewById(R.id.uid_story_end__share_vk_icon)).customize(cntx, this.style_path);
        ((Customizable) v.findViewById(R.id.uid_story_end__share_twitter_back)).customize(cntx, this.style_path);
        ((Customizable) v.findViewById(R.id.uid_story_end__share_twitter_icon)).customize(cntx, this.style_path);
        ((Customizable) v.findViewById(R.id.uid_story_end__share_general_back)).customize(cntx, this.style_path);
        ((Customizable) v.findViewById(R.id.uid_story_end__share_general_icon)).customize(cntx, this.style_path);
        ((Customizable) v.findViewById(R.id.uid_story_end__again_button_back)).customize(cntx, this.style_path);
        ((Customizable) v.findViewById(R.id.uid_story_end__again_button_text)).customize(cntx, this.style_path);

        button_like = v.findViewById(R.id.uid_story_end__like_button_back);
        button_dislike = v.findViewById(R.id.uid_story_end__dislike_button_back);

        // Listeners are attached only when no vote is saved. With a saved vote, setLiked or
        // setDisliked restores the look and gives a listener only to the opposite button. No
        // thanks dialog shows here, because the saved flag is already true when those methods
        // check it.
        if (canLikeOrDislike()) {
            v.findViewById(R.id.uid_story_end__like_button_back).setOnClickListener(this);
            v.findViewById(R.id.uid_story_end__dislike_button_back).setOnClickListener(this);
        } else {
            if (isLiked()) {
                setLiked();
            }
            if (isDisliked()) {
                setDisliked();
            }
        }

        v.findViewById(R.id.uid_story_end__again_button_back).setOnClickListener(this);
        v.findViewById(R.id.uid_story_end__share_fb_back).setOnClickListener(this);
        v.findViewById(R.id.uid_story_end__share_vk_back).setOnClickListener(this);
        v.findViewById(R.id.uid_story_end__share_twitter_back).setOnClickListener(this);
        v.findViewById(R.id.uid_story_end__share_general_back).setOnClickListener(this);

        showHideShareButtons();
    }

    /**
     * A button is turned off by dropping its listener, so its taps never reach onClick; it stays
     * visible.
     */
    private void disableButton(View v) {
        v.setOnClickListener(null);
    }

    private void enableButton(View v) {
        v.setOnClickListener(this);
    }

    private void showHideShareButtons() {
    }

    private boolean hasApp(String p) {
        boolean result = false;
        try {
            getContext().getPackageManager().getPackageInfo(p, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    private Context getContext() {
        return root.getContext();
    }

    /**
     * Reads the saved flag, false when the key was never written.
     */
    private boolean isLiked() {
        return Prefs.getBoolean(getContext(), KEY_STORY_LIKED_WITH_PATH_ + style_path, false);
    }

    private boolean isDisliked() {
        return Prefs.getBoolean(getContext(), KEY_STORY_DISLIKED_WITH_PATH_ + style_path, false);
    }

    /**
     * The thanks check must come before the writes: once the flags are written, isLiked is true
     * and the dialog could never show. Both flags are written together, so at most one stays true,
     * and going from dislike to like clears the dislike flag.
     */
    private void setLiked() {
        if (!isLiked() && !isDisliked())
            showThanks();
        Prefs.putBoolean(getContext(), KEY_STORY_LIKED_WITH_PATH_ + style_path, true);
        Prefs.putBoolean(getContext(), KEY_STORY_DISLIKED_WITH_PATH_ + style_path, false);

        disableButton(button_like);
        enableButton(button_dislike);

        // Full opacity marks the chosen vote; 0.35 dims the other, which stays tappable through
        // enableButton.
        button_like.setAlpha(1.f);
        button_dislike.setAlpha(0.35f);

        ((TextView) root.findViewById(R.id.uid_story_end__like_button_text)).setText(getContext().getString(R.string.story_liked));
        ((TextView) root.findViewById(R.id.uid_story_end__dislike_button_text)).setText(getContext().getString(R.string.dislike_story));
    }

    /**
     * Same steps as setLiked with the roles of the two buttons and flags swapped.
     */
    private void setDisliked() {
        if (!isLiked() && !isDisliked())
            showThanks();
        Prefs.putBoolean(getContext(), KEY_STORY_LIKED_WITH_PATH_ + style_path, false);
        Prefs.putBoolean(getContext(), KEY_STORY_DISLIKED_WITH_PATH_ + style_path, true);

        disableButton(button_dislike);
        enableButton(button_like);

        button_dislike.setAlpha(1.f);
        button_like.setAlpha(0.35f);

        ((TextView) root.findViewById(R.id.uid_story_end__like_button_text)).setText(getContext().getString(R.string.like_story));
        ((TextView) root.findViewById(R.id.uid_story_end__dislike_button_text)).setText(getContext().getString(R.string.story_disliked));
    }

    /**
     * The OK button has a null listener, so tapping it only closes the dialog.
     */
    private void showThanks() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setTitle("");
        adb.setMessage(getContext().getString(R.string.thanks_for_feedback));
        adb.setPositiveButton(getContext().getString(R.string.ok), null);
        adb.show();
    }

    private void hideLikeDislike() {
        button_like.setVisibility(View.INVISIBLE);
        button_dislike.setVisibility(View.INVISIBLE);

        root.findViewById(R.id.uid_story_end__like_button_text).setVisibility(View.INVISIBLE);
        root.findViewById(R.id.uid_story_end__dislike_button_text).setVisibility(View.INVISIBLE);
    }

    private boolean canLikeOrDislike() {
        return !isLiked() && !isDisliked();
    }

    /**
     * The model is checked first. When it already holds a vote for story_uid, neither the model
     * nor the local flags or buttons change. Otherwise the model is written before the local
     * state.
     */
    private void like() {
        if (!StoryOverviewModel.alreadyLikedOrDisliked(getContext(), story_uid)) {
            StoryOverviewModel.setLiked(getContext(), story_uid);
            setLiked();
        }
    }

    private void dislike() {
        if (!StoryOverviewModel.alreadyLikedOrDisliked(getContext(), story_uid)) {
            StoryOverviewModel.setDisliked(getContext(), story_uid);
            setDisliked();
        }
    }

    /**
     * Only Yes calls interaction.readAgain; No has a null listener and just closes the dialog.
     */
    private void readAgain() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setTitle(getContext().getString(R.string.read_again));
        adb.setMessage(getContext().getString(R.string.read_again_question));
        adb.setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                interaction.readAgain();

            }
        });
        adb.setNegativeButton(getContext().getString(R.string.no), null);
        adb.show();

    }

    enum SHARE_APP {
        FACEBOOK, VK, TWITTER, GENERAL
    }

    /**
     * GENERAL leaves package_name null when passed to the helper. The share text and this story's
     * screenshot URI from StoryOverviewModel are sent for every target.
     */
    private void share(SHARE_APP via) {
        String package_name = null;
        switch (via) {
            case FACEBOOK:
                package_name = FACEBOOK_PACKAGE_NAME;
                break;
            case VK:
                package_name = VK_PACKAGE_NAME;
                break;
            case TWITTER:
                package_name = TWITTER_PACKAGE_NAME;
                break;
            case GENERAL:
                break;
        }
        GameUtils.shareThisCoolApp(getContext(), package_name, getContext().getString(R.string.app_share_text), StoryOverviewModel.getScreenshootUri(getContext(), story_uid));
    }

    /**
     * Views whose listener disableButton removed never reach this method; ids not listed here are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.uid_story_end__like_button_back:
                like();
                break;
            case R.id.uid_story_end__dislike_button_back:
                dislike();
                break;
            case R.id.uid_story_end__again_button_back:
                readAgain();
                break;
            case R.id.uid_story_end__share_fb_back:
                share(SHARE_APP.FACEBOOK);
                break;
            case R.id.uid_story_end__share_general_back:
                share(SHARE_APP.GENERAL);
                break;
            case R.id.uid_story_end__share_twitter_back:
                share(SHARE_APP.TWITTER);
                break;
            case R.id.uid_story_end__share_vk_back:
                share(SHARE_APP.VK);
                break;
        }
    }
}
