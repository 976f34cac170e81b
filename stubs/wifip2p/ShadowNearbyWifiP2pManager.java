package wifip2p;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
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
 * shadow adds the three calls it leaves to the framework (discoverPeers, requestPeers and
 * requestDeviceInfo), answered from the nearby devices and this device that the caller sets, keeps
 * the last connect config and lets removeGroup dissolve the group. Registered for every test in
 * robolectric.properties.
 */
@Implements(WifiP2pManager.class)
public class ShadowNearbyWifiP2pManager extends ShadowWifiP2pManager {
    private static final ArrayList<WifiP2pDevice> nearbyDevices = new ArrayList<>();
    private static WifiP2pDevice thisDevice;
    private static WifiP2pConfig lastConfig;

    public static void setNearbyDevices(WifiP2pDevice... devices) {
        nearbyDevices.clear();
        nearbyDevices.addAll(Arrays.asList(devices));
    }

    public static void setThisDevice(WifiP2pDevice device) {
        thisDevice = device;
    }

    /** The config of the last connect request, so a caller can see which device was asked for. */
    public static WifiP2pConfig getLastConfig() {
        return lastConfig;
    }

    @Implementation
    @Override
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        lastConfig = config;
        super.connect(channel, config, listener);
    }

    /** Removing the group dissolves it: no group info, and no group formed in the connection info. */
    @Implementation
    @Override
    protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        setGroupInfo(channel, null);
        setConnectionInfo(channel, new WifiP2pInfo());
        super.removeGroup(channel, listener);
    }

    /** Success, or the failure code that setNextActionFailure set, as for the other actions. */
    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        super.connect(channel, null, listener);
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
        lastConfig = null;
    }
}
