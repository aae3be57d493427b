/*
 * Collects a story's roles, messages and bubble styles in insertion order, and keeps the reader's
 * progress as a message count in Prefs. getNextMessage uses that count as the index of the message
 * to show, so storing a larger count with setReadMessages moves reading forward.
 */
package com.pritavik.chatstories.Data;

import android.content.Context;

import com.pritavik.augment_lib.Data.Prefs;

import java.util.ArrayList;
import java.util.List;

public class StoryModel {
    private static final String KEY_READ = "KEY_READ";

    /**
     * Also serves as the prefix of the read-progress key, so stories sharing this path share
     * progress.
     */
    private String style_path;
    private String title;
    private String description;
    private List<RoleModel> roles;
    private List<MessageModel> messages;
    /**
     * Zero until setBubblesStyle is called.
     */
    private int bubbles_style;
    private List<MessageBubbleStyle> styles;


    public StoryModel( String style_path, String title, String description) {
        this.style_path = style_path;
        this.title = title;
        this.description = description;
        this.roles = new ArrayList<> ();
        this.styles = new ArrayList<> ();
        this.messages = new ArrayList<> ();
    }

    public void addRole(RoleModel role) {
        roles.add(role);
    }

    public void addMessage(MessageModel message) {
        messages.add(message);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Any index past the last message yields a new role-0 "END." text message instead of throwing;
     * for example, with 5 messages, index 5 or 7 gives it. Negative indexes still throw.
     */
    public MessageModel getMessage(int idx) {
        if (idx >= messages.size())
            return new MessageModel(0, "END.");
        else
            return messages.get(idx);
    }

    /**
     * Unlike getMessage, an out-of-range index throws from the list.
     */
    public RoleModel getRole(int idx) {
        return roles.get(idx);
    }

    public void setBubblesStyle(int style) {
        bubbles_style = style;
    }

    public void addMessageBubbeStyle(MessageBubbleStyle style) {
        styles.add(style);
    }

    public MessageBubbleStyle getStyle(int idx) {
        return styles.get(idx);
    }

    public int getMessageCount() {
        return messages.size();
    }

    public int getBubblesStyle() {
        return bubbles_style;
    }

    public void setReadMessages(Context context, int value) {
        Prefs.putInt(context, keyReadMessages(), value);
    }

    /**
     * Defaults to 0, so a story never opened starts at its first message.
     */
    public int getReadMessages(Context context) {
        return Prefs.getInt(context, keyReadMessages(), 0);
    }

    private String keyReadMessages() {
        return style_path + KEY_READ;
    }

    public MessageModel getNextMessage(Context context) {
        int read = getReadMessages(context);
        return getMessage(read);
    }
}
