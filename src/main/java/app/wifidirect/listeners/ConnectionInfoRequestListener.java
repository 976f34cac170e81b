/*
 * After the action succeeds, it requests connection info for GroupRemovalListener, which removes
 * any formed group, and stops the share service. A failure shows a toast with the reason code.
 */
package app.wifidirect.listeners;

import android.net.wifi.p2p.WifiP2pManager;

import com.data.ultrashare.MainActivity;

public class ConnectionInfoRequestListener implements WifiP2pManager.ActionListener
{

    public final MainActivity activity;

    public ConnectionInfoRequestListener(MainActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onSuccess() {
        activity.p2pManager.requestConnectionInfo(
                activity.p2pChannel, new GroupRemovalListener(activity));
        activity.stopShareService();
    }

    @Override
    public void onFailure(int i) {
        activity.showToast("Wifi device discovery failed " + i);
    }
}
