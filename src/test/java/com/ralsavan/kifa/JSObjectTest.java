/*
 * Exercises, under Robolectric, the JSObject bridge that AgentWebActivity exposes to page
 * JavaScript. setUp launches the activity with the home URL, takes its WebView as the first child
 * of the content view and pulls the interface registered as "android". Each test then calls bridge
 * methods directly and checks their effects through shadows: started intents, toasts, files,
 * permissions and the push service account. assertOpened consumes the next started intent, so any
 * later check sees the intent after it.
 */
package com.ralsavan.kifa;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.abchina.openbank.opensdk.ABCOpenSdk;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.ralsavan.kifa.activity.AgentWebActivity;
import com.ralsavan.kifa.java_interface.JSObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JSObjectTest {

    static final String HOME = "https://payment.example:8093/web/index.html";

    private final Application app = RuntimeEnvironment.getApplication();
    private AgentWebActivity activity;
    private WebView webView;
    private JSObject js;

    /**
     * Polls the condition for at most 10 seconds, running posted main-looper tasks and sleeping 10
     * ms between checks; it returns quietly on timeout, so callers must assert afterwards.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AgentWebActivity.class, new Intent().putExtra("url", HOME)).setup().get();
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        js = (JSObject) shadowOf(webView).getJavascriptInterface("android");
    }

    /**
     * Fails with a NullPointerException if nothing was started, since the intent is dereferenced
     * without a check.
     */
    private void assertOpened(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgentWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    @Test
    public void openUrlVersionModelAndExit() {
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The activity loads the url extra it was started with.
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        js.openUrl("https://payment.example:8093/web/mine.html");
        assertOpened("https://payment.example:8093/web/mine.html");
        assertEquals("1.0", js.getVersion());
        assertEquals(Build.BRAND + " " + Build.MODEL, js.getPhoneModel());
        js.exit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradeAndDeviceId() {
        assertTrue(app instanceof App);
        // No update is reported, and update() is only checked not to throw.
        assertFalse(js.checkUpdate());
        js.update();
        // Grants READ_PHONE_STATE and sets the telephony id that the bridge is expected to return.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("864000000000001");
        assertEquals("864000000000001", js.getUniqueId());
    }

    @Test
    public void cacheSizeAndClear() throws Exception {
        File inner = new File(app.getCacheDir(), "a.tmp");
        File outer = new File(app.getExternalCacheDir(), "web/b.tmp");
        outer.getParentFile().mkdirs();
        Files.write(inner.toPath(), new byte[3000]);
        Files.write(outer.toPath(), new byte[2000]);
        // 3000 + 2000 bytes across the internal and external caches give 5000 bytes, shown as
        // "5.00 kB", so the size uses 1000-byte units with two decimals and counts files in
        // subdirectories.
        assertEquals("5.00 kB", js.getCacheSize());
        js.clearCache();
        assertFalse(inner.exists() || outer.exists());
        assertEquals("0 B", js.getCacheSize());
    }

    @Test
    public void pushAccount() {
        // An empty account produces no toast and leaves the push account unset.
        js.bindAccount("");
        assertNull(ShadowToast.getLatestToast());
        assertNull(PushServiceFactory.getCloudPushService().getAccount());
        js.bindAccount("13800000000");
        // The login toast is posted to the main looper, so it appears only after idling.
        ShadowLooper.idleMainLooper();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000000", PushServiceFactory.getCloudPushService().getAccount());
        js.unbindAccount();
        assertNull(PushServiceFactory.getCloudPushService().getAccount());
    }

    private void answerGallery(String action) throws Exception {
        ComponentName gallery = new ComponentName("com.example.gallery", "Gallery");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
    }

    @Test
    public void getPhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With only a GET_CONTENT handler registered, the bridge starts that action.
        answerGallery(Intent.ACTION_GET_CONTENT);
        js.getPhoto();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        answerGallery(Intent.ACTION_PICK);
        js.getPhoto();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertEquals(1, started.requestCode);
    }

    @Test
    public void getPhotoDenied() {
        // Without storage permissions, the bridge sends the user to this app's details settings,
        // reusing request code 1.
        js.getPhoto();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        assertEquals("package:com.ralsavan.kifa", started.intent.getDataString());
        assertEquals(1, started.requestCode);
    }

    @Test
    public void subMitOrder() throws Exception {
        String order = "{\"orderNo\":\"N1\",\"random\":\"r\",\"appid\":\"a\",\"rst\":\"t\",\"timestamp\":\"1\",\"channel\":\"c\",\"sign\":\"s\",\"order_type\":\"2\"}";
        // With no answer set, the SDK reports failure: a failure toast and the pay_fail page,
        // carrying order_type 2 from the order JSON.
        js.subMitOrder(order);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertOpened("https://payment.example:8093/web/pay_fail.html?order_type=2");
        ABCOpenSdk.setAnswerForTest(ABCOpenSdk.Answer.CANCELLED);
        js.subMitOrder(order);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        // A cancelled payment shows a toast but opens no page.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ABCOpenSdk.setAnswerForTest(ABCOpenSdk.Answer.PAID);
        js.subMitOrder(order);
        // Switching the answer before the asserts shows that the paid result was already delivered
        // during subMitOrder.
        ABCOpenSdk.setAnswerForTest(ABCOpenSdk.Answer.UNPAID);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertOpened("https://payment.example:8093/web/pay_success.html?order_type=2");
    }
}
