/*
 * Checks what MainActivity shows on a plain launch: the send and receive screen, in portrait
 * orientation. It also checks that landscape is requested when the UI mode is television.
 */
package com.data.ultrashare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void opensFirstScreenInPortrait() {
        // setup() takes the activity through create, start and resume; idle() then runs anything
        // those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        assertTrue(activity.isTopFragment(activity.sendReceiveFragment));
        assertTrue(activity.findViewById(R.id.bt_send).isShown());
        assertTrue(activity.findViewById(R.id.bt_receive).isShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void asksForLandscapeInTvMode() {
        MainActivity activity = startInTvMode();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
