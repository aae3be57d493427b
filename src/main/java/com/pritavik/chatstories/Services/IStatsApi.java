/*
 * Retrofit declaration of a POST that sends a raw JSON string for one app id and returns the
 * response body as a String.
 */
package com.pritavik.chatstories.Services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IStatsApi
{
	@POST("api/chat-story/{appid}/story-stats/")
	Call<String> sendStats(
			@Path("appid") String app_id,
			@Body String json);
}
