/*
 * Serves as the WifiP2pManager.ActionListener told of a peer-to-peer request's success or failure;
 * it is built with the share service.
 */
package app.wifi.listener;

import android.net.wifi.p2p.WifiP2pManager;

import com.data.ultrashare.service.ShareService;

public class GroupActionListener implements WifiP2pManager.ActionListener
{
  public GroupActionListener(ShareService service)
  {

  }

  @Override
  public void onFailure(int reason)
  {
  }

  @Override
  public void onSuccess()
  {

  }

}
