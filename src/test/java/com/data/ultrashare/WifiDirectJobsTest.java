/*
 * Exercises MainActivity's Wi-Fi Direct flow under Robolectric. It covers the permission, Wi-Fi
 * and location gate, the receive and send panels, file loading from the picker and from share
 * intents, device discovery and connection, and the start of ShareService once a group forms. Each
 * job builds the activity through start, which also drains the main looper. The platform is
 * steered through Robolectric shadows and ShadowNearbyWifiP2pManager, whose static values are set
 * before the action that reads them. Helpers create files under external storage, lay out the
 * device list and simulate a formed group.
 */
package com.data.ultrashare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

import wifip2p.ShadowNearbyWifiP2pManager;

@RunWith(RobolectricTestRunner.class)
public class WifiDirectJobsTest extends AppTest {

    private MainActivity start(Intent intent) {
        // A share intent reaches onCreate through this parameter; null means a plain launch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static WifiP2pDevice device(String name, String address, int status) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        device.status = status;
        return device;
    }

    private File file(String name, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // The storage root may not exist yet, so it is created first. The file holds size zero
        // bytes, so its length equals size.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void gateRequestsMissingPermissionsAndHandlesDenial() {
        // Only fine location is revoked; setUp has already granted the rest, so the gate has
        // exactly this one permission missing.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = start(null);

        // The activity must use request code 190, and the reply reuses it. The -1 result is
        // PackageManager.PERMISSION_DENIED.
        assertEquals(190, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(190, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {-1});
        assertEquals("Please enable permissions from app settings", ShadowToast.getTextOfLatestToast());
        // A denial opens this app's detail settings page, addressed by a package URI.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.data.ultrashare", settings.getDataString());
    }

    @Test
    public void gateToastsWhenWifiIsOff() {
        // Wi-Fi being off is caught at the Receive click: a toast appears and the screen does not
        // change.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        MainActivity activity = start(null);

        click(activity, R.id.bt_receive);
        assertEquals("Please turn on Wi-Fi", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isTopFragment(activity.sendReceiveFragment));
    }

    @Test
    public void gateAsksPlayServicesWhenLocationIsOff() throws InterruptedException {
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        MainActivity activity = start(null);

        // The Play Services dialog fragment appears after an asynchronous check. The loop
        // therefore sleeps and drains the looper up to 20 times, about two seconds, before
        // asserting.
        for (int i = 0; i < 20 && activity.getSupportFragmentManager().findFragmentByTag("GooglePlayServicesErrorDialog") == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("GooglePlayServicesErrorDialog"));
    }

    @Test
    public void receiveShowsOwnDeviceDiscoversAndRemovesOldGroup() {
        // The own device must be set before start, so the receive panel can show its name, address
        // and status.
        ShadowNearbyWifiP2pManager.setThisDevice(device("Phone A", "aa:bb:cc:dd:ee:ff", WifiP2pDevice.AVAILABLE));
        MainActivity activity = start(null);
        oldGroup(activity);
        // The stale group and the running service are set up before Receive, so the click can be
        // checked for removing the group and stopping the service.
        serviceRunning(true);

        click(activity, R.id.bt_receive);

        assertTrue(activity.isTopFragment(activity.connectFragment));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_receive).getVisibility());
        assertEquals("Your device name \n\n\nPhone A\n\naa:bb:cc:dd:ee:ff\n\nStatus:AVAILABLE",
                ((TextView) activity.findViewById(R.id.tv_receive_msg)).getText().toString());
        assertGroupRemovedAndServiceStopped(activity);

        // WifiP2pManager.BUSY is reason code 2, and the toast reports that number.
        shadowOf(activity.p2pManager).setNextActionFailure(WifiP2pManager.BUSY);
        click(activity, R.id.bt_discover);
        assertEquals("Wifi device discovery failed 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendFromPickerLoadsChosenFiles() throws IOException {
        File a = file("a.txt", 3);
        File b = file("b.bin", 5);
        MainActivity activity = start(null);

        click(activity, R.id.bt_send);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.fileList);
        shadowOf(list).populateItems();
        // Only the rows named a.txt or b.bin are clicked; any other entries under the storage root
        // stay unselected.
        for (int i = 0; i < list.getCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.fname)).getText().toString();
            if (name.equals("a.txt") || name.equals("b.bin")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        dialog.findViewById(R.id.select).performClick();
        idle();

        assertTrue(activity.isTopFragment(activity.connectFragment));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sender).getVisibility());
        // The order of the chosen files is not fixed, so each entry may be either file. Their
        // sizes, 3 and 5, must add up to 8.
        assertEquals(2, activity.shareFiles.size());
        long total = 0;
        for (int i = 0; i < 2; i++) {
            assertTrue(activity.shareFiles.get(i).name.equals(a.getPath()) || activity.shareFiles.get(i).name.equals(b.getPath()));
            total += activity.shareFiles.get(i).size;
        }
        assertEquals(8, total);
    }

    @Test
    public void tvModeRecoloursPickerButtons() {
        MainActivity activity = startInTvMode();

        activity.openFileChooser();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button select = dialog.findViewById(R.id.select);
        Button cancel = dialog.findViewById(R.id.cancel);
        // In TV mode both buttons get white text. Select gets the secondary background and Cancel
        // the primary one.
        assertEquals(Color.WHITE, select.getCurrentTextColor());
        assertEquals(Color.WHITE, cancel.getCurrentTextColor());
        assertEquals(R.drawable.drawable_selector_btn_secondary, shadowOf(select.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.drawable_selector_btn_primary, shadowOf(cancel.getBackground()).getCreatedFromResId());
    }

    @Test
    public void sendFromShareMenuLoadsEachUri() throws IOException {
        File a = file("one.txt", 4);
        File b = file("two.txt", 6);
        // ACTION_SEND with a file URI loads one entry, named by the file path, with its length of
        // 4, and opens the connect screen directly.
        Intent single = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(a));
        MainActivity activity = start(single);
        assertEquals(1, activity.shareFiles.size());
        assertEquals(a.getPath(), activity.shareFiles.get(0).name);
        assertEquals(4, activity.shareFiles.get(0).size);
        assertTrue(activity.isTopFragment(activity.connectFragment));

        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(a));
        uris.add(Uri.fromFile(b));
        // A second share through onNewIntent must leave exactly two entries, a then b. Appending
        // to the earlier entry would give three.
        activity.onNewIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        idle();
        assertEquals(2, activity.shareFiles.size());
        assertEquals(b.getPath(), activity.shareFiles.get(1).name);
        assertEquals(6, activity.shareFiles.get(1).size);
        assertTrue(activity.findViewById(R.id.ll_sender).isShown());
    }

    @Test
    public void shareMenuWithNoLoadableFileToasts() {
        // A URI to a file that does not exist loads nothing, so the activity toasts and stays on
        // the first screen.
        MainActivity activity = start(new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/no/such/file.txt"))));

        assertEquals("Select atleast one file", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isTopFragment(activity.sendReceiveFragment));
    }

    private MainActivity sendPanel() throws IOException {
        MainActivity activity = start(null);
        // Loading c.txt and d.txt, 2 and 3 bytes, opens the send panel; their 5-byte total is
        // checked in the send-mode job.
        activity.loadFilePaths(new String[] {file("c.txt", 2).getPath(), file("d.txt", 3).getPath()});
        idle();
        return activity;
    }

    private RecyclerView deviceList(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The RecyclerView is measured and laid out by hand to 320 by 480, so it binds row views
        // that getChildAt can return.
        list.measure(0, 0);
        list.layout(0, 0, 320, 480);
        return list;
    }

    @Test
    public void scanListsNearbyDevices() throws IOException {
        MainActivity activity = sendPanel();
        ShadowNearbyWifiP2pManager.setNearbyDevices(device("Phone B", "11:11:11:11:11:11", WifiP2pDevice.AVAILABLE),
                device("Phone C", "22:22:22:22:22:22", WifiP2pDevice.AVAILABLE));

        click(activity, R.id.bt_discover);
        assertEquals("2 results found", ShadowToast.getTextOfLatestToast());
        RecyclerView list = deviceList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        // Each row shows the device name and address on two lines.
        assertEquals("Phone B\n11:11:11:11:11:11", ((TextView) list.getChildAt(0).findViewById(R.id.textView)).getText().toString());

        // Called with no devices, the fake returns an empty scan; the rows must be cleared and the
        // "No result" toast shown.
        ShadowNearbyWifiP2pManager.setNearbyDevices();
        click(activity, R.id.bt_discover);
        assertEquals("No result found.Please scan again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, deviceList(activity).getAdapter().getItemCount());
    }

    @Test
    public void tappingADeviceConnectsToIt() throws IOException {
        // The device is set before sendPanel, and row 0 is tapped without a Discover click, so the
        // list already holds it once the panel is open.
        ShadowNearbyWifiP2pManager.setNearbyDevices(device("Phone B", "11:11:11:11:11:11", WifiP2pDevice.AVAILABLE));
        MainActivity activity = sendPanel();

        deviceList(activity).getChildAt(0).performClick();
        // A tap shows the progress bar and connects with the tapped device's address.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_progressbar).getVisibility());
        assertEquals("11:11:11:11:11:11", ShadowNearbyWifiP2pManager.getLastConfig().deviceAddress);

        // WifiP2pManager.ERROR is reason code 0. A failed connect hides the progress bar again and
        // toasts that code.
        shadowOf(activity.p2pManager).setNextActionFailure(WifiP2pManager.ERROR);
        deviceList(activity).getChildAt(0).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_progressbar).getVisibility());
        assertEquals("Wifi device connection failed 0", ShadowToast.getTextOfLatestToast());
    }

    private void formGroup(MainActivity activity, boolean owner, String address) throws IOException {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = owner;
        // A null address leaves groupOwnerAddress null, which is the case checked in the last job.
        info.groupOwnerAddress = address == null ? null : InetAddress.getByName(address);
        // The connection info is stored before the broadcast, so it is already in place when the
        // activity handles the this-device change.
        shadowOf(activity.p2pManager).setConnectionInfo(activity.p2pChannel, info);
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device("Me", "33:33:33:33:33:33", WifiP2pDevice.CONNECTED)));
        idle();
    }

    @Test
    public void formedGroupStartsShareServiceInSendMode() throws IOException {
        MainActivity activity = sendPanel();
        formGroup(activity, false, "127.0.0.1");

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("TYPE_SEND", service.getStringExtra("choice"));
        assertEquals("127.0.0.1", service.getStringExtra("GROUPOWNERADDRESS"));
        // The default of true means this check passes only if the extra was written as false; the
        // receive job below uses a default of false the same way.
        assertFalse(service.getBooleanExtra("ISGROUPOWNER", true));
        assertEquals(2, service.getParcelableArrayListExtra("DOCPATHS").size());
        // 2 + 3 bytes from the files loaded by sendPanel.
        assertEquals(5, service.getLongExtra("TOTALFILESIZE", 0));
        assertTrue(activity.isTopFragment(activity.statusFragment));
    }

    @Test
    public void formedGroupStartsShareServiceInReceiveMode() throws IOException {
        MainActivity activity = start(null);
        click(activity, R.id.bt_receive);
        formGroup(activity, true, "127.0.0.1");

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("TYPE_RECEIVE", service.getStringExtra("choice"));
        assertTrue(service.getBooleanExtra("ISGROUPOWNER", false));
        // Receive mode sends no file list.
        assertFalse(service.hasExtra("DOCPATHS"));
        assertTrue(activity.isTopFragment(activity.statusFragment));
    }

    @Test
    public void formedGroupWithoutOwnerAddressStartsNothing() throws IOException {
        MainActivity activity = sendPanel();
        formGroup(activity, false, null);

        // Without an owner address the activity toasts, starts no service and keeps the connect
        // screen on top.
        assertEquals("Group owner address is null", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(activity.isTopFragment(activity.connectFragment));
    }
}
