/*
 * Feeds a RecyclerView with a chat story revealed one message at a time. show_messages says how
 * many leading rows hold messages. Until every message is out, one empty row of adjustable height
 * trails them; once the counter reaches the message count plus one, that slot becomes the
 * story-end row. showNextMessage moves the counter and sends the matching notifications, and
 * onBindViewHolder fills rows from the model. A BitSet gives only the newest text message its
 * first-time treatment, and only once. Message holders are kept in a list so audio can be paused
 * across rows and released on detach.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.chatstories.Data.MessageBubbleStyle;
import com.pritavik.chatstories.Data.MessageModel;
import com.pritavik.chatstories.Data.StoryModel;
import com.pritavik.chatstories.R;
import com.pritavik.libraryblock.Utils.BlockerError;

import java.util.ArrayList;
import java.util.BitSet;

class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ViewHolderMessage.RecyclerInteraction {
    private final int TYPE_MESSAGE = 0;
    private final int TYPE_STORY_END = 1;
    private final Logger logger = new Logger("adapter");
    private final int empty_spaces = 1;
    private Context context;
    private LayoutInflater inflater;
    private StoryModel model;
    private int show_messages;
    private String style_path;
    private int empty_space_hight;
    private ViewHolderStoryEnd.IStoryEnd i_story_end;
    private String story_uid;
    private ArrayList<ViewHolderMessage> messages_view_holders;
    private BitSet first_shown;

    RecyclerAdapter(Context context, StoryModel model, int show_messages, String style_path, ViewHolderStoryEnd.IStoryEnd i_story_end, String story_uid) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.model = model;
        // A start count above the message count falls back to one, but the count plus one is kept
        // because it is the story-end state: with 10 messages, 12 becomes 1 while 11 opens
        // straight at the end row.
        this.show_messages = show_messages > model.getMessageCount() ? 1 : show_messages;
        this.empty_space_hight = 0;
        this.style_path = style_path;
        this.i_story_end = i_story_end;
        this.story_uid = story_uid;
        messages_view_holders = new ArrayList<>();
        first_shown = new BitSet(model.getMessageCount() + 1); // come on we know (0+1) is more than 0!, we set 1 more to avoid errors
    }

    int getShowingMessages() {
        return show_messages;
    }

    int getLast() {
        return getItemCount() - 1;
    }

    /**
     * Clears the first-shown marks so text messages get first-time treatment again, then shrinks
     * to one message and rebuilds every row, since any number of rows may be gone.
     */
    void willReadAgain() {
        if (first_shown != null) {
            first_shown.clear();
        }
        show_messages = 1;
        notifyDataSetChanged();
    }

    /**
     * Advances only while the counter is at most the message count, and returns false once the end
     * row is reached. With 3 messages and 2 shown, the counter becomes 3, row 2 turns from empty
     * space into a message, a new empty row is inserted at 3, and true is returned. The next call
     * makes it 4, row 3 becomes the end row, and false comes back.
     */
    boolean showNextMessage() {
        if (model.getMessageCount() >= show_messages) {
            show_messages++;
            notifyItemChanged(show_messages - 1);
            // at the story end the empty space turns into the end row: no row is added
            if (!isStoryEnd())
                notifyItemInserted(show_messages);
        }
        return model.getMessageCount() >= show_messages;
    }

    /**
     * Only stored; rows use it on their next bind, as no notification is sent.
     */
    void setEmptySpaceHeight(int h) {
        empty_space_hight = h;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder res;
        switch (viewType) {
            case TYPE_STORY_END:
                res = new ViewHolderStoryEnd(inflater.inflate(R.layout.story_end, parent, false), style_path, i_story_end, story_uid);
                break;
            default:
                // Only message holders are tracked, for stopAllOtherPlayers and the cleanup on
                // detach.
                res = new ViewHolderMessage(inflater.inflate(R.layout.message_bubble, parent, false), model.getBubblesStyle(), this);
                messages_view_holders.add((ViewHolderMessage) res);
        }
        return res;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolderMessage) {
            ViewHolderMessage view_holder = ((ViewHolderMessage) holder);

            if (position >= show_messages) {
                // set empty space
                view_holder.setupEmpty(empty_space_hight);

            } else {
                // normal view
                MessageModel message = model.getMessage(position);
                String role = model.getRole(message.getRole()).getName();
                MessageBubbleStyle style = model.getStyle(message.getRole());
                view_holder.iAmFirst(position == 0);
                // Any failure while binding a message goes to BlockerError.showBlocker instead of
                // being thrown.
                try {
                    switch (message.getType()) {
                        case TEXT:
                            view_holder.setup(role, style, message.getBody(), firstTimeShow(position));
                            break;
                        case IMAGE:
                        case AUDIO:
                        case VIDEO:
                            view_holder.setup(role, style, message.getMedia());
                            break;
                    }
                } catch (Exception e) {
                    BlockerError.showBlocker(context, e);
                }
            }
        }
    }

    /**
     * True only the first time the newest shown row (position show_messages - 1) is bound, and
     * that position is then marked. With 5 shown, row 4 first gives true and then false after a
     * rebind; row 2 gives false without being marked.
     */
    private boolean firstTimeShow(int pos) {
        boolean res = false;
        if (pos < first_shown.size()) {
            if (!first_shown.get(pos)) {
                if (show_messages == pos + 1) {
                    // last message
                    res = true;
                } else {
                    // already shown previously
                    res = false;
                }

                if (res) first_shown.set(pos);
            }
        }
        return res;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * The counter one past the message count means every message plus the end row is shown.
     */
    private boolean isStoryEnd() {
        return show_messages == model.getMessageCount() + 1;
    }

    @Override
    public int getItemCount() {
        return isStoryEnd() ?
                show_messages : show_messages + 1; // +1 is for empty space
    }

    @Override
    public int getItemViewType(int position) {
        return position == model.getMessageCount() && isStoryEnd() ?
                TYPE_STORY_END : TYPE_MESSAGE;

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        logger.elog("onDetachedFromRecyclerView");
        logger.elog("clearing all viewholders - images");
        for (ViewHolderMessage holder : messages_view_holders) {
            logger.elog("clearing image : " + holder.hashCode());
            holder.clearImage();
            holder.releaseAudio();
        }
        messages_view_holders.clear();
        messages_view_holders = null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ViewHolderMessage) {
            ((ViewHolderMessage) holder).releaseAudio();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void stopAllOtherPlayers() {
        for (ViewHolderMessage holder : messages_view_holders) {
            holder.pauseAudio();
        }
    }
}
