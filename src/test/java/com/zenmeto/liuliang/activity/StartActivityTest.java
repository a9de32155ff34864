package com.zenmeto.liuliang.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.wowtrip.activitys.MainTwoActivity;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // StartActivity, answered, starts a declared screen and finishes.
    private Intent route(String answer, Class<?> screen) {
        server.enqueue(new MockResponse().setBody(answer));
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), activity.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(activity.isFinishing());
        return next;
    }

    @Test
    public void launchShowsLayoutThenAsksServer() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNotNull(shadowOf(activity).getContentView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("GET http://app-server.example/api/app?appkey=YOUR_APP_KEY&appid=com.three.d1709284.b.agdianzi HTTP/1.1", server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
    }

    @Test
    public void networkFailureToastsAndRetries() {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        route("{\"code\":\"500\"}", MainTwoActivity.class);
        assertEquals("无法获取数据，请检查网络...", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void webAnswerOpensPage() {
        String url = "http://page.example/";
        Intent next = route("{\"code\":\"200\",\"data\":{\"iswap\":\"1\",\"wapurl\":\"" + url + "\"}}", WebActivity.class);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals(url, shadowOf((WebView) shadowOf(web).getContentView()).getLastLoadedUrl());
    }

    @Test
    public void otherAnswersOpenMainScreen() {
        route("{\"code\":\"404\"}", MainTwoActivity.class);
        route("{\"code\":\"200\",\"data\":{\"iswap\":\"1\",\"wapurl\":\"\"}}", MainTwoActivity.class);
    }
}
