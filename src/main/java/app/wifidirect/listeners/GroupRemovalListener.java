/*
 * Removes the current Wi-Fi Direct group when the connection info says one is formed; with null
 * info or no group it does nothing. It uses the activity's p2pManager and p2pChannel. A failed
 * removal shows a toast with the reason code, and a successful one is silent.
 */
package app.wifidirect.listeners;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.data.ultrashare.MainActivity;

public class GroupRemovalListener implements WifiP2pManager.ConnectionInfoListener
{
    public final MainActivity activity;

    public GroupRemovalListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo connectInfo)
    {
        if (connectInfo != null && connectInfo.groupFormed) {
            activity.p2pManager.removeGroup(activity.p2pChannel,
                        new WifiP2pManager.ActionListener()
                        {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure(int i) {
                                activity.showToast("Group Removal Failed " + i);
                            }
                        }
                        );
        }
    }
}
