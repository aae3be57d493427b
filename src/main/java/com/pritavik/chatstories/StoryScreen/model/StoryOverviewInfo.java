/*
 * Plain holder of a story's title and description, returned by the overview model's getInfo.
 */
package com.pritavik.chatstories.StoryScreen.model;

public class StoryOverviewInfo {
    public String title;
    public String description;
}
