/*
 * Retrofit endpoint that fetches the start-up advertisement as an Adv object.
 */
package com.ralsavan.kifa.date;

import retrofit2.Call;
import retrofit2.http.GET;

public interface Api {

    @GET("public/adv/startAdv")
    Call<Adv> getStartAdv();
}
