/*
 * Checks that error logging and crash reporting deliver their form-encoded posts. A loopback HTTP
 * server records each request as "path body" in a queue, and the tests poll it with timeouts
 * because the posts run on background threads. One test drives the content view's error callback
 * and checks that only the error-level entry is posted, and that a post to a port with no listener
 * ends in a warning. The other checks that a crash is posted and then handed to the earlier
 * default handler exactly once.
 */
package com.telbero.android.lib.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.telbero.android.view.SGActivitySmartphone;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The log and report URLs point at a server of the test's own on the loopback address. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportingTest {
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; url() reads the chosen one back.
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                this.posts.add(exchange.getRequestURI().getPath() + " " + new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            // Status 200 keeps post from treating the request as failed; -1 means no response
            // body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        this.server.start();
    }

    @After
    public void stopServer() {
        this.server.stop(0);
        // The crash test leaves the reporter as the default handler, so the default is cleared to
        // keep it from affecting later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + this.server.getAddress().getPort() + path;
    }

    @Test
    public void failedPageIsPostedAtErrorLevelOnly() throws Exception {
        SGActivitySmartphone activity = Robolectric.buildActivity(SGActivitySmartphone.class).setup().get();
        ErrorLogger logger = ErrorLogger.getInstance(activity);
        logger.setLogUrl(this.url("/error"));
        // WARN is below the default ERROR level, so this entry goes only to Logcat; the null poll
        // further down confirms it was never posted.
        logger.log(Log.WARN, "Test", "below the log level");
        WebView content = ReflectionHelpers.getField(activity, "contentView");
        // The callback is invoked directly through the shadow with code -2. onReceivedError turns
        // it into "loading <url> failed: -2 host lookup", and Uri.encode renders spaces as %20,
        // colon as %3A and slash as %2F.
        shadowOf(content).getWebViewClient().onReceivedError(content, -2, "host lookup", "https://x.example/");

        assertEquals("/error app=com.telbero.android.app11138&tag=SGActivitySmartphone&message=loading%20https%3A%2F%2Fx.example%2F%20failed%3A%20-2%20host%20lookup",
                this.posts.poll(5, TimeUnit.SECONDS));
        assertNull(this.posts.poll(300, TimeUnit.MILLISECONDS));

        // The server is listening on its own port, so nothing is bound to port 1 and the post can
        // only fail.
        logger.setLogUrl("http://127.0.0.1:1/error"); // nothing listens there
        logger.log(Log.ERROR, "Test", "nobody listens");
        // Polls up to 50 times at 100 ms, about 5 s, for the warning that post logs on failure.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("ErrorLogger").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(ShadowLog.getLogsForTag("ErrorLogger").isEmpty());
    }

    @Test
    public void crashIsPostedThenHandedToEarlierHandler() throws Exception {
        // Clearing the singleton makes the next activity build a fresh reporter after the test's
        // handler is set, so that handler becomes the one it hands on to.
        ReflectionHelpers.setStaticField(CrashReporter.class, "instance", null);
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        Robolectric.buildActivity(SGActivitySmartphone.class).setup();
        // The second setup gets the existing instance back, so the earlier handler stays the
        // test's lambda rather than the reporter.
        Robolectric.buildActivity(SGActivitySmartphone.class).setup(); // the reporter never hands on to itself
        CrashReporter reporter = (CrashReporter) Thread.getDefaultUncaughtExceptionHandler();
        reporter.setReportUrl(this.url("/crash"));

        RuntimeException crash = new RuntimeException("boom");
        // Called directly on the test thread, so the call blocks for up to 3 s while the post
        // runs.
        reporter.uncaughtException(Thread.currentThread(), crash);
        String post = this.posts.poll(5, TimeUnit.SECONDS);
        // The report starts with the exception's toString, then a newline (%0A), a tab (%09) and
        // "at ", as in a Java stack trace.
        assertTrue(post, post.startsWith("/crash app=com.telbero.android.app11138&report=java.lang.RuntimeException%3A%20boom%0A%09at%20"));
        assertEquals(List.of(crash), handedOn);
    }
}
