/*
 * Launches MainActivity under Robolectric the way the launcher does and checks the start screen,
 * the GPS listeners across pause and resume, the dialog when GPS is off, satellite and fix
 * updates, the more-info popup and the entries to other pages. setUp grants fine location and
 * keeps the shadow location manager. Its listener lists show what the activity registered, and its
 * simulate calls feed those listeners.
 */
package com.elnolin.course;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private ShadowLocationManager location;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test has a new Application, so the permission is granted again before every launch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location = shadowOf(app.getSystemService(LocationManager.class));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AMap map(MainActivity activity) {
        return ((MapView) activity.findViewById(R.id.mapview)).getMap();
    }

    private static boolean animating(MainActivity activity) {
        // The background must be an AnimationDrawable; any other drawable makes the cast throw and
        // the test fail.
        return ((AnimationDrawable) activity.findViewById(R.id.gps_connect_state_image).getBackground()).isRunning();
    }

    @Test
    public void startShowsTheMainScreen() throws Exception {
        MainActivity activity = AppStart.<MainActivity>launch().get();

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.header_back).getVisibility());
        CameraPosition camera = map(activity).getCameraPosition();
        // No fix has arrived yet, so the camera is still at its starting target and zoom; delta 0
        // demands exact values.
        assertEquals(30.51667, camera.target.latitude, 0);
        assertEquals(114.31667, camera.target.longitude, 0);
        assertEquals(4f, camera.zoom, 0);
        assertEquals("请转移到空旷地带", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.gps_connecting), text(activity, R.id.gps_info));
        assertTrue(animating(activity));
        // key_show_pay is not set in this test, so the phone-location entry stays hidden;
        // phoneLocationEntryShowsWhenPaidAndOpensItsPage sets it and sees the entry.
        assertEquals(View.GONE, activity.findViewById(R.id.phone_num_location).getVisibility());
        // No dialog at all: the GPS provider was not switched off, unlike in
        // gpsSwitchedOffAsksToOpenTheSettings.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pauseStopsGpsAndResumeStartsItAgain() throws Exception {
        ActivityController<MainActivity> controller = AppStart.launch();
        MainActivity activity = controller.get();
        // Launch already resumed the activity, so exactly one of each here means nothing was
        // registered twice.
        assertEquals(1, location.getGpsStatusListeners().size());
        assertEquals(1, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        // Pausing must remove both listeners and stop the animation; resuming must add one of each
        // back and restart it.
        controller.pause();
        assertTrue(location.getGpsStatusListeners().isEmpty());
        assertTrue(location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(animating(activity));

        controller.resume();
        assertEquals(1, location.getGpsStatusListeners().size());
        assertEquals(1, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertTrue(animating(activity));
    }

    @Test
    public void gpsSwitchedOffAsksToOpenTheSettings() throws Exception {
        // Switched off before the launch, so the activity sees GPS off while it starts.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MainActivity> controller = AppStart.launch();
        MainActivity activity = controller.get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogCommonTitleContent && dialog.isShowing());
        assertEquals("前往GPS控制页面", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // Touches outside must not close it, so one of the buttons has to decide.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.findViewById(R.id.dialog_ensure).performClick();
        // Ensure both closes the dialog and starts the location settings screen.
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Back from the settings page with GPS still off: the dialog comes again; cancel only closes it.
        controller.pause().resume();
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog appears each time the check runs; the earlier one is not shown again.
        assertTrue(again != dialog && again.isShowing());
        again.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(again.isShowing());
        // The settings intent was already taken above, so null here means cancel started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Builds a status of found GPS satellites numbered 1 to found, with the first inUse of them
     * marked as used in the fix; the other arguments are fixed values. For example, satellites(5,
     * 2) gives five entries, with numbers 1 and 2 in use.
     */
    private static GnssStatus satellites(int found, int inUse) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 1; i <= found; i++) {
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, i <= inUse, false, 0, false, 0);
        }
        return builder.build();
    }

    @Test
    public void satelliteStatusShowsTheCountsAndLevel() throws Exception {
        MainActivity activity = AppStart.<MainActivity>launch().get();
        String connecting = activity.getString(R.string.gps_connecting);
        String connected = activity.getString(R.string.gps_connected);
        ImageView image = (ImageView) activity.findViewById(R.id.gps_star_num_image);

        // A started status alone leaves the text at connecting; the first fix then switches it to
        // connected.
        location.simulateGnssStatusStarted();
        assertEquals(connecting, text(activity, R.id.gps_info));
        location.simulateGnssStatusFirstFix(1200);
        assertEquals(connected, text(activity, R.id.gps_info));

        // With 5 found and 2 in use, both counts fill their format strings, the image level
        // becomes 2, and the text returns to connecting although a first fix came before.
        location.simulateGnssStatus(satellites(5, 2));
        assertEquals(String.format(activity.getString(R.string.gps_star_find_num), 5), text(activity, R.id.gps_star_find_num));
        assertEquals(String.format(activity.getString(R.string.gps_star_inuse_num), 2), text(activity, R.id.gps_star_connect_num));
        assertEquals(2, image.getDrawable().getLevel());
        assertEquals(connecting, text(activity, R.id.gps_info));

        // Another first fix and 4 of 6 in use give level 3 and the connected text again.
        location.simulateGnssStatusFirstFix(1200);
        location.simulateGnssStatus(satellites(6, 4));
        assertEquals(3, image.getDrawable().getLevel());
        assertEquals(connected, text(activity, R.id.gps_info));
    }

    /**
     * A Location counts as complete only with provider, time, elapsed realtime and accuracy, so
     * all are set; altitude 23.4 and accuracy 5.5 appear as 23.40 and 5.50 米.
     */
    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(23.4);
        fix.setAccuracy(5.5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    @Test
    public void locationFixShowsTheValuesAndMovesTheMarker() throws Exception {
        MainActivity activity = AppStart.<MainActivity>launch().get();

        // A point in Shanghai and its published GCJ-02 counterpart.
        location.simulateLocation(fix(31.1774276, 121.5272106));
        // The main looper is paused under Robolectric, so idling it runs the location callback
        // before the views are read.
        shadowOf(activity.getMainLooper()).idle();
        // Coordinates print with five decimals: 31.1774276 rounds to 31.17743 and 121.5272106 to
        // 121.52721.
        assertEquals("纬度：31.17743", text(activity, R.id.gps_weidu));
        assertEquals("经度：121.52721", text(activity, R.id.gps_jingdu));
        assertEquals("海拔：23.40米", text(activity, R.id.gps_haiba));
        assertEquals("误差：5.50米", text(activity, R.id.gps_wucha));
        assertEquals(activity.getString(R.string.gps_connected), text(activity, R.id.gps_info));
        CameraPosition camera = map(activity).getCameraPosition();
        // The camera target is the shifted point, not the raw fix: about 0.00212 degrees south and
        // 0.00433 east, checked to 1e-7.
        assertEquals(31.17530398364597, camera.target.latitude, 1e-7);
        assertEquals(121.531541859215, camera.target.longitude, 1e-7);
        assertEquals(18f, camera.zoom, 0);

        // The user zooms out; the next fix keeps that zoom.
        map(activity).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(camera.target, 12, 0, 0)));
        // Updates are asked for at most every 5 s.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six seconds is past the 5 s interval, so this fix reaches the activity.
        location.simulateLocation(fix(31.2, 121.5));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(12f, map(activity).getCameraPosition().zoom, 0);
        // The text follows every fix: 31.2 prints as 31.20000.
        assertEquals("纬度：31.20000", text(activity, R.id.gps_weidu));
    }

    @Test
    public void moreInfoPopupTogglesAndOpensTheCoursePage() throws Exception {
        MainActivity activity = AppStart.<MainActivity>launch().get();
        View moreInfo = activity.findViewById(R.id.header_more_info);

        moreInfo.performClick();
        // The shadow records each popup as it is shown, so this is the one the tap opened; a
        // second tap on the same button must close it.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        moreInfo.performClick();
        assertFalse(popup.isShowing());

        // A touch outside dismisses the popup; the next tap opens it again.
        moreInfo.performClick();
        popup = shadowOf(app).getLatestPopupWindow();
        // dismiss() does what an outside touch does; the next tap must open the popup again rather
        // than treat it as still shown.
        popup.dismiss();
        moreInfo.performClick();
        // Read again, since the tap may build a new window.
        popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        popup.getContentView().findViewById(R.id.other_map).performClick();
        assertFalse(popup.isShowing());
        // Only the intent is checked: a course page started here would leave its list request to
        // be answered after this test, and Volley would hold back the next tests' like requests.
        assertEquals(PageJingpinke.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coursesEntryOpensTheCoursePage() throws Exception {
        MainActivity activity = AppStart.<MainActivity>launch().get();
        activity.findViewById(R.id.jingpinke).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Only the intent is checked here too, so no list request is left open for later tests.
        assertEquals(PageJingpinke.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void phoneLocationEntryShowsWhenPaidAndOpensItsPage() throws Exception {
        // apply() updates the in-memory preferences at once, so the activity launched next already
        // reads true.
        XMLPrefUtil.putBooleanApply(app, "key_show_pay", true);
        MainActivity activity = AppStart.<MainActivity>launch().get();
        View entry = activity.findViewById(R.id.phone_num_location);
        assertEquals(View.VISIBLE, entry.getVisibility());

        entry.performClick();
        // next builds the page from the intent the tap started, as the system would.
        PagePhoneLocation page = AppStart.next(activity);
        assertEquals("号码归属地", ((TextView) page.findViewById(R.id.header_middle_text)).getText().toString());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.header_more_info).getVisibility());
        page.findViewById(R.id.header_back).performClick();
        assertTrue(page.isFinishing());
    }
}
