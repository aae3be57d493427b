/*
 * Binds one chat message row of a RecyclerView (text, image, video or audio) into a reusable item
 * view. Each setup call first runs changeType to pick which sub-views show, then fills the role
 * name and content, and ends with setStyle to apply colors, side and tail. setupEmpty instead
 * turns the row into an invisible spacer of a given height. Text can play a three-second typing
 * animation on a background thread whose posted UI updates are dropped once a newer bind replaces
 * it. The inner Audio class owns MediaPlayer playback, the play/pause/stop button, the 0..1000
 * seek bar and a thread that advances the time label.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.chatstories.Data.MessageBubbleStyle;
import com.pritavik.chatstories.Data.MessageModel;
import com.pritavik.chatstories.Data.MessageModel.MESSAGE_TYPE;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.View.Api15SeekBar;
import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.DataScheme;
import com.pritavik.libraryblock.UIBlock.CustomizableImageView;
import com.pritavik.libraryblock.UIBlock.CustomizableTextView;
import com.pritavik.libraryblock.Utils.BlockerError;
import com.pritavik.augment_lib.Utils.ViewUtils;

class ViewHolderMessage extends RecyclerView.ViewHolder implements View.OnClickListener {


    /**
     * The current typing-animation thread, or null. Posted UI updates compare against it, so a
     * replaced thread's updates do nothing.
     */
    private Thread animation_thread = null;
    private CustomizableTextView role_name;
    private CustomizableTextView role_name_media;
    private CustomizableTextView message_body;
    private RoundedImageView message_image;
    private CustomizableImageView bubble;
    /**
     * Set only by the media setup. setImage, glideLoad and the tap intents read it, so it still
     * holds the last media item after a text bind.
     */
    private AccessObject media_access_object;
    private ImageView play_button;
    /**
     * Kept so the role label can be restored after the animation pads it with spaces.
     */
    private String display_role_name;
    private ImageView tail_left, tail_right;
    private View media_lay, audio_lay;
    private LinearLayout lin;
    private View root;
    /**
     * Set only by changeType. setStyle, updateTailStyle and onClick read it to decide tail, label
     * and tap behaviour.
     */
    private MessageModel.MESSAGE_TYPE type;
    /**
     * Fixed by the constructor's style switch. It only says whether a tail may show;
     * updateTailStyle also requires a TEXT or AUDIO type.
     */
    private boolean use_tail = false;
    /**
     * Shared with the inner Audio class, which creates, resets and releases it. It is null until
     * the first audio init and again after release.
     */
    private MediaPlayer player;
    /**
     * The width rule that changeType restores on every bind, because the AUDIO case forces full
     * width.
     */
    private boolean wrap_lin = false;
    private Logger logger = new Logger("message");
    private View right_space, right_space_media;
    private Audio audio;
    /**
     * Callback to the owner so that starting one holder's audio can stop the others.
     */
    private RecyclerInteraction interaction;

    interface RecyclerInteraction {
        void stopAllOtherPlayers();
    }

    /**
     * Looks up every sub-view once, wires the audio controls into an Audio helper and applies the
     * bubble style that stays fixed for this holder's life.
     */
    ViewHolderMessage(View itemView, int bubbles_style, RecyclerInteraction i) {
        super(itemView);

        root = itemView;
        interaction = i;

        role_name = (CustomizableTextView) itemView.findViewById(R.id.role_name);
        role_name_media = (CustomizableTextView) itemView.findViewById(R.id.role_name_for_media);
        message_body = (CustomizableTextView) itemView.findViewById(R.id.message_body);
        message_image = (RoundedImageView) itemView.findViewById(R.id.message_image);
        bubble = (CustomizableImageView) itemView.findViewById(R.id.bubble);
        tail_left = (ImageView) itemView.findViewById(R.id.tail);
        tail_right = (ImageView) itemView.findViewById(R.id.tail_right);
        play_button = (ImageView) itemView.findViewById(R.id.play_button);
        media_lay = itemView.findViewById(R.id.media_lay);
        audio_lay = itemView.findViewById(R.id.audio_lay);
        ImageView audio_button = (CustomizableImageView) itemView.findViewById(R.id.audio_button);
        CustomizableTextView audio_time = (CustomizableTextView) itemView.findViewById(R.id.uid_story_screen__audio_time);
        SeekBar audio_seek =  (SeekBar) itemView.findViewById(R.id.audio_seek);
        right_space = itemView.findViewById(R.id.right_space);
        right_space_media = itemView.findViewById(R.id.right_space_media);
        audio_lay.setBackgroundColor(Color.TRANSPARENT);
        // seek progress is kept in the range 0..1000
        audio_seek.setMax(1000);

        audio = new Audio(audio_button, audio_seek, audio_time);

        lin = (LinearLayout) itemView.findViewById(R.id.lin);
        // styles 1-2 use the plain bubble, 3-4 the tailed one; 2 and 3 wrap their content
        switch (bubbles_style) {
            // A bubbles_style outside 1..4 matches no case: the layout's drawable and widths stay,
            // and use_tail and wrap_lin remain false.
            case 1:
                bubble.setImageResource(R.drawable.bubble_style1_2);
                lin.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                message_body.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                use_tail = false;
                wrap_lin = false;
                break;
            case 2:
                bubble.setImageResource(R.drawable.bubble_style1_2);
                lin.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                message_body.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                use_tail = false;
                wrap_lin = true;
                break;
            case 3:
                bubble.setImageResource(R.drawable.bubble_style3_4);
                lin.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                message_body.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                use_tail = true;
                wrap_lin = true;
                break;
            case 4:
                bubble.setImageResource(R.drawable.bubble_style3_4);
                lin.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                message_body.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                use_tail = true;
                wrap_lin = false;
                break;
        }

        // Only message_image is registered, so onClick only ever sees that id.
        message_image.setOnClickListener(this);
    }

    private Context getContext() {
        return root.getContext();
    }

    /**
     * Order matters: changeType must run first because setStyle reads the type, and the divider
     * check comes last so it can hide what setStyle just made visible.
     */
    void setup(String role_name, MessageBubbleStyle style, String body, boolean first_time_show) {

        changeType(MESSAGE_TYPE.TEXT);

        setRoleName(role_name);
        setMessage(body, first_time_show);
        setStyle(style);

        // A divider body keeps the row's height but shows no bubble, tail, name or text.
        if (isDividerElement(body)) {

            bubble.setVisibility(View.INVISIBLE);
            tail_left.setVisibility(View.INVISIBLE);
            tail_right.setVisibility(View.INVISIBLE);
            this.role_name.setText("");
            message_body.setVisibility(View.GONE);
            message_body.setText("");
        }

    }

    /**
     * Used for padding rows. The row keeps the given height in pixels but draws nothing.
     */
    void setupEmpty(int empty_height) {

        changeType(MESSAGE_TYPE.TEXT);
        setStyle(empty_height);
    }

    /**
     * The checks run in priority order, so an object holding both video and image data counts as
     * VIDEO, and one with none of the three counts as TEXT.
     */
    private MESSAGE_TYPE getType(AccessObject ao) throws Exception {

        return ao.contains(DataScheme.TYPE.VIDEO) ? MESSAGE_TYPE.VIDEO :
                ao.contains(DataScheme.TYPE.IMAGE) ? MESSAGE_TYPE.IMAGE :
                        ao.contains(DataScheme.TYPE.AUDIO) ? MESSAGE_TYPE.AUDIO : MESSAGE_TYPE.TEXT;

    }

    /**
     * Any exception from reading the media or preparing the audio propagates to the caller, after
     * changeType has already switched the visible sub-views.
     */
    void setup(String role_name, MessageBubbleStyle style, AccessObject ao) throws Exception {

        changeType(getType(ao));

        media_access_object = ao;

        setRoleName(role_name);

        if (type == MESSAGE_TYPE.VIDEO || type == MESSAGE_TYPE.IMAGE) {
            setImage();
        }

        if (type == MESSAGE_TYPE.AUDIO) {
            audio.init(getContext(), ao);
        }

        // Runs last so the label and tail choice follow the type set above.
        setStyle(style);

    }

    /**
     * role_name must not be null, since length() is called on it. An empty name hides both the
     * bubble label and the media label.
     */
    private void setRoleName(String role_name) {
        this.role_name.setText(role_name);
        role_name_media.setText(role_name);
        display_role_name = role_name;
        if (role_name.length() == 0) {
            this.role_name.setVisibility(View.GONE);
            role_name_media.setVisibility(View.GONE);
        } else {
            this.role_name.setVisibility(View.VISIBLE);
            role_name_media.setVisibility(View.VISIBLE);
        }
    }

    // a leading "…" marks a message that is shown after a typing animation
    private boolean hasWaitingElement(String body) {
        if (body == null) return false;
        else return body.startsWith(MessageModel.ELLIPSIS_SYMBOL);
    }

    /**
     * Only an exact match counts, so a divider symbol inside longer text is shown as ordinary
     * text.
     */
    private boolean isDividerElement(String body) {
        if (body == null) return false;
        else return body.equals(MessageModel.DIVIDER_SYMBOL);
    }

    /**
     * Shows dots for three seconds and then the real body. Everything that touches views is posted
     * to message_body so it runs on the UI thread.
     */
    private void startAnimationWaiting(final String body) {

        message_body.setText("●");
        // The trailing spaces widen the label while the dots show. The final posted step and
        // setMessage both put the plain name back.
        role_name.setText(display_role_name + "　 ");

        animation_thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // a rebind interrupts this thread and drops or replaces it: each thread checks itself
                        final Thread self = Thread.currentThread();
                        // t counts elapsed milliseconds and k counts frames. The loop runs at t =
                        // 0, 500, …, 2500, so six frames cycle one, two, three, one, two, three
                        // dots.
                        int t = 0, k = 0;
                        try {
                            while (t < 3000) {

                                String s = "";
                                switch (k % 3) {
                                    case 0:
                                        s = "●";
                                        break;
                                    case 1:
                                        s = "●●";
                                        break;
                                    case 2:
                                        s = "●●●";
                                        break;
                                }
                                final String fs = s;

                                // This skips posting once interrupted, but a frame posted just
                                // before a rebind is still caught by the identity check in the
                                // posted code.
                                if (!self.isInterrupted()) {
                                    message_body.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (animation_thread == self)
                                                        message_body.setText(fs);
                                                }
                                            }
                                    );
                                }

                                Thread.sleep(500);
                                t = t + 500;
                                k++;
                            }

                            // After the dots, the real body replaces them, but only if this thread
                            // is still the current animation.
                            if (!self.isInterrupted()) {
                                message_body.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (animation_thread == self) {
                                                    setMessage(body);
                                                    role_name.setText(display_role_name);
                                                }
                                            }
                                        }
                                );
                            }

                        } catch (InterruptedException e) {
                            // An interrupt from setMessage while sleeping ends the thread here
                            // without showing the body.
                            logger.elog(e.toString());
                        }
                    }
                }
        );

        animation_thread.start();

    }

    /**
     * Entry point for text binds. It stops any running animation before handling the new body, so
     * a recycled holder never shows a previous message's dots.
     */
    private void setMessage(String body, boolean first_time_show) {

        if (animation_thread != null) {
            animation_thread.interrupt();
            animation_thread = null;
            role_name.setText(display_role_name);
        }

        if (hasWaitingElement(body)) {
            // Drops exactly one leading character, the ellipsis marker, before display.
            String s = body.substring(1);
            // Only the first showing animates. A later rebind of the same message shows its text
            // at once.
            if (first_time_show)
                startAnimationWaiting(s);
            else
                setMessage(s);
        } else
            setMessage(body);
    }

    /**
     * The body is parsed as HTML, so markup tags format the text rather than appearing literally.
     */
    private void setMessage(String body) {
        message_body.setText(Html.fromHtml(body));
    }

    /**
     * Cancels this view's Glide request so a recycled holder does not later receive an earlier
     * item's image.
     */
    void clearImage() {
        Glide.clear(message_image);
    }

    void releaseAudio() {
        audio.release();
    }

    void pauseAudio() {
        audio.pause();
    }

    /**
     * Fits the image into media_lay's width and the message_image_height dimension while keeping
     * its aspect ratio, then grows it to touch a bound. Example with W=800 and H=600: 2000x1000
     * shrinks to 800x400; 500x1500 shrinks to 200x600; 200x100 grows by min(4, 6)=4 to 800x400.
     */
    private void adaptMediaSize(float w, float h) {

        float max_H = root.getContext().getResources().getDimensionPixelSize(R.dimen.message_image_height);
        float max_W = media_lay.getWidth();
        logger.dlog("max_H == " + max_H + " max_W == " + max_W);
        float ew = w, eh = h, W = max_W, H = max_H;

        if (ew > W) {
            float scale = ew / W;
            ew = ew / scale;
            eh = eh / scale;
        }

        if (eh > H) {
            float scale = eh / H;
            ew = ew / scale;
            eh = eh / scale;
        }

        // Growth happens only when both sides are strictly inside the box, so an image already
        // touching one bound keeps its size.
        if (ew < W && eh < H) {
            float scale = Math.min(W / ew, H / eh);
            ew = ew * scale;
            eh = eh * scale;
        }

        // media_lay takes the image height so the row wraps the picture exactly.
        message_image.getLayoutParams().width = (int) ew;
        message_image.getLayoutParams().height = (int) eh;
        media_lay.getLayoutParams().height = (int) eh;
    }

    /**
     * Reads only the bitmap bounds. Sizing and loading are deferred with post so that
     * media_lay.getWidth() is read later on the UI thread rather than during binding.
     */
    private void setImage() throws Exception {

        final Context context = getContext();

        BitmapFactory.Options options = null;
        try {
            options = media_access_object.getAttributeImageOptions(context);
        } catch (Exception e) {
            logger.elog("get options EX: " + e.toString());
            throw e;
        }

        // outWidth and outHeight are the decoded bounds that adaptMediaSize scales.
        final int w = options.outWidth, h = options.outHeight;

        message_image.post(
                new Runnable() {
                    @Override
                    public void run() {

                        adaptMediaSize(w, h);
                        glideLoad();
                    }
                }
        );

    }

    /**
     * Loads the media into message_image with a transparent placeholder. On failure a blocker is
     * shown and no request starts, so the view stays empty.
     */
    private void glideLoad() {


        Context context = getContext();

        logger.dlog("glide loading...");

        Object glide_object = null;
        try {
            glide_object = this.media_access_object.getAttributeImageGlide(context);
        } catch (Exception e) {
            BlockerError.showBlocker(context, e);
        }

        if (glide_object != null) {
            Glide.with(context)
                    .load(glide_object)
                    .placeholder(android.R.color.transparent)
                    .listener(new RequestListener<Object, GlideDrawable>() {
                        // Both callbacks only log and return false, leaving Glide to apply the
                        // image or its error handling as usual.
                        @Override
                        public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                            logger.dlog("glide EX: " + e.toString());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            logger.dlog("glide READY");
                            return false;
                        }
                    })
                    .into(message_image);
        }
    }

    /**
     * Hidden rather than gone so the row still takes up empty_height.
     */
    private void setStyle(int empty_height) {

        root.setVisibility(View.INVISIBLE);
        root.getLayoutParams().height = empty_height;

    }

    /**
     * Makes the row visible again and restores WRAP_CONTENT height, undoing any earlier setupEmpty
     * on this recycled holder.
     */
    private void setStyle(MessageBubbleStyle style) {

        root.setVisibility(View.VISIBLE);
        root.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;

        role_name.setTextColor(style.getColorName());
        message_body.setTextColor(style.getColorBody());

        // MULTIPLY tints the bubble and both tail images with the style's overlay color while
        // keeping their shading.
        bubble.setColorFilter(style.getOverlayBubble(), PorterDuff.Mode.MULTIPLY);
        tail_left.setColorFilter(style.getOverlayBubble(), PorterDuff.Mode.MULTIPLY);
        tail_right.setColorFilter(style.getOverlayBubble(), PorterDuff.Mode.MULTIPLY);

        // Right-side messages show the spacer views in both the text and the media layouts.
        if (style.isRight()) {
            right_space.setVisibility(View.VISIBLE);
            right_space_media.setVisibility(View.VISIBLE);
        } else {
            right_space.setVisibility(View.GONE);
            right_space_media.setVisibility(View.GONE);
        }

        // Text and audio rows use the label over the bubble, shown only if setRoleName left it
        // non-empty. Image and video rows use the media label.
        if (type == MESSAGE_TYPE.TEXT || type == MESSAGE_TYPE.AUDIO) {
            role_name_media.setVisibility(View.GONE);
            if (role_name.getText().length() > 0) role_name.setVisibility(View.VISIBLE);
        }
        else {
            role_name_media.setVisibility(View.VISIBLE);
            role_name.setVisibility(View.GONE);
        }

        // Only the tail on the message's side can appear. The other side's tail is always hidden.
        View tail_visible = tail_left, tail_hidden = tail_right;
        if (style.isRight()) {
            tail_visible = tail_right;
            tail_hidden = tail_left;
        }

        tail_hidden.setVisibility(View.GONE);
        updateTailStyle(tail_visible);

        int color_main = style.getColorBody();
        int color_accent = style.getColorName();
        int color_bubble = style.getOverlayBubble();
        // Applied for every type so the audio controls already carry the style colors when this
        // holder later becomes an audio row.
        audio.style(color_main, color_accent, color_bubble);
    }

    /**
     * A tail shows only when the bubble style uses tails and the row has a bubble, which is the
     * case for TEXT and AUDIO only.
     */
    private void updateTailStyle(View tail) {

        if (use_tail) {

            if (type == MESSAGE_TYPE.TEXT || type == MESSAGE_TYPE.AUDIO) {
                tail.setVisibility(View.VISIBLE);
            } else {
                tail.setVisibility(View.GONE);
            }

        } else {
            tail.setVisibility(View.GONE);
        }
    }

    /**
     * Resets which sub-views are visible for a type. Every setup calls it first, since recycled
     * holders still carry the previous row's state.
     */
    private void changeType(MESSAGE_TYPE t) {

        type = t;

        // Restores the style's width each time, because an earlier AUDIO bind may have forced
        // MATCH_PARENT.
        lin.getLayoutParams().width = (wrap_lin ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT);

        switch (type) {

            case TEXT:

                // Text and audio rows drop any earlier bitmap and pending Glide load so an old
                // picture cannot appear later.
                audio_lay.setVisibility(View.GONE);
                bubble.setVisibility(View.VISIBLE);
                message_body.setVisibility(View.VISIBLE);
                media_lay.setVisibility(View.GONE);
                play_button.setVisibility(View.GONE);
                message_image.setImageBitmap(null);
                clearImage();

                break;

            case AUDIO:

                audio_lay.setVisibility(View.VISIBLE);
                bubble.setVisibility(View.VISIBLE);
                message_body.setVisibility(View.GONE);
                media_lay.setVisibility(View.GONE);
                play_button.setVisibility(View.GONE);

                // The audio controls always take the full row width, whatever the bubble style.
                lin.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                message_image.setImageBitmap(null);
                clearImage();

                break;

            // The image itself is left for setImage to replace.
            case IMAGE:

                audio_lay.setVisibility(View.GONE);
                bubble.setVisibility(View.GONE);
                message_body.setVisibility(View.GONE);
                media_lay.setVisibility(View.VISIBLE);
                play_button.setVisibility(View.GONE);

                break;

            case VIDEO:

                audio_lay.setVisibility(View.GONE);
                bubble.setVisibility(View.GONE);
                message_body.setVisibility(View.GONE);
                media_lay.setVisibility(View.VISIBLE);
                // The video overlay is the only visual difference from an IMAGE row. Tapping then
                // opens a video viewer instead of an image viewer.
                play_button.setVisibility(View.VISIBLE);

                break;


        }
    }

    /**
     * Hands the video URI to any app that handles ACTION_VIEW for video types. Errors other than a
     * missing app propagate to onClick.
     */
    private void playVideo() throws Exception {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(media_access_object.getUri(getContext(), DataScheme.TYPE.VIDEO.toString()), "video/*");
            // Lets the receiving app read the content URI without holding its own permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContext().startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "Sorry, video app not found.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same flow as playVideo for images, with a longer toast when no viewer exists.
     */
    private void showImage() throws Exception {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(media_access_object.getUri(getContext(), DataScheme.TYPE.IMAGE.toString()), "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContext().startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "Sorry, app that can view images not found.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Taps on a TEXT or AUDIO row do nothing. URI or launch errors are shown as a blocker instead
     * of crashing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.message_image:
                try {

                    if (type == MESSAGE_TYPE.VIDEO)
                        playVideo();
                    else if (type == MESSAGE_TYPE.IMAGE)
                        showImage();

                } catch (Exception e) {
                    BlockerError.showBlocker(getContext(), e);
                }
                break;
        }
    }

    /**
     * Hides the spacer first so a recycled holder loses it, then shows it again only for the first
     * row in portrait.
     */
    void iAmFirst(boolean is_first) {

        root.findViewById(R.id.banner_spacer).setVisibility(View.GONE);

        if (!ViewUtils.isLandscape(getContext())) {

            if (is_first)
                root.findViewById(R.id.banner_spacer).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Controls playback for an audio row through the outer player field. The button's state
     * decides what the next click does: PLAY starts, PAUSE pauses, STOP rewinds the bar.
     */
    private class Audio implements MediaPlayer.OnCompletionListener {

        private TextView time;
        private ImageView button;
        private Api15SeekBar seek;
        /**
         * Holds the action of the next click, and the icon always matches it.
         */
        private BUTTON_STATE button_state;
        private Logger logger = new Logger("audio");
        /**
         * At most one updater runs: startTimeUpdates interrupts the old one before starting a new
         * one.
         */
        private TimeUpdatedThread time_updater = null;


        Audio(ImageView button, SeekBar seek, TextView time) {

            this.time = time;
            this.button = button;
            // The layout's seek bar must be an Api15SeekBar, or this cast throws.
            this.seek = (Api15SeekBar) seek;

            seek.setProgress(0);

            setButtonState(BUTTON_STATE.PLAY);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    click();
                }
            });

            // Pauses when a drag starts and seeks on each user change. was_playing remembers
            // whether to resume.
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                boolean was_playing = false;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean from_user) {
                    if (from_user) manualSeek(progress, was_playing);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Expects init to have created the player, since it is used here without a
                    // null check.
                    was_playing = player.isPlaying();
                    pause();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        /**
         * The icon shows the action the next click performs, not the current playback state.
         */
        private void setButtonState(BUTTON_STATE state) {

            button_state = state;

            int r = 0;
            switch (button_state) {
                case PLAY:
                    r = R.drawable.play;
                    break;
                case PAUSE:
                    r = R.drawable.pause;
                    break;
                case STOP:
                    r = R.drawable.stop;
                    break;
            }
            button.setImageResource(r);
        }

        private void click() {

            switch (button_state) {
                case PLAY:
                    play();
                    break;
                case PAUSE:
                    pause();
                    break;
                case STOP:
                    stop();
                    break;
            }
        }

        /**
         * percent is the seek bar progress in 0..1000. Example: a 95,000 ms track at progress 500
         * gives (95000 / 100) * 50.0 = 47,500 ms. The first division is integer division, so
         * durations are truncated to hundreds of milliseconds.
         */
        private void manualSeek(float percent, boolean was_playing) {

            stopTimeUpdates();

            logger.dlog("manual manualSeek: " + percent);

            int total_ms = player.getDuration();
            int ms = (int) ((total_ms / 100) * (percent / 10));
            player.seekTo(ms);
            setTime(ms);

            // Each user change during a drag resumes playback when it was playing at touch start.
            if (was_playing) {
                play();
            }
        }

        /**
         * Stops playback and moves the bar back to zero. This is the action for the STOP state
         * that onCompletion sets.
         */
        private void stop() {
            logger.dlog("stop");
            pause();
            moveSeek(0);
        }

        /**
         * Stops any running updater first so two threads never write the label and bar at once.
         */
        private void startTimeUpdates() {
            logger.dlog("start updates");
            stopTimeUpdates();
            time_updater = new TimeUpdatedThread();
            time_updater.start();
        }

        private void stopTimeUpdates() {

            if (time_updater != null) {
                logger.dlog("updates stopped");
                time_updater.interrupt();
                time_updater = null;
            }

        }

        /**
         * Stops the other holders' players before starting this one, so only one row plays at a
         * time.
         */
        private void play() {

            interaction.stopAllOtherPlayers();

            logger.dlog("play");

            setButtonState(BUTTON_STATE.PAUSE);

            player.start();
            startTimeUpdates();
        }

        /**
         * Stops updates even when there is no player. This makes it a safe call from the owner's
         * pauseAudio on any row.
         */
        private void pause() {

            stopTimeUpdates();

            if (player != null) {

                logger.dlog("pause");
                setButtonState(BUTTON_STATE.PLAY);

                if (player.isPlaying()) {
                    player.pause();
                }
            }
        }

        /**
         * Tints the thumb and progress layers. The drawables must be LayerDrawables with at least
         * two layers; a third progress layer, if present, takes the bubble color.
         */
        public void style(int color_main, int color_accent, int color_bubble) {

            time.setTextColor(color_main);

            button.setColorFilter(color_main, PorterDuff.Mode.MULTIPLY);

            LayerDrawable thumb = (LayerDrawable) seek.getThumb();
            thumb.getDrawable(0).setColorFilter(color_main, PorterDuff.Mode.MULTIPLY);
            thumb.getDrawable(1).setColorFilter(color_accent, PorterDuff.Mode.MULTIPLY);

            LayerDrawable bar = (LayerDrawable) seek.getProgressDrawable();
            bar.getDrawable(0).setColorFilter(color_main, PorterDuff.Mode.MULTIPLY);
            bar.getDrawable(1).setColorFilter(color_accent, PorterDuff.Mode.MULTIPLY);
            if (bar.getNumberOfLayers() > 2) {
                bar.getDrawable(2).setColorFilter(color_bubble, PorterDuff.Mode.MULTIPLY);
            }

        }

        /**
         * Frees the player and resets the controls to 00:00 and PLAY. This does nothing if no
         * player exists.
         */
        public void release() {

            stopTimeUpdates();

            if (player != null) {
                if (player.isPlaying()) player.pause();
                player.release();
                player = null;

                // Posted so the bar reset runs on the UI thread.
                seek.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                seek.setProgress(0);
                            }
                        }
                );
                time.setText("00:00");
                setButtonState(BUTTON_STATE.PLAY);
            }

        }

        /**
         * Reuses one MediaPlayer per holder. Any data-source or prepare failure propagates to the
         * media setup call.
         */
        public void init(Context context, AccessObject ao) throws Exception {

            Uri uri = ao.getUri(context, DataScheme.TYPE.AUDIO.toString());

            if (player == null) {
                player = new MediaPlayer();
            }

            // reset returns the player to its idle state so a new data source can be set on a
            // recycled holder.
            player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(context, uri);
            // prepare is synchronous, so binding waits until the audio is ready and getDuration is
            // valid afterwards.
            player.prepare();
            player.setOnCompletionListener(this);

            setTime(0);

        }

        /**
         * Formats milliseconds as mm:ss. Example: 75,400 ms gives s=75, min=1, sec=15 and the
         * label "01:15". It is posted because the updater thread calls it.
         */
        private void setTime(final int ms) {

            int s = ms / 1000, min = s / 60, sec = s % 60;
            logger.dlog("set time: " + ms);
            time.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            time.setText(String.format("%02d:%02d", min, sec));
                        }
                    }
            );
        }

        /**
         * Maps a position to the 0..1000 bar scale. Example: 30,000 ms of a 120,000 ms track gives
         * 250. It is posted for the same reason as setTime.
         */
        private void moveSeek(int ms) {

            logger.dlog("move manualSeek: " + ms);
            final int value = (int) ((float) (ms * 1000) / player.getDuration());
            seek.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            seek.setProgress(value);
                        }
                    });

        }

        /**
         * Marks the end with the STOP icon and a full bar, and stops the estimating thread, which
         * would otherwise keep counting past the end.
         */
        public void onCompletion(MediaPlayer mediaPlayer) {

            logger.dlog("COMPLETED!");
            setButtonState(BUTTON_STATE.STOP);
            stopTimeUpdates();
            seek.setProgress(1000);

        }

        // estimates the playback position from elapsed wall time and updates the time label and seek bar
        class TimeUpdatedThread extends Thread {
            TimeUpdatedThread() {
                super(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    long start_time = System.currentTimeMillis();
                                    // The -1000 starting values make the first pass update both
                                    // the label and the bar at once.
                                    int start_pos = 0, last_seek = -1000, last_time = -1000, last_pos = 0;

                                    // The estimate starts from the player's real position, so it
                                    // stays right after a seek.
                                    if (player != null) start_pos = player.getCurrentPosition();

                                    // Thread.interrupted() also clears the flag. An interrupt
                                    // during sleep arrives as the caught exception instead.
                                    while (!interrupted()) {

                                        if (player != null) {
                                            int delta = (int) (System.currentTimeMillis() - start_time);
                                            int pos = start_pos + delta;

                                            // While playing, the estimate never moves backwards,
                                            // for example if the wall clock steps back.
                                            if (pos < last_pos && player.isPlaying()) {
                                                pos = last_pos;
                                            }

                                            // The label changes only after a full second of
                                            // change, while the bar follows every 20 ms of change.
                                            if (Math.abs(pos - last_time) >= 1000) {
                                                setTime(last_time = pos);
                                            }

                                            if (Math.abs(pos - last_seek) >= 20) {
                                                moveSeek(last_seek = pos);
                                            }

                                            // Polls about fifty times a second. An interrupt here
                                            // ends the thread through the catch below.
                                            Thread.sleep(20);

                                            last_pos = pos;
                                        }
                                    }

                                } catch (InterruptedException | IllegalStateException | NullPointerException e) {
                                    // interrupted, or the player was released while this thread ran
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * The three click actions of the audio button. Each maps to one icon in setButtonState.
     */
    private enum BUTTON_STATE {
        PLAY,
        PAUSE,
        STOP
    }
}
