package com.elnolin.course;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.iapppay.sdk.main.IAppPay;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageJingpinkeTest {

    private static final String BASE = "http://127.0.0.1:18461/";
    /**
     * Four courses at levels 3, 5, 1 and 1 with att 1, 2, 3 and 0; only course 1 has a picture
     * URL, and courses 2 and 3 cost 6 and 9.
     */
    private static final String COURSES = "{\"status_code\":0,\"data\":{\"timestamp\":1700007200,\"courses\":["
            + "{\"id\":1,\"title\":\"免费课\",\"url_pic\":\"" + BASE + "pic/1.png\",\"url_video\":\"" + BASE + "v/1.mp4\",\"isfree\":true,\"charge\":0,\"att\":1,\"level\":3},"
            + "{\"id\":2,\"title\":\"付费课\",\"url_pic\":\"\",\"url_video\":\"" + BASE + "v/2.mp4\",\"isfree\":false,\"charge\":6,\"att\":2,\"level\":5},"
            + "{\"id\":3,\"title\":\"火爆课\",\"url_pic\":\"\",\"url_video\":\"" + BASE + "v/3.mp4\",\"isfree\":false,\"charge\":9,\"att\":3,\"level\":1},"
            + "{\"id\":4,\"title\":\"普通课\",\"url_pic\":\"\",\"url_video\":\"" + BASE + "v/4.mp4\",\"isfree\":true,\"charge\":0,\"att\":0,\"level\":1}]}}";
    // A 3x2 picture.
    private static final byte[] PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGNgZGKGIAY4CwABcAAlzXD64AAAAABJRU5ErkJggg==");

    private Application app;
    private HttpServer server;
    /**
     * Written by the server thread and read by the test, so every access locks the list itself.
     */
    private final List<URI> requests = new ArrayList<>();
    /**
     * volatile because tests write these on the main thread and the server thread reads them for
     * every reply.
     */
    private volatile int status = 200;
    private volatile String body = COURSES;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The page keeps the first Application it saw in a static field; each test has a new one.
        PageJingpinke.mAppContext = app;
        startServer();
    }

    private void startServer() throws Exception {
        // Backlog 0 selects the system default; because the port is fixed, tearDown stops each
        // server and a restart within a test stops the old one first.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18461), 0);
        server.createContext("/", exchange -> {
            // Pictures are not recorded, so requestCount counts list requests only, however many
            // pictures the grid loads.
            boolean picture = exchange.getRequestURI().getPath().startsWith("/pic/");
            if (!picture) {
                synchronized (requests) {
                    requests.add(exchange.getRequestURI());
                }
            }
            byte[] out = picture ? PICTURE : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", picture ? "image/png" : "application/json; charset=utf-8");
            // Pictures always get 200; status changes only list replies.
            exchange.sendResponseHeaders(picture ? 200 : status, out.length);
            // Closing the body stream completes the exchange.
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The answer is held statically, and without this reset one test's answer would carry into
        // the next.
        IAppPay.setAnswer(IAppPay.PAY_FAIL);
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper each round, since Robolectric's
     * paused looper runs Volley's main-thread deliveries only then; fail throws, so a timeout ends
     * the loop.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int requestCount() {
        synchronized (requests) {
            return requests.size();
        }
    }

    /** Opens the course page from the app's main screen, as a user does. */
    private PageJingpinke open() throws Exception {
        // Going through MainActivity gives the page the same intent it gets in the app.
        MainActivity main = AppStart.<MainActivity>launch().get();
        main.findViewById(R.id.jingpinke).performClick();
        return AppStart.next(main);
    }

    /** Waits for the list request too: Volley holds back a like request while one is in flight. */
    private PageJingpinke openAndWait() throws Exception {
        PageJingpinke page = open();
        await(() -> !page.mIsRequesting);
        return page;
    }

    private static View item(PageJingpinke page, int position) {
        GridView grid = (GridView) page.findViewById(R.id.grid_view);
        // A null convertView makes the adapter build a fresh row, apart from the grid's children,
        // whose listeners act on the page.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tap(PageJingpinke page, int position) {
        item(page, position).findViewById(R.id.container).performClick();
    }

    private void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without this, the shadow's default active network counts as connected mobile, as
        // freeCourseOpensThePlayerAfterAConfirmOnMobile asserts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private SharedPreferences purchases() {
        // One long per course id holds the purchase time in milliseconds, as the tests write and
        // read it.
        return app.getSharedPreferences("course_list", Context.MODE_PRIVATE);
    }

    private static void assertPlayerOpened(PageJingpinke page, String video) {
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(video, intent.getDataString());
        assertEquals("video/*", intent.getType());
        // 1700007200 is data.timestamp in COURSES, so each player intent carries the list reply's
        // timestamp.
        assertEquals(1700007200, intent.getIntExtra("timestamp", 0));
    }

    @Test
    public void openShowsTheCourseListFromTheServer() throws Exception {
        PageJingpinke page = openAndWait();

        // The first recorded URI is the list request, with the app name encoded in the query.
        assertEquals("app=phonetrace", requests.get(0).getQuery());
        assertEquals("精品课", text(page.getWindow().getDecorView(), R.id.header_middle_text));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.header_more_info).getVisibility());
        GridView grid = (GridView) page.findViewById(R.id.grid_view);
        assertEquals(4, grid.getAdapter().getCount());
        // Highest level first.
        View paid = item(page, 0);
        // Level 5 comes first, then level 3; the two level-1 courses follow in their reply order,
        // 3 before 4.
        assertEquals("付费课", text(paid, R.id.course_title));
        assertEquals("￥6", text(paid, R.id.course_charge));
        assertEquals("精品", text(paid, R.id.course_tag));
        View free = item(page, 1);
        // A charge shows as ￥ and the amount and a free course as 免费; att 1, 2 and 3 give 推荐, 精品
        // and 火爆, and att 0 hides the tag.
        assertEquals("免费", text(free, R.id.course_charge));
        assertEquals("推荐", text(free, R.id.course_tag));
        assertEquals("火爆", text(item(page, 2), R.id.course_tag));
        assertEquals(View.INVISIBLE, item(page, 3).findViewById(R.id.course_tag).getVisibility());

        // The picture comes through Volley; a course without one keeps the default picture.
        await(() -> grid.getChildCount() == 4
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.course_img)).getDrawable() instanceof BitmapDrawable);
        // Child views exist only after layout, which the idling in await brings about; child 1 is
        // course 1, the only one with url_pic, and 3 is the served picture's width.
        assertEquals(3, ((BitmapDrawable) ((ImageView) grid.getChildAt(1).findViewById(R.id.course_img)).getDrawable()).getBitmap().getWidth());
        assertEquals(R.drawable.course_default_item_bg,
                shadowOf(((ImageView) grid.getChildAt(3).findViewById(R.id.course_img)).getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.header_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aResponseYoungerThanTenMinutesIsShownWithoutARequest() throws Exception {
        // The first open stores the reply; the second comes well within ten minutes and fills the
        // grid at once, without a second request.
        openAndWait().finish();
        PageJingpinke again = open();
        assertEquals(4, ((GridView) again.findViewById(R.id.grid_view)).getAdapter().getCount());
        assertEquals(1, requestCount());
    }

    @Test
    public void purchasedCoursesGoBelowTheOthers() throws Exception {
        // Course 2, bought just now, sorts after all unbought courses although its level, 5, is
        // highest.
        purchases().edit().putLong("2", System.currentTimeMillis()).commit();
        PageJingpinke page = openAndWait();
        assertEquals("免费课", text(item(page, 0), R.id.course_title));
        assertEquals("火爆课", text(item(page, 1), R.id.course_title));
        assertEquals("普通课", text(item(page, 2), R.id.course_title));
        assertEquals("付费课", text(item(page, 3), R.id.course_title));
    }

    @Test
    public void failuresLeaveTheEmptyViewAndTryAgainRequestsAgain() throws Exception {
        // With no server the connection fails, which Volley reports as a network error rather than
        // a ServerError.
        server.stop(0);
        PageJingpinke page = openAndWait();
        GridView grid = (GridView) page.findViewById(R.id.grid_view);
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tip_info).getVisibility());

        startServer();
        // Restarted on the same port; a 500 reply reaches onServerError, and the page shows no
        // list either way.
        status = 500;
        page.findViewById(R.id.try_again).performClick();
        // Waits until the single request is recorded and finished, so the asserts see its result.
        await(() -> requestCount() == 1 && !page.mIsRequesting);
        assertNull(grid.getAdapter());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());

        // With 200 again, try-again loads the list and hides the empty view.
        status = 200;
        page.findViewById(R.id.try_again).performClick();
        await(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(View.GONE, page.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void aStatusCodeOtherThanZeroShowsNothing() throws Exception {
        // Only status_code changes; a nonzero value is treated as a failed reply even with courses
        // in data.
        body = COURSES.replace("\"status_code\":0", "\"status_code\":3");
        PageJingpinke page = openAndWait();
        assertEquals(1, requestCount());
        GridView grid = (GridView) page.findViewById(R.id.grid_view);
        assertNull(grid.getAdapter());
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());

        // The failed reply is not kept: try-again asks the server at once.
        body = COURSES;
        page.findViewById(R.id.try_again).performClick();
        await(() -> grid.getAdapter() != null);
        // Two requests: unlike the 200 reply in
        // aResponseYoungerThanTenMinutesIsShownWithoutARequest, this reply was not reused.
        assertEquals(2, requestCount());
    }

    @Test
    public void closeHidesTheBottomTip() throws Exception {
        PageJingpinke page = openAndWait();
        page.findViewById(R.id.tip_close).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.bottom_container).getVisibility());
    }

    @Test
    public void freeCourseOpensThePlayerAfterAConfirmOnMobile() throws Exception {
        PageJingpinke page = openAndWait();
        // Robolectric's default network counts as connected mobile, so a free course asks first.
        assertTrue(com.util.NetworkUtil.isMobileNetworkAvaliable(app));

        // Position 1 is course 1, the free one with level 3.
        tap(page, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogCommonTitleContent && dialog.isShowing());
        assertEquals(page.getString(R.string.float_continue), text(dialog.getWindow().getDecorView(), R.id.dialog_ensure));
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and starts nothing.
        assertNull(shadowOf(page).getNextStartedActivity());

        tap(page, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure).performClick();
        assertPlayerOpened(page, BASE + "v/1.mp4");

        // On Wi-Fi the same tap opens the player without a confirm.
        onWifi();
        tap(page, 1);
        assertPlayerOpened(page, BASE + "v/1.mp4");
    }

    @Test
    public void paidCourseAsksForPaymentWhichTheStandInRefuses() throws Exception {
        onWifi();
        PageJingpinke page = openAndWait();
        tap(page, 0);
        // Position 0 is course 2; the refused payment gives this toast, no purchase record and no
        // player.
        assertEquals("支付失败：计费服务不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(purchases().contains("2"));
        assertNull(shadowOf(page).getNextStartedActivity());

        // Answer 4 gives a different toast but still no record; in these tests a purchase is
        // recorded only with PAY_SUCCESS.
        IAppPay.setAnswer(4);
        tap(page, 0);
        assertEquals("成功下单", ShadowToast.getTextOfLatestToast());
        assertFalse(purchases().contains("2"));
    }

    @Test
    public void paidPurchaseIsRecordedAndTheTipCanBeTurnedOff() throws Exception {
        onWifi();
        PageJingpinke page = openAndWait();
        IAppPay.setAnswer(IAppPay.PAY_SUCCESS);
        long before = System.currentTimeMillis();
        tap(page, 0);
        // The stored time is not earlier than the tap, so it is the purchase time.
        assertTrue(purchases().getLong("2", 0) >= before);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof DialogCheckBoxTitleContent && tip.isShowing());
        assertEquals(page.getString(R.string.course_pay_success_title), text(tip.getWindow().getDecorView(), R.id.dialog_title));
        // The player waits until the tip's ensure button is tapped.
        assertNull(shadowOf(page).getNextStartedActivity());
        ((CheckBox) tip.findViewById(R.id.dialog_common_checkbox)).setChecked(true);
        tip.findViewById(R.id.dialog_ensure).performClick();
        assertFalse(tip.isShowing());
        assertPlayerOpened(page, BASE + "v/2.mp4");

        // The box was ticked: the next purchase goes straight to the player.
        tap(page, 2);
        // Position 2 is still course 3: the shown order does not change after a purchase, and the
        // answer is still PAY_SUCCESS.
        assertTrue(purchases().contains("3"));
        assertTrue(ShadowDialog.getLatestDialog() == tip);
        assertPlayerOpened(page, BASE + "v/3.mp4");
    }

    @Test
    public void aPurchaseLessThanADayOldPlaysWithoutPayment() throws Exception {
        onWifi();
        long now = System.currentTimeMillis();
        // Course 3 was bought 23 h ago and course 2 a day and one second ago.
        purchases().edit().putLong("3", now - 23 * 3600_000L).putLong("2", now - 24 * 3600_000L - 1000).commit();
        PageJingpinke page = openAndWait();
        // Bought courses sort last: 1, 4, 2, 3.
        assertEquals("付费课", text(item(page, 2), R.id.course_title));

        // Counting toasts shows that replaying a recent purchase raises none.
        int toasts = ShadowToast.shownToastCount();
        // Position 3 is course 3, bought under a day ago, so the player opens with no payment.
        tap(page, 3);
        assertPlayerOpened(page, BASE + "v/3.mp4");
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Older than a day: payment again.
        tap(page, 2);
        // Course 2, past a day, goes to payment again, which fails with the same toast as in the
        // first paid-course test.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("支付失败：计费服务不可用", ShadowToast.getTextOfLatestToast());
    }
}
