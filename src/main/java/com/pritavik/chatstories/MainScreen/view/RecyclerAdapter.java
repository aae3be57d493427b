/*
 * Adapter that shows one overview row per story path, each with the fixed height computed by the
 * activity. It keeps every holder it creates so that, when detached from the RecyclerView, it can
 * clear their images in one pass. Each row gets the shared options and a flag telling whether it
 * is last.
 */
package com.pritavik.chatstories.MainScreen.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.chatstories.MainScreen.model.MainOptions;
import com.pritavik.chatstories.R;

import java.util.ArrayList;

class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    private String[] story_paths;
    private ViewHolderOverview.Interaction interaction;

    private Logger logger = new Logger("adapter_overview");
    /**
     * Every holder created, tracked for image clearing; set to null on detach.
     */
    private ArrayList<ViewHolderOverview> overview_view_holders;
    private MainOptions options;
    private int item_height;

    RecyclerAdapter(Context context, String[] story_paths, MainOptions options, int item_height, ViewHolderOverview.Interaction interaction) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.story_paths = story_paths;
        this.options = options;
        this.item_height = item_height;
        this.interaction = interaction;
        this.overview_view_holders = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.story_overview_menu, parent, false);
        ViewHolderOverview holder = new ViewHolderOverview(view, item_height, interaction);
        overview_view_holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The last row is flagged only when there are at least two; e.g. with 3 items position 2
        // is marked, while a single item is never marked.
        boolean as_last = position == getItemCount() - 1;
        if (getItemCount() == 1)
            as_last = false;
        ViewHolderOverview holder = (ViewHolderOverview) vh;
        holder.setup(story_paths[position], options, as_last);
        holder.customize(story_paths[position]);
    }

    @Override
    public int getItemCount() {
        return story_paths.length;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        logger.elog("onDetachedFromRecyclerView");
        logger.elog("clearing all overview viewholders - images");
        // Clears images of all holders ever created, including recycled ones not currently on
        // screen.
        for (ViewHolderOverview overviewViewHolder : overview_view_holders) {
            logger.elog("clearing image : " + overviewViewHolder.hashCode());
            overviewViewHolder.clearImage();
        }
        overview_view_holders.clear();
        overview_view_holders = null;
    }
}
