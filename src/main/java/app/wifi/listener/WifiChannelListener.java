/*
 * Serves as the WifiP2pManager.ChannelListener notified when the P2P framework channel
 * disconnects; it is built with the share service.
 */
package app.wifi.listener;

import android.net.wifi.p2p.WifiP2pManager;

import com.data.ultrashare.service.ShareService;

public class WifiChannelListener implements WifiP2pManager.ChannelListener
{

  public WifiChannelListener(ShareService service)
  {

  }

  @Override
  public void onChannelDisconnected()
  {

  }


}
