/*
 * Passes loss of the Wi-Fi Direct channel on to the activity's onStateChanged hook and does
 * nothing else.
 */
package app.wifidirect.listeners;

import android.net.wifi.p2p.WifiP2pManager;

import com.data.ultrashare.MainActivity;

public class ChannelDisconnectListener implements WifiP2pManager.ChannelListener
{
    public final MainActivity activity;

    public ChannelDisconnectListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onChannelDisconnected() {
        activity.onStateChanged();
    }
}
