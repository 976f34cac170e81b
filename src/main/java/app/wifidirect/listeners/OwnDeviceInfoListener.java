/*
 * Forwards this device's own Wi-Fi Direct details to the callback under the key
 * TYPE_GETOWNDEVICEINFO; the activity argument is accepted but not stored.
 */
package app.wifidirect.listeners;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import app.callback.ResultHandler;
import com.data.ultrashare.MainActivity;

public class OwnDeviceInfoListener implements WifiP2pManager.DeviceInfoListener
{
    public final ResultHandler callback;

    public OwnDeviceInfoListener(MainActivity activity, ResultHandler callback)
    {
        this.callback=callback;
    }

    @Override
    public void onDeviceInfoAvailable(WifiP2pDevice wifiP2pDevice) {

        callback.dispatch("TYPE_GETOWNDEVICEINFO", wifiP2pDevice);
    }
}
