/*
 * Retrofit interface for one GET call to the stats collector, sending app, event type, date and
 * volume as query parameters; the constants are event types.
 */
package com.pritavik.augment_lib.Tracking;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ITrackingApi {
    int TYPE_INSTALL = 0;
    int TYPE_SESSION = 1;

    //api/stats-collector/?subapp={0}&eventtype={1}&date={2}&vol={3}

    @GET("api/stats-collector/")
    Call<String> sendStats(
            @Query("subapp") String subapp,
            @Query("eventtype") int event_type,
            @Query("date") String date,
            @Query("vol") int vol);

}
