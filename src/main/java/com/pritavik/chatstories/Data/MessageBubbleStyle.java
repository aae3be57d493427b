/*
 * Immutable holder for one bubble's look: int values for the name and body colors, an int overlay
 * bubble value, and whether the bubble sits on the right.
 */
package com.pritavik.chatstories.Data;

public class MessageBubbleStyle {
    private int color_name;
    private int color_body;

    private int overlay_bubble;
    private boolean right;

    public MessageBubbleStyle(int color_name, int color_body, int overlay_bubble, boolean right) {
        this.color_name = color_name;
        this.color_body = color_body;
        this.overlay_bubble = overlay_bubble;
        this.right = right;
    }

    public int getColorName() {
        return color_name;
    }

    public int getColorBody() {
        return color_body;
    }

    public int getOverlayBubble() {
        return overlay_bubble;
    }

    public boolean isRight() {
        return right;
    }
}
