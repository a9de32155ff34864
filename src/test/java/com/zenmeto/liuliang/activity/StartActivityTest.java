/*
 * Robolectric tests for StartActivity's launch routing, driven by a MockWebServer set as the HTTP
 * proxy. Each test queues canned replies, starts the activity and advances the main looper's
 * virtual clock with idle. route then checks which screen was opened next and that StartActivity
 * finished. The tests cover the delayed first request, retry after network failure, opening a web
 * page, and falling back to MainTwoActivity.
 */
package com.zenmeto.liuliang.activity;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.wowtrip.activitys.MainTwoActivity;

import java.time.Duration;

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

    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * A reply that closes the connection at once, so the client sees a network failure.
     */
    private final MockResponse drop = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);

    @Before
    public void setUp() {
        // The JVM-wide proxy settings send requests for hosts such as app-server.example to the
        // mock server.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", "" + server.getPort());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Polls for at most 5 s of real time, advancing 100 ms of virtual time per loop, so the async
     * HTTP reply can arrive. It then resolves the started intent to its activity class and asserts
     * the starter is finishing.
     */
    private Intent route(String answer, Class<?> screen) {
        server.enqueue(new MockResponse().setBody(answer));
        StartActivity activity = start();
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idle(100);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), activity.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(activity.isFinishing());
        return next;
    }

    @Test
    public void launchShowsLayoutThenAsksServer() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        assertNotNull(shadowOf(start()).getContentView());
        // No request in the first 400 ms but one after 500 ms means the request is posted with a
        // delay between those two times.
        idle(400);
        assertNull(server.takeRequest(1, SECONDS));
        idle(100);
        assertEquals("GET http://app-server.example/api/app?appkey=YOUR_APP_KEY&appid=com.three.d1709284.b.agdianzi HTTP/1.1", server.takeRequest(5, SECONDS).getRequestLine());
    }

    @Test
    public void networkFailureToastsAndRetries() {
        // The first attempt is dropped; the retry gets the code 500 reply and lands on
        // MainTwoActivity.
        server.enqueue(drop);
        route("{\"code\":\"500\"}", MainTwoActivity.class);
        assertEquals("无法获取数据，请检查网络...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failureRetriesLaterWhileOpen() throws Exception {
        server.enqueue(drop);
        StartActivity activity = start();
        idle(500);
        server.takeRequest();
        // The real-time sleep lets the failure callback arrive off the looper. After that, no
        // request may reach the server in the next 3 s or after finish.
        Thread.sleep(1000);
        idle(3000);
        activity.finish();
        idle(3500);
        assertNull(server.takeRequest(1, SECONDS));
    }

    @Test
    public void webAnswerOpensPage() {
        Intent next = route("{\"code\":\"200\",\"data\":{\"iswap\":\"1\",\"wapurl\":\"http://page.example/\"}}", WebActivity.class);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals("http://page.example/", shadowOf((WebView) shadowOf(web).getContentView()).getLastLoadedUrl());
    }

    @Test
    public void otherAnswersOpenMainScreen() {
        route("{\"code\":\"404\"}", MainTwoActivity.class);
        // An empty body, and an empty wapurl even with iswap "1", both fall back to the main
        // screen.
        route("", MainTwoActivity.class);
        route("{\"code\":\"200\",\"data\":{\"iswap\":\"1\",\"wapurl\":\"\"}}", MainTwoActivity.class);
    }
}
