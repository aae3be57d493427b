/*
 * Parses the JSON string in the InitAdsService.EXTRA_KEYS extra. It stores view and like counts
 * for each story, broadcasts ACTION_TAPS_LIKES_UPDATED, and saves two ad timing values in
 * AdsPrefs. A null extra does nothing, and a JSONException shows the blocker error.
 */
package com.pritavik.chatstories.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.augment_lib.Services.InitAdsService;
import com.pritavik.chatstories.Data.AdsPrefs;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.libraryblock.Utils.BlockerError;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class InitAdsExtraKeysReceiver extends BroadcastReceiver
{
	public static String ACTION_TAPS_LIKES_UPDATED = "ACTION_TAPS_LIKES_UPDATED";
	Logger logger = new Logger("receiver");

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String extras = intent.getStringExtra(InitAdsService.EXTRA_KEYS);

		logger.dlog("Received: " + extras);

		if(extras != null)
		{
			try
			{
				JSONObject o = new JSONObject(extras);

				// Expected shape, e.g. {"stories_stats":{"u1":{"v":12,"l":3}}}, gives setTaps(u1,
				// 12) and setLikes(u1, 3). The update broadcast is sent only when this block is
				// present.
				if(!o.isNull("stories_stats"))
				{
					JSONObject stats = o.getJSONObject("stories_stats");

					Iterator<String> keys = stats.keys();
					while(keys.hasNext())
					{
						String story_uid = keys.next();
						int views = stats.getJSONObject(story_uid).getInt("v");
						int likes = stats.getJSONObject(story_uid).getInt("l");

						StoryOverviewModel.setTaps(context, story_uid, views);
						StoryOverviewModel.setLikes(context, story_uid, likes);
					}

					context.sendBroadcast(new Intent(ACTION_TAPS_LIKES_UPDATED));
				}

				// Missing keys default to 0, and both prefs are always written, so an absent key
				// resets its pref to 0.
				int time_of_block = 0;
				if(!o.isNull("time_of_block"))
				{
					time_of_block = o.getInt("time_of_block");
				}

				int messages_before_block = 0;
				if(!o.isNull("messages_before_block"))
				{
					messages_before_block = o.getInt("messages_before_block");
				}

				AdsPrefs.setShowVideoEveryNNext(context, messages_before_block);
				AdsPrefs.setRewardedWaitingTimeSec(context, time_of_block);
			}
			catch(JSONException e)
			{
				// A malformed field stops the rest of the parse: counts already stored stay, and
				// the ad prefs are not written.
				BlockerError.showBlocker(context, e);
			}
		}
	}
}
