/*
 * Counts stories as the number of entries listed under the data resource root. If listing fails,
 * it returns 0 after reporting through BlockerError.showBlocker.
 */
package com.pritavik.chatstories.StoryScreen.model;

import android.content.Context;

import com.pritavik.libraryblock.AccessBlock.AccessList;
import com.pritavik.libraryblock.AccessBlock.ResourceIDBuilder;
import com.pritavik.libraryblock.Utils.BlockerError;

import java.util.List;

public class StoryScreenModel implements IStoryScreenModel {
    @Override
    public int getStoriesCount(Context context) {
        int size=0;
        try {
            AccessList alist = new AccessList(context, new ResourceIDBuilder().data());

            List<String> sd = alist.list();

            // An empty listing also gives 0.
            size=sd.size();
        }
        catch (Exception e)
        {
            BlockerError.showBlocker(context,e);
        }

        return size;
    }
}
