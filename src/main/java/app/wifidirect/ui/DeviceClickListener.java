/*
 * Click handler for one device row. It sends its bound device to the adapter's callback under
 * TYPE_CONNECTWIFIDEVICE, reading the callback at click time.
 */
package app.wifidirect.ui;

import android.net.wifi.p2p.WifiP2pDevice;
import android.view.View;

public class DeviceClickListener implements View.OnClickListener
{

    public final DeviceListAdapter adapter;
    public final WifiP2pDevice device;


    public DeviceClickListener(
            DeviceListAdapter adapter, WifiP2pDevice device)
    {
        this.adapter = adapter;
        this.device = device;

    }
    @Override
    public void onClick(View v) {
        adapter.callback.dispatch("TYPE_CONNECTWIFIDEVICE", device);
    }
}
