/*
 * Starts the share service with the connection info once a Wi-Fi Direct group is formed. The
 * group-owner and client branches do the same thing: call onStateChanged again, then
 * startShareServiceOn. Null or unformed info only triggers the first onStateChanged call.
 */
package app.wifidirect.listeners;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.data.ultrashare.MainActivity;

public class GroupInfoListener implements WifiP2pManager.ConnectionInfoListener
{
    public final MainActivity activity;

    public GroupInfoListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo connectInfo) {

        activity.onStateChanged();

        if(connectInfo != null && connectInfo.groupFormed && connectInfo.isGroupOwner){
            activity.onStateChanged();
            MainActivity.startShareServiceOn(activity, connectInfo);
        }

        else if(connectInfo != null && connectInfo.groupFormed && !connectInfo.isGroupOwner){
            activity.onStateChanged();
            MainActivity.startShareServiceOn(activity, connectInfo);
        }


    }
}
