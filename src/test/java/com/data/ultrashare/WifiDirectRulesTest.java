/*
 * Robolectric tests that pin down Wi-Fi Direct behaviour: how PeerReceiver words peer results and
 * forwards broadcasts to a ResultHandler, the text ConnectFragment shows for this device,
 * MainActivity's fragment back stack, and its file loading for share mode. Recorder captures every
 * dispatch in order, so assertions read results by index. Each test builds its own receiver,
 * fragment or activity.
 */
package com.data.ultrashare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.callback.ResultHandler;
import app.share.ui.ConnectFragment;
import app.wifi.PeerReceiver;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectRulesTest {

    /** Keeps each dispatched type and message. */
    static class Recorder implements ResultHandler {
        /**
         * Each dispatch adds one entry to types and one to messages, so index i in both lists
         * refers to the same call.
         */
        final List<String> types = new ArrayList<>();
        final List<Object> messages = new ArrayList<>();

        @Override
        public void dispatch(String type, Object data) {
            types.add(type);
            messages.add(data);
        }

        @Override
        public Object request(String type, Object data) {
            // None of these tests rely on request, so it answers null.
            return null;
        }
    }

    /**
     * Builds a device named "Phone" by setting its public fields directly, with the address and
     * status under test.
     */
    private static WifiP2pDevice device(String address, int status) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = "Phone";
        device.deviceAddress = address;
        device.status = status;
        return device;
    }

    @Test
    public void peerReceiverWordsResultsAndForwardsEachBroadcast() {
        Recorder recorder = new Recorder();
        // Only the handler argument is given; the first two are null.
        PeerReceiver receiver = new PeerReceiver(null, null, recorder);
        ArrayList<WifiP2pDevice> one = new ArrayList<>();
        one.add(device("11:11:11:11:11:11", WifiP2pDevice.AVAILABLE));

        // One available device gives two dispatches: index 0 holds the count text "1 result
        // found", and index 1 forwards the same list under TYPE_NOTIFYRECYCLERCALLBACK.
        receiver.peerListener.onPeersAvailable(new WifiP2pDeviceList(one));
        assertEquals("1 result found", recorder.messages.get(0));
        assertEquals("TYPE_NOTIFYRECYCLERCALLBACK", recorder.types.get(1));
        assertEquals(one, recorder.messages.get(1));

        // With null peers the order flips: the notify with a null list comes first at index 2, and
        // the no-result text follows at index 3.
        receiver.handlePeers(null);
        assertEquals("TYPE_NOTIFYRECYCLERCALLBACK", recorder.types.get(2));
        assertNull(recorder.messages.get(2));
        assertEquals("No result found.Please scan again", recorder.messages.get(3));

        android.content.Context context = RuntimeEnvironment.getApplication();
        receiver.onReceive(context, new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        // The same action without EXTRA_WIFI_STATE must be reported as not enabled.
        receiver.onReceive(context, new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION));
        receiver.onReceive(context, new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        receiver.onReceive(context, new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
        WifiP2pDevice own = device("33:33:33:33:33:33", WifiP2pDevice.CONNECTED);
        // A this-device broadcast gives two dispatches: its action text at index 8 and the device
        // itself under TYPE_OWNWIFIDEVICE at index 9.
        receiver.onReceive(context, new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, own));
        // Indexes 4 to 8 hold one text per broadcast, in the order they were sent.
        assertEquals(List.of("WIFI_P2P_STATE_ENABLED", "WIFI_P2P_STATE_NOT_ENABLED", "WIFI_P2P_PEERS_CHANGED_ACTION",
                "WIFI_P2P_CONNECTION_CHANGED_ACTION", "WIFI_P2P_THIS_DEVICE_CHANGED_ACTION"), recorder.messages.subList(4, 9));
        assertEquals("TYPE_OWNWIFIDEVICE", recorder.types.get(9));
        assertEquals(own.deviceAddress, ((WifiP2pDevice) recorder.messages.get(9)).deviceAddress);
    }

    @Test
    public void ownDeviceTextNamesStatusAndLeavesOutHiddenAddress() {
        ConnectFragment fragment = new ConnectFragment();
        fragment.receiveMsgView = new TextView(RuntimeEnvironment.getApplication());

        // Name and status appear in the text, but the address 02:00:00:00:00:00 does not.
        fragment.showOwnDevice(device("02:00:00:00:00:00", WifiP2pDevice.INVITED));
        assertEquals("Your device name \n\n\nPhone\n\nStatus:INVITED", fragment.receiveMsgView.getText().toString());
        // 9 matches no named status, so it is expected to show as N/A.
        int[] statuses = {WifiP2pDevice.CONNECTED, WifiP2pDevice.FAILED, WifiP2pDevice.UNAVAILABLE, 9};
        String[] names = {"CONNECTED", "FAILED", "UNAVAILABLE", "N/A"};
        for (int i = 0; i < statuses.length; i++) {
            fragment.showOwnDevice(device("aa:bb:cc:dd:ee:ff", statuses[i]));
            assertEquals("Your device name \n\n\nPhone\n\naa:bb:cc:dd:ee:ff\n\nStatus:" + names[i],
                    fragment.receiveMsgView.getText().toString());
        }
    }

    @Test
    public void replaceFragmentMovesAnExistingScreenToTheTop() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Push connect, then status, so the second connect request targets a screen already on the
        // back stack.
        activity.replaceFragment(activity.connectFragment);
        activity.replaceFragment(activity.statusFragment);
        // Runs the pending fragment transactions before the next replace inspects the stack.
        shadowOf(Looper.getMainLooper()).idle();

        activity.replaceFragment(activity.connectFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isTopFragment(activity.connectFragment));
        // After connect moves to the top, the stack still holds two entries, and the status
        // fragment is no longer attached.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.getSupportFragmentManager().getFragments().contains(activity.statusFragment));
    }

    @Test
    public void loadFilePathsSkipsMissingPathsAndRefusesAnEmptyChoice() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A real file under external storage, so at least one path in the later call exists.
        File kept = new File(Environment.getExternalStorageDirectory(), "kept.txt");
        kept.getParentFile().mkdirs();
        kept.createNewFile();

        // An empty choice only shows the toast and leaves transferMode unset.
        activity.loadFilePaths(new String[0]);
        assertEquals("Select at least one file to start Share Mode", ShadowToast.getTextOfLatestToast());
        assertNull(activity.transferMode);

        // The missing path is dropped and the existing one is kept as the only entry's name, which
        // switches the mode to TYPE_SEND.
        activity.loadFilePaths(new String[] {"/no/such/file", kept.getPath()});
        assertEquals(1, activity.shareFiles.size());
        assertEquals(kept.getPath(), activity.shareFiles.get(0).name);
        assertEquals("TYPE_SEND", activity.transferMode);
    }
}
