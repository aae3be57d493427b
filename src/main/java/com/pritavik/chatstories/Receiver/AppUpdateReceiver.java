/*
 * Logs a warning-level "APP UPDATED!" line for each broadcast it receives and does nothing else.
 */
package com.pritavik.chatstories.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritavik.augment_lib.Logger.Logger;

public class AppUpdateReceiver extends BroadcastReceiver
{
	private Logger logger = new Logger("update");

	@Override
	public void onReceive(Context context, Intent intent)
	{
		logger.wlog("APP UPDATED!");
	}
}
