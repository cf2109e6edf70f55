/*
 * Robolectric tests of SplashActivity against a MockWebServer, one serving an advert image and one
 * returning a server error. Each test points SplashActivity.BASE_URL at the server before building
 * the activity, because onCreate reads it when it sends the request. Both tests then check that
 * AgentWebActivity is started on the server's web/index.html and that the splash is finishing.
 */
package com.ralsavan.kifa.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.ralsavan.kifa.JSObjectTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * As a JUnit rule, the server is started before each test and shut down after it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    private void assertOpenedHome(SplashActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgentWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.url("/web/index.html").toString(), intent.getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsAdThenOpensHome() throws Exception {
        File picture = new File(System.getProperty("java.io.tmpdir"), "kifa-adv.png");
        // The picture is copied to a local file and that path is served as imgUrl, so Glide loads
        // it from disk rather than over the network.
        Files.copy(Paths.get("src/main/res/mipmap/ic_launcher.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server.enqueue(new MockResponse().setBody("{\"imgUrl\":\"" + picture.getPath() + "\"}"));
        SplashActivity.BASE_URL = server.url("/").toString();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // takeRequest waits for the request, and its path shows which endpoint
        // getCourseOnlineDiscuss calls.
        assertEquals("GET /public/adv/startAdv HTTP/1.1", server.takeRequest().getRequestLine());
        ImageView imageView = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Glide loads asynchronously and delivers on the main looper, so waitFor keeps pumping it
        // until the drawable is set.
        waitFor(() -> imageView.getDrawable() != null);
        assertNotNull(imageView.getDrawable());
        // Nothing is started yet, because openHome waits for the 3000 ms postDelayed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Advancing the main looper's clock by exactly 3 seconds runs the delayed openHome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertOpenedHome(activity);
    }

    @Test
    public void noAdOpensHomeAtOnce() throws Exception {
        // A 500 reaches onResponse with a null body, so the splash goes home with no delay.
        // waitFor covers the callback arriving from OkHttp's thread.
        server.enqueue(new MockResponse().setResponseCode(500));
        SplashActivity.BASE_URL = server.url("/").toString();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(activity::isFinishing);
        assertOpenedHome(activity);
    }
}
