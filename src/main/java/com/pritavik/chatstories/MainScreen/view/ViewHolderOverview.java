/*
 * Binds one story row of a RecyclerView list, showing its cover, title, description, taps and
 * likes, premium badge and read-progress bar. The constructor fixes the row height, looks up the
 * child views, sends cover taps to Interaction.overviewClicked, and creates a StoryOverviewModel
 * that reports back to this holder. setup stores story_path and fills in the text, counts and
 * premium state. customize applies the per-story styles and refreshes progress. The click handler,
 * updatePremium and updateProgress all read the story_path field, which only setup assigns, so
 * setup should run before customize for the same story.
 */
package com.pritavik.chatstories.MainScreen.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.pritavik.augment_lib.Utils.ViewUtils;
import com.pritavik.chatstories.Data.PremiumInfo;
import com.pritavik.chatstories.MainScreen.model.MainOptions;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.StoryScreen.model.IStoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewInfo;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.presenter.IStoryOverviewModelPresenter;
import com.pritavik.chatstories.StoryScreen.view.StoryOverviewFragment;
import com.pritavik.libraryblock.UIBlock.CustomizableImageView;
import com.pritavik.libraryblock.UIBlock.CustomizableTextView;

public class ViewHolderOverview extends RecyclerView.ViewHolder implements IStoryOverviewModelPresenter
{
	/**
	 * The row's item view; every child lookup and the Context go through it.
	 */
	private View root;
	private View bottom_space;
	private Interaction interaction;
	private IStoryOverviewModel model;

	private CustomizableImageView cover_image;
	private CustomizableImageView likes_icon;
	private CustomizableImageView read_progress;
	private CustomizableImageView read_progress_background;
	private View read_progress_shadow;
	private CustomizableTextView likes_label;
	private CustomizableTextView title;
	private CustomizableTextView description;
	/**
	 * Null until setup runs; it is read when the cover is clicked, so a recycled row opens
	 * whichever story it was last bound to.
	 */
	private String story_path;

	@Override
	public void tapsAndLikesFetched(int taps, int likes)
	{
	}

	/**
	 * Callbacks from the owner of the list: overviewClicked runs on a cover tap, and
	 * getReadPercent gives the value that sizes the progress bar.
	 */
	interface Interaction
	{
		void overviewClicked(String story_to_load);
		float getReadPercent(String story_path);
	}

	ViewHolderOverview(View root, int view_height, Interaction interaction)
	{
		super(root);
		this.root = root;
		this.interaction = interaction;

		// Writes the height into the root's existing layout params, so rows built with the same
		// view_height are all the same height; the root must already have layout params.
		root.getLayoutParams().height = view_height;

		setupViews();

		// The model gets this holder as its IStoryOverviewModelPresenter, so its callbacks arrive
		// here.
		this.model = new StoryOverviewModel(this);
	}

	private void setupViews()
	{
		cover_image = (CustomizableImageView) root.findViewById(R.id.uid_story_menu__cover_image);
		likes_icon = (CustomizableImageView) root.findViewById(R.id.uid_story_overview__likes_icon);
		likes_label = (CustomizableTextView) root.findViewById(R.id.uid_story_overview__likes_label);
		title = (CustomizableTextView) root.findViewById(R.id.uid_story_overview__story_title);
		description = (CustomizableTextView) root.findViewById(R.id.uid_story_overview__story_description);
		bottom_space = root.findViewById(R.id.bottom_space);
		read_progress_shadow = root.findViewById(R.id.read_progress_shadow);
		read_progress = (CustomizableImageView) root.findViewById(R.id.uid_story_overview__progress);

		read_progress_background = (CustomizableImageView) root.findViewById(R.id.uid_story_overview__progress_background);

		// Starts empty until setup fills in the counts.
		likes_label.setText("");

		cover_image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				interaction.overviewClicked(story_path);
			}
		});
	}

	/**
	 * Hides premium_lay for stories that are not premium; for premium stories it shows exactly one
	 * of the unlocked or locked badges, chosen by isUnlocked.
	 */
	private void updatePremium()
	{
		View premium_lay = root.findViewById(R.id.premium_lay);
		PremiumInfo info = PremiumInfo.get(getContext(), story_path);
		if(info.isPremium())
		{
			premium_lay.setVisibility(View.VISIBLE);
			if(info.isUnlocked(root.getContext()))
			{
				root.findViewById(R.id.premium_unlocked).setVisibility(View.VISIBLE);
				root.findViewById(R.id.premium_locked).setVisibility(View.GONE);
			}
			else
			{
				root.findViewById(R.id.premium_unlocked).setVisibility(View.GONE);
				root.findViewById(R.id.premium_locked).setVisibility(View.VISIBLE);
			}
		}
		else
		{
			premium_lay.setVisibility(View.GONE);
		}
	}

	void setup(String story_path, MainOptions options, boolean is_last)
	{
		Context context = getContext();

		this.story_path = story_path;

		StoryOverviewInfo info = model.getInfo(context, story_path);
		title.setText(info.title);
		description.setText(info.description);

		// Only the last row shows the bottom spacer.
		bottom_space.setVisibility(is_last ? View.VISIBLE : View.GONE);

		// Counts are read straight from the model, and the options flags decide whether taps,
		// likes or neither are shown.
		int taps = model.getTaps(context, story_path);
		int likes = model.getLikes(context, story_path);

		StoryOverviewFragment.showHideTapsAndLikes(getContext(), options.show_taps, options.show_likes,
				likes_icon, likes_label,
				taps, likes);

		updatePremium();
	}

	/**
	 * Uses the styles under the story folder, e.g. "stories/a" gives "stories/a/styles". The old
	 * cover is recycled before the new style loads, and the shadows are added after customize so
	 * the styling does not replace them.
	 */
	void customize(String story_path)
	{
		Context context = getContext();

		String style_path = story_path + "/styles";

		clearImage();

		cover_image.customize(context, style_path, true, true, true);
		likes_icon.customize(context, style_path);
		likes_label.customize(context, style_path);
		title.customize(context, style_path);
		description.customize(context, style_path);

		ViewUtils.addShadow(getContext(), title, 0.3f, 0.6f, 0.3f, Color.BLACK);
		ViewUtils.addShadow(getContext(), likes_label, 0.3f, 0.6f, 1.6f, Color.BLACK);
		ViewUtils.addShadow(getContext(), description, 0.3f, 0.6f, 0.3f, Color.BLACK);

		read_progress.customize(context, style_path);
		read_progress_background.customize(context, style_path);

		// Uses the story_path field set by setup, not this method's parameter.
		updateProgress();
	}

	/**
	 * Uses the read percent directly as the bar's LinearLayout weight, e.g. 40 gives weight 40.
	 * The shadow hides only at exactly 100f, so 99.5 still shows it. requestLayout is needed
	 * because changing the params in place does not trigger a new layout.
	 */
	private void updateProgress()
	{
		float percent = interaction.getReadPercent(story_path);

		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)read_progress.getLayoutParams();
		p.weight = percent;
		read_progress_shadow.setVisibility(percent == 100f ? View.GONE : View.VISIBLE);

		read_progress.requestLayout();
	}

	/**
	 * Releases the cover through recycle; customize also calls it before restyling.
	 */
	void clearImage()
	{
		cover_image.recycle();
	}

	private Context getContext()
	{
		return root.getContext();
	}
}
