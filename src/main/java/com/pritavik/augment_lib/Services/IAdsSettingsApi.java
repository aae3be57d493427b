package com.pritavik.augment_lib.Services;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface IAdsSettingsApi {

    //api/ads-settings/{appid}/

    @GET("api/ads-settings/{appid}/")
    Call<String> getSettings(
            @Path("appid") String app_id);

}
