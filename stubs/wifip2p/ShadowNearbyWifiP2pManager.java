package wifip2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the Wi-Fi Direct radio, a device that is not rebuilt here. Robolectric's
 * ShadowWifiP2pManager answers initialize, connect, requestConnectionInfo and removeGroup; this
 * shadow adds the three calls it leaves to the framework: discoverPeers, requestPeers and
 * requestDeviceInfo, answered from the nearby devices and this device that the caller sets.
 * Registered for every test in robolectric.properties.
 */
@Implements(WifiP2pManager.class)
public class ShadowNearbyWifiP2pManager extends ShadowWifiP2pManager {
    private static final ArrayList<WifiP2pDevice> nearbyDevices = new ArrayList<>();
    private static WifiP2pDevice thisDevice;

    public static void setNearbyDevices(WifiP2pDevice... devices) {
        nearbyDevices.clear();
        nearbyDevices.addAll(Arrays.asList(devices));
    }

    public static void setThisDevice(WifiP2pDevice device) {
        thisDevice = device;
    }

    /** Success, or the failure code that setNextActionFailure set, as for the other actions. */
    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        connect(channel, null, listener);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        final WifiP2pDeviceList list = new WifiP2pDeviceList(new ArrayList<>(nearbyDevices));
        new Handler(Looper.getMainLooper()).post(() -> listener.onPeersAvailable(list));
    }

    @Implementation
    protected void requestDeviceInfo(WifiP2pManager.Channel channel, WifiP2pManager.DeviceInfoListener listener) {
        final WifiP2pDevice device = thisDevice;
        new Handler(Looper.getMainLooper()).post(() -> listener.onDeviceInfoAvailable(device));
    }

    @Resetter
    public static void reset() {
        ShadowWifiP2pManager.reset();
        nearbyDevices.clear();
        thisDevice = null;
    }
}
