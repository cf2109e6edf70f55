/*
 * Robolectric tests of the share sheet that JSObject.share adds to AgentWebActivity under the
 * fragment tag "share". shareAndTap sends share JSON with a url, title, content and image path,
 * waits for the sheet, and checks its two targets. It then taps one and rebuilds the intent sent
 * to the WeChat package into a SendMessageToWX.Req, returning it so each test can check the scene.
 * Other tests cover a missing image, a large image surviving a state save, and empty JSON.
 */
package com.ralsavan.kifa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralsavan.kifa.R;
import com.ralsavan.kifa.activity.AgentWebActivity;
import com.ralsavan.kifa.java_interface.JSObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import static com.ralsavan.kifa.JSObjectTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    private ActivityController<AgentWebActivity> controller;
    private AgentWebActivity activity;
    private JSObject js;

    @Before
    public void setUp() {
        // about:blank keeps the WebView off the network, since only the bridge object is needed.
        controller = Robolectric.buildActivity(AgentWebActivity.class, new Intent().putExtra("url", "about:blank")).setup();
        activity = controller.get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        js = (JSObject) shadowOf(webView).getJavascriptInterface("android");
    }

    private SendMessageToWX.Req shareAndTap(String image, int position) throws Exception {
        js.share("{\"url\":\"https://payment.example:8093/web/a.html\",\"title\":\"T\",\"content\":\"C\",\"image\":\"" + image + "\"}");
        // share returns before the sheet is added, so the test polls the fragment manager for it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("share") != null);
        ShareFragment sheet = (ShareFragment) activity.getSupportFragmentManager().findFragmentByTag("share");
        // One more idle lets the RecyclerView lay out its item views before they are read by
        // index.
        ShadowLooper.idleMainLooper();
        RecyclerView recyclerView = sheet.getView().findViewById(R.id.recycler_view);
        assertEquals(2, recyclerView.getAdapter().getItemCount());
        assertEquals("微信", ((TextView) recyclerView.getChildAt(0)).getText().toString());
        assertEquals("朋友圈", ((TextView) recyclerView.getChildAt(1)).getText().toString());
        // Index 0 is the first target (WeChat chat) and index 1 the second (Moments).
        recyclerView.getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping a target must also dismiss the sheet.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("share"));
        Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The intent's extras hold the request's bundle, which fromBundle turns back into a Req so
        // its fields can be compared.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sent.getExtras());
        assertEquals("https://payment.example:8093/web/a.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("T", req.message.title);
        assertEquals("C", req.message.description);
        return req;
    }

    @Test
    public void shareToWeChat() throws Exception {
        File image = new File(activity.getCacheDir(), "share.png");
        Files.copy(Paths.get("src/main/res/mipmap/ic_launcher.png"), image.toPath());
        // Tapping index 0 must send to a WeChat chat, WXSceneSession.
        assertEquals(SendMessageToWX.Req.WXSceneSession, shareAndTap(image.getPath(), 0).scene);
    }

    @Test
    public void failedPictureStillSharesToMoments() throws Exception {
        // An image path that does not exist must not stop sharing. Tapping index 1 must send to
        // Moments, WXSceneTimeline.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shareAndTap("/missing.png", 1).scene);
    }

    @Test
    public void sheetWithBigPictureSavesUnderBinderLimit() throws Exception {
        File image = new File(activity.getCacheDir(), "big.png");
        // 1000 × 1000 pixels at 4 bytes each is 4,000,000 bytes as a bitmap, far over the bound
        // below, so the sheet's saved state must not carry the raw image.
        ImageIO.write(new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_RGB), "png", image);
        js.share("{\"url\":\"https://payment.example:8093/web/a.html\",\"image\":\"" + image.getPath() + "\"}");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("share") != null);
        Bundle state = new Bundle();
        // Pausing, stopping and saving the activity writes the sheet fragment's arguments and
        // state into the bundle, as the system does before parcelling it.
        controller.pause().stop().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // 1024 * 1024 = 1,048,576 bytes, the size of the binder transaction buffer.
        assertTrue(parcel.dataSize() < 1024 * 1024);
    }

    @Test
    public void emptyJsonShowsNothing() {
        // Empty input must show no sheet and must not throw.
        js.share("");
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("share"));
    }
}
