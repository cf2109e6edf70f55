/*
 * Shows a start-up advert and then hands off to the web home page. onCreate uses a bare ImageView
 * as the whole layout and asks the server for an Adv through Retrofit with fastjson conversion.
 * Every outcome ends in openHome: at once on failure or when no image URL comes back, otherwise
 * three seconds after Glide starts loading the image.
 */
package com.ralsavan.kifa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.bumptech.glide.Glide;
import com.ralsavan.kifa.date.Adv;
import com.ralsavan.kifa.date.Api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SplashActivity extends AppCompatActivity {

    /**
     * Serves both as the Retrofit base URL and as the prefix of the home page URL built in
     * openHome.
     */
    public static String BASE_URL = "https://payment.example:8093/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        // Callbacks run through runOnUiThread, so onResponse can touch the ImageView directly.
        new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .callbackExecutor(this::runOnUiThread)
                .build()
                .create(Api.class)
                .getStartAdv()
                .enqueue(new Callback<Adv>() {
                    @Override
                    public void onResponse(Call<Adv> call, Response<Adv> response) {
                        Adv adv = response.body();
                        if (adv == null || TextUtils.isEmpty(adv.getImgUrl())) {
                            openHome();
                            return;
                        }
                        Glide.with(SplashActivity.this).load(adv.getImgUrl()).into(imageView);
                        imageView.postDelayed(SplashActivity.this::openHome, 3000);
                    }

                    @Override
                    public void onFailure(Call<Adv> call, Throwable t) {
                        openHome();
                    }
                });
    }

    /**
     * Finishing after the start removes the splash from the back stack.
     */
    private void openHome() {
        Intent intent = new Intent(this, AgentWebActivity.class);
        intent.putExtra("url", BASE_URL + "web/index.html");
        startActivity(intent);
        finish();
    }
}
