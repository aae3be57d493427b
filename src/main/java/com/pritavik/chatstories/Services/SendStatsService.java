/*
 * Started service that uploads pending story stats, one POST per story, then stops itself. init
 * starts it with an app id, and onStartCommand builds the Retrofit client once. It sends at once
 * if connected; otherwise it waits for ConnectivityChangeReceiver to report CONNECTED. run_threads
 * counts outstanding work: sendStats adds one for itself and one per queued story, each callback
 * and the end of sendStats subtract one, and stopSelf runs when the count drops below 1. Pending
 * counters are cleared only after a successful response, so a failed story is sent again on a
 * later run.
 */
package com.pritavik.chatstories.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.chatstories.MainScreen.model.MainScreenModel;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.libraryblock.Ads.ConnectivityChangeReceiver;
import com.pritavik.libraryblock.Utils.BlockerError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SendStatsService extends Service
{
	private static final String EXTRA_APPID = "EXTRA_APPID";

	private Logger logger = new Logger("stats");
	private ConnectivityChangeReceiver connectivity_receiver;
	/**
	 * Example with two queued stories: 1 + 2 = 3; the end of sendStats brings it to 2; each
	 * response lowers it by one, and at 0 the service stops.
	 */
	private static volatile int run_threads = 0;
	private Context context;
	/**
	 * Blocks a repeat start command from sending again or registering a second receiver while one
	 * run is pending; it is reset once sendStats returns.
	 */
	private boolean is_started = false;

	private static Retrofit retrofit;
	private static IStatsApi statsApi;

	private void willOpenThread()
	{
		run_threads ++;
	}

	private void tryClose()
	{
		run_threads --;
		if(run_threads < 1)
			stopSelf();
	}

	private void sendStats(String app_id)
	{
		willOpenThread();

		// The model is used here only to list the story paths.
		MainScreenModel m = new MainScreenModel(null);
		String[] list = m.loadStories(context);

		ArrayList<Pair<String, Integer>> data = new ArrayList<>();

		for(String story_path: list)
		{
			String uid = StoryOverviewModel.getStoryUid(context, story_path);
			int views_to_send = StoryOverviewModel.getTapsToSend(context, story_path);

			// A story is queued when it has unsent views or an unsent like or dislike change, so
			// views_to_send may be 0.
			if(views_to_send > 0 || StoryOverviewModel.isLikedOrDislikedToSend(context, uid))
			{
				willOpenThread();
				data.add(new Pair<>(uid, views_to_send));
			}
		}

		try
		{
			// With nothing queued the count is 1, and the final tryClose brings it to 0, which
			// stops the service.
			if(data.size() == 0)
			{
				logger.dlog("nothing to send, will stop soon...");
			}

			for(Pair<String, Integer> p: data)
			{
				JSONObject o = new JSONObject();

				final String uid = p.first;
				o.put("story_uid", uid);

				o.put("views", p.second);

				// A "likes" key with value 1 is added only for a pending like; a pending dislike
				// sends no likes key.
				if(StoryOverviewModel.isLikedToSend(context, uid))
				{
					o.put("likes", 1);
				}

				logger.dlog("Sending stats " + o.toString());

				statsApi.sendStats(app_id, o.toString()).enqueue(new Callback<String>()
				{
					@Override
					public void onResponse(Call<String> call, Response<String> response)
					{
						// A non-2xx response goes through onFailure, so pending counters are kept
						// and the count still drops exactly once.
						if(!response.isSuccessful())
						{
							onFailure(call, new Exception("HTTP " + response.code()));
							return;
						}

						logger.dlog("Sending stats for uid " + uid + " - OK!");
						StoryOverviewModel.clearTapsToSend(context, uid);

						if(StoryOverviewModel.isLikedOrDislikedToSend(context, uid))
						{
							StoryOverviewModel.likeStatusSent(context, uid);
						}

						tryClose();
					}

					@Override
					public void onFailure(Call<String> call, Throwable t)
					{
						logger.dlog("Sending stats for uid " + uid + " - FAILED");
						tryClose();
					}
				});
			}
		}
		catch(JSONException e)
		{
			BlockerError.showBlocker(context, e);
		}

		// Balances the increment at the top of sendStats; each queued request holds its own count,
		// so the service stays until every callback has run.
		tryClose();
	}

	/**
	 * Both are static, so they are built once per process and reused. The base URL comes from the
	 * "stats.server" system property, and the scalars converter sends the String body as-is.
	 */
	private static void initApi()
	{
		if(retrofit == null)
		{
			retrofit = new Retrofit.Builder()
					.baseUrl(System.getProperty("stats.server", "https://stats.example/"))
					.addConverterFactory(ScalarsConverterFactory.create())
					.build();
		}

		if(statsApi == null)
		{
			statsApi = retrofit.create(IStatsApi.class);
		}
	}

	public static void init(Context context, String appid)
	{
		Intent intent = new Intent(context, SendStatsService.class);
		intent.putExtra(EXTRA_APPID, appid);
		context.startService(intent);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		logger.wlog("onStartCommand - intent: " + intent);
		if(intent != null && intent.hasExtra(EXTRA_APPID))
		{
			final String app_id = intent.getStringExtra(EXTRA_APPID);

			if(!is_started)
			{
				initApi();

				logger.wlog("started");
				is_started = true;

				// Stored for sendStats, the callbacks and onDestroy.
				this.context = this;
				if(ConnectivityChangeReceiver.isConnected(this.context))
				{
					logger.dlog("already connected");
					sendStats(app_id);
					// Reset as soon as the requests are queued, not when their responses arrive.
					is_started = false;
				}
				else
				{
					connectivity_receiver = new ConnectivityChangeReceiver()
					{
						@Override
						protected void changed(State state)
						{
							if(state == State.CONNECTED)
							{
								logger.wlog("unregistering receiver");
								// Unregisters before sending so that later connectivity changes do
								// not start a second upload.
								connectivity_receiver.unregister(context);
								sendStats(app_id);
								is_started = false;
							}
						}
					};

					logger.dlog("registering receiver");
					connectivity_receiver.register(this.context);
				}
			}

			// Any start carrying an app id returns START_STICKY, even one ignored by is_started; a
			// start without an app id does nothing and returns START_NOT_STICKY.
			return START_STICKY;
		}

		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// Unregisters the receiver whenever one was created, using the context stored in
		// onStartCommand.
		if(connectivity_receiver != null)
		{
			logger.wlog("unregistering receiver");
			connectivity_receiver.unregister(context);
		}

		logger.elog("destroy");
		super.onDestroy();
	}
}
