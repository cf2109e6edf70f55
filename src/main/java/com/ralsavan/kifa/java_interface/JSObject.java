/*
 * Bridges a WebView page to native features: each @JavascriptInterface method can be called from
 * the page's JavaScript and acts on the activity passed to the constructor. Through it the page
 * can open URLs, exit, bind push accounts, query the version, trigger updates, read or clear the
 * cache, read device data, open the share sheet and start a bank payment. WebView calls these
 * methods on its own background thread, so UI work such as the bind toast is posted with
 * runOnUiThread. Photo picking and the settings screen are started with request code 1, so their
 * results arrive in the host activity.
 */
package com.ralsavan.kifa.java_interface;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.abchina.openbank.opensdk.ABCOpenSDKPayCallback;
import com.abchina.openbank.opensdk.ABCOpenSDKPayResult;
import com.abchina.openbank.opensdk.ABCOpenSdk;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralsavan.kifa.activity.AgentWebActivity;
import com.ralsavan.kifa.fragment.ShareFragment;
import com.ralsavan.kifa.util.CleanDataUtils;
import com.ralsavan.kifa.util.SystemUtil;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class JSObject extends AppCompatActivity {
    /**
     * Every method acts through this activity, which also supplies the fragment manager for the
     * share sheet.
     */
    FragmentActivity mActivity;
    /**
     * Set by subMitOrder and read later in the payment callbacks to build the result page URL; a
     * second order placed before the callback overwrites it.
     */
    String order_type;
    public JSObject(FragmentActivity activity){
        mActivity=activity;
    }

    @JavascriptInterface
    public void getPhoto() {
        requestPermission();
    }

    @JavascriptInterface
    public void openUrl(String url) {
        // Opens the given URL in a new AgentWebActivity through the "url" extra.
        Intent intent = new Intent(mActivity, AgentWebActivity.class);
        intent.putExtra("url", url);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void exit() {
        mActivity.finish();
    }

    @JavascriptInterface
    public void bindAccount(String account) {
        // The success toast is posted to the UI thread. Failures are only logged and are not
        // reported to the page.
        PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                mActivity.runOnUiThread(() -> {
                    Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("tag", errorCode + "|" + errorMessage);
            }
        });
    }

    @JavascriptInterface
    public void unbindAccount() {
        // Both outcomes are ignored, so the page gets no signal about whether unbinding worked.
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {

            }
        });
    }

    @JavascriptInterface
    public String getVersion() {
        // Stays empty when the package cannot be found, so the page receives "" rather than null.
        String versionName = "";
        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @JavascriptInterface
    public boolean checkUpdate() {
        // No upgrade info from Bugly means no update is reported.
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if (upgradeInfo == null) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            // True only when the offered version code is higher: offered 12 against installed 11
            // gives true, and equal codes give false.
            if (upgradeInfo.versionCode > packageInfo.versionCode) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public void update() {
        Beta.checkUpgrade(true,false);
    }

    @JavascriptInterface
    public String getUniqueId() {
        // Delegates to SystemUtil and hands the result straight to the page.
        return SystemUtil.getIMEI(mActivity);
    }

    @JavascriptInterface
    public void clearCache() {
        CleanDataUtils.cleanApplicationData(mActivity, (String[]) null);
    }

    @JavascriptInterface
    public String getCacheSize() {
        // The page receives null if the size calculation throws.
        String totalCacheSize = null;
        try {
            totalCacheSize = CleanDataUtils.getTotalCacheSize(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalCacheSize;
    }

    @JavascriptInterface
    public String getPhoneModel() {
        // Brand and model joined by a single space.
        return Build.BRAND + " " + Build.MODEL;
    }


    /**
     * 调用分享
     *
     * @param shareJson
     */
    @JavascriptInterface
    public void share(String shareJson) {
        // Null or empty input returns without showing anything.
        if (TextUtils.isEmpty(shareJson)) {
            return;
        }

        // Missing keys yield null values; a null url later falls back to the default in
        // ShareBean.getWebUrl.
        JSONObject jsonObject = JSON.parseObject(shareJson);
        String url = jsonObject.getString("url");
        String title = jsonObject.getString("title");
        String content = jsonObject.getString("content");
        String image = jsonObject.getString("image");
        // The share type stays at its WEB default, so the sheet sends a webpage message.
        ShareFragment.ShareBean shareBean = new ShareFragment.ShareBean();
        shareBean.setWebUrl(url);
        shareBean.setTitle(title);
        shareBean.setDescription(content);
        // The sheet is shown only after the image load ends, whichever way it ends. On success it
        // carries the bitmap; on failure it has none, and the launcher icon becomes the thumbnail.
        Glide.with(mActivity)
                .asBitmap()
                .load(image)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        shareBean.setBitmap(resource);
                        ShareFragment.newInstance(shareBean).show(mActivity.getSupportFragmentManager(), "share");
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        ShareFragment.newInstance(shareBean).show(mActivity.getSupportFragmentManager(), "share");
                    }
                });
    }



    @JavascriptInterface
    public void subMitOrder(String orderJson) throws JSONException {
        JSONObject jsonObject = JSON.parseObject(orderJson);
        // Collects the six fields passed to the pay SDK; a key missing from the JSON is put as a
        // null value.
        Map<String, String> map = new HashMap<>();

        Log.e("error", orderJson);
        map.put("random", jsonObject.getString("random"));
        map.put("appid", jsonObject.getString("appid"));
        map.put("rst", jsonObject.getString("rst"));
        map.put("timestamp", jsonObject.getString("timestamp"));
        map.put("channel", jsonObject.getString("channel"));
        map.put("sign", jsonObject.getString("sign"));
        // Stored in the field rather than a local so the callbacks below can add it to the result
        // page URL.
        order_type=jsonObject.getString("order_type");
        System.out.println("order_type："+order_type);
        System.out.println("sign："+jsonObject.getString("sign"));
        System.out.println("随机数："+jsonObject.getString("random"));
        System.out.println("当前时间戳："+jsonObject.getString("timestamp"));
        System.out.println("channel："+jsonObject.getString("channel"));
        System.out.println("rst："+jsonObject.getString("rst"));
        System.out.println("appid："+jsonObject.getString("appid"));

            // Every outcome shows a toast. Success and failure also open a result page in
            // AgentWebActivity with order_type as a query parameter, so order_type 2 gives a URL
            // ending in ?order_type=2; cancel stays on the current page.
            ABCOpenSdk.callPay(mActivity, map, new ABCOpenSDKPayCallback() {
                @Override
                public void paySuccess() {
                   Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                    System.out.println("order_type："+order_type);
                    Intent intent = new Intent(mActivity, AgentWebActivity.class);
                    intent.putExtra("url", "https://payment.example:8093/web/pay_success.html?order_type="+order_type);
                    mActivity.startActivity(intent);
                }
                @Override
                public void payCancel() {
                    Toast.makeText(mActivity, "支付取消", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void payFailure(ABCOpenSDKPayResult result) {

                    Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mActivity, AgentWebActivity.class);
                    intent.putExtra("url", "https://payment.example:8093/web/pay_fail.html?order_type="+order_type);
                    mActivity.startActivity(intent);
                }
            });
    }

    private void requestPermission() {
        // Asks for the storage permission group at runtime and picks a photo once it is granted.
        // On denial it opens the app's permission settings only when the permission is always
        // denied; any other denial does nothing.
        AndPermission.with(mActivity)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(permissions -> {
                    pickPhoto();
                })
                .onDenied(permissions -> {
                    if (AndPermission.hasAlwaysDeniedPermission(mActivity, permissions)) {
                        AndPermission.with(mActivity).runtime().setting().start(1);
                    }
                })
                .start();
    }

    /**
     * Tries ACTION_PICK first and falls back to ACTION_GET_CONTENT when no activity resolves it.
     * If neither resolves, nothing starts and the page gets no result.
     */
    private void pickPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);

        if (mActivity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            mActivity.startActivityForResult(intent, 1);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            if (mActivity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                mActivity.startActivityForResult(intent, 1);
            }
        }
    }
}
