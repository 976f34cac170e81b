/*
 * Base class for the Robolectric jobs. Before each test, setUp grants every permission that
 * MainActivity lists as required and turns location on. Subclasses then use the shared app field
 * and the helpers to do four things: drain the main looper, fake whether ShareService is running,
 * plant a group formed by an earlier share, and start the activity in TV mode.
 * assertGroupRemovedAndServiceStopped is the common check that a leftover group was torn down and
 * the service stopped.
 */
package com.data.ultrashare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.data.ultrashare.service.ShareService;

import java.util.List;

/** What the job tests share: permissions granted, location on. */
public abstract class AppTest {
    protected Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A bare MainActivity is constructed here only to read its requiredPermissions field; it
        // is never taken through the activity lifecycle.
        shadowOf(app).grantPermissions(new MainActivity().requiredPermissions);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void serviceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ShareService.class);
        // An empty list makes the service look stopped; one entry naming ShareService makes it
        // look running to anything that asks ActivityManager.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(running ? List.of(info) : List.of());
    }

    /** A group left formed from an earlier share. */
    protected static void oldGroup(MainActivity activity) {
        shadowOf(activity.p2pManager).setGroupInfo(activity.p2pChannel, new WifiP2pGroup());
        WifiP2pInfo formed = new WifiP2pInfo();
        formed.groupFormed = true;
        shadowOf(activity.p2pManager).setConnectionInfo(activity.p2pChannel, formed);
    }

    protected void assertGroupRemovedAndServiceStopped(MainActivity activity) {
        // The one-element array lets the lambda store the result. It starts with a non-null group,
        // so assertNull passes only if the callback actually ran and delivered null.
        WifiP2pGroup[] group = {new WifiP2pGroup()};
        activity.p2pManager.requestGroupInfo(activity.p2pChannel, g -> group[0] = g);
        idle();
        assertNull(group[0]);
        assertEquals(ShareService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    protected static MainActivity startInTvMode() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The UI mode is changed on the not-yet-created activity, so onCreate already sees a
        // television.
        shadowOf((UiModeManager) controller.get().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        return controller.setup().get();
    }
}
