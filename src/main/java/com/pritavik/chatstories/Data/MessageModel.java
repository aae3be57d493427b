/*
 * Holds one chat message as a role index plus either text or a media AccessObject; which
 * constructor was used decides the reported type.
 */
package com.pritavik.chatstories.Data;

import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.DataScheme;

public class MessageModel {

    public static final String ELLIPSIS_SYMBOL = "\u2026";
    public static final String DIVIDER_SYMBOL = "\u25AC";

    public enum MESSAGE_TYPE {TEXT, IMAGE, VIDEO, AUDIO }
    private int role_idx;
    private String body;
    private AccessObject media_access_object;

    public MessageModel(int role_idx, String body) {
        this.role_idx = role_idx;
        this.body = body;
    }

    /**
     * Media messages leave body null, so getBody returns null for them.
     */
    public MessageModel(int role_idx, AccessObject ao) {
        this.role_idx = role_idx;
        this.media_access_object = ao;
    }

    public int getRole() {
        return role_idx;
    }

    public String getBody() {
        return body;
    }

    /**
     * Audio is checked before video, so a media object containing both reports AUDIO, and media
     * with neither is treated as IMAGE. Exceptions from contains propagate to the caller.
     */
    public MESSAGE_TYPE getType() throws Exception {
        if (media_access_object != null) {
            if (media_access_object.contains(DataScheme.TYPE.AUDIO))
                return MESSAGE_TYPE.AUDIO;
            if (media_access_object.contains(DataScheme.TYPE.VIDEO))
                return MESSAGE_TYPE.VIDEO;
            return MESSAGE_TYPE.IMAGE;
        } else
            return MESSAGE_TYPE.TEXT;
    }

    public AccessObject getMedia() {
        return media_access_object;
    }
}
