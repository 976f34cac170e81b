/*
 * When peer discovery starts, it asks for the current peer list, which goes to the receiver's
 * peerListener, and stops the share service. A failure shows a toast with the reason code.
 */
package app.wifidirect.listeners;

import android.net.wifi.p2p.WifiP2pManager;

import com.data.ultrashare.MainActivity;

public class PeerDiscoveryListener implements WifiP2pManager.ActionListener
{

    public final MainActivity activity;

    public PeerDiscoveryListener(MainActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onSuccess() {
        activity.p2pManager.requestPeers(
                activity.p2pChannel, activity.wifiReceiver.peerListener);
        activity.stopShareService();

    }

    @Override
    public void onFailure(int i) {
        activity.showToast("Wifi device discovery failed " + i);
    }
}
