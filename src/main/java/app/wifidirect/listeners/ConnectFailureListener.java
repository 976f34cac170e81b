/*
 * Handles a failed Wi-Fi Direct connect. It hides the connect fragment's progress only while that
 * fragment is on top, then shows a toast with the reason code; success does nothing.
 */
package app.wifidirect.listeners;

import android.net.wifi.p2p.WifiP2pManager;

import com.data.ultrashare.MainActivity;

public class ConnectFailureListener implements WifiP2pManager.ActionListener
{
    public final MainActivity activity;

    public ConnectFailureListener(MainActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(int i) {
        if(activity.isTopFragment(activity.connectFragment)) {

            activity.connectFragment.setProgressVisible(false);
        }

        activity.showToast("Wifi device connection failed " + i);
    }
}
