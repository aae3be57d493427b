/*
 * Turns a delayed broadcast into a visible notification by passing the intent's story path, title
 * and text extras into NotificationBuilder.
 */
package com.pritavik.chatstories.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.chatstories.Utils.NotificationBuilder;

public class DelayedReceiver extends BroadcastReceiver
{
	private Logger logger = new Logger("notify");

	/**
	 * The sender must use these keys; if an extra is missing, getStringExtra passes null on to the
	 * builder.
	 */
	public static final String EXTRA_STORY_PATH = "EXTRA_STORY_PATH";
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_TEXT = "EXTRA_TEXT";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		logger.dlog("delayed received");

		NotificationBuilder.create(context)
				.ofStory(intent.getStringExtra(EXTRA_STORY_PATH))
				.withTitle(intent.getStringExtra(EXTRA_TITLE))
				.withText(intent.getStringExtra(EXTRA_TEXT))
				.show();
	}
}
