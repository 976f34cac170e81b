/*
 * Turns Wi-Fi P2P broadcasts and peer-list results into typed events on a ResultHandler. State,
 * peer and connection broadcasts become log events, and a device-change broadcast also forwards
 * the device. Peer lists flow from peerListener through forwardPeers into handlePeers, which
 * reports either a count toast plus the list or, through reportNoPeers, an empty result.
 */
package app.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import app.callback.ResultHandler;

import java.util.ArrayList;
import java.util.Collection;

public class PeerReceiver extends BroadcastReceiver
{

  public ResultHandler                   callback;
  /**
   * The framework calls this when a peer request completes, and it routes the list to this
   * receiver's handlePeers.
   */
  public WifiP2pManager.PeerListListener peerListener = new WifiP2pManager.PeerListListener(){

      @Override
      public void onPeersAvailable(WifiP2pDeviceList list)
	  {
		  forwardPeers(PeerReceiver.this, list);
	  }

  };

  // Entry point used by the peer list listener
  public static void forwardPeers(PeerReceiver receiver, WifiP2pDeviceList list)
  {
	  receiver.handlePeers(list);
  }

  /**
   * Only the callback is kept; the manager and channel arguments are not stored.
   */
  public PeerReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, ResultHandler callback)
  {
    this.callback = callback;
  }

  /**
   * Sends a null payload for the recycler event before the toast, so the handler must accept null
   * for that type.
   */
  public final void reportNoPeers()
  {
	  callback.dispatch("TYPE_NOTIFYRECYCLERCALLBACK", null);
	  callback.dispatch("TYPE_TOAST", "No result found.Please scan again");
  }

  /**
   * A non-empty result sends the toast and then the copied list, and the method returns early.
   * reportNoPeers therefore runs only when the list, its device collection or the copy is null or
   * empty. For example, three devices give "3 results found" and one device gives "1 result
   * found".
   */
  public final void handlePeers(WifiP2pDeviceList list)
  {
	  if (list != null)
	  {
		  final Collection<WifiP2pDevice> devices = list.getDeviceList();
		  if (devices != null)
		  {
			  final ArrayList<WifiP2pDevice>  peerList = new ArrayList<>(devices);
			  if (peerList.size() != 0)
			  {
				  if (peerList.size() == 1)
				  {
					  callback.dispatch("TYPE_TOAST", "" + peerList.size() + " result found");
				  }
				  else
				  {
					  callback.dispatch("TYPE_TOAST", "" + peerList.size() + " results found");
				  }
				  callback.dispatch("TYPE_NOTIFYRECYCLERCALLBACK", peerList);
				  return;
			  }
		  }
	  }
	  reportNoPeers();
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
	  String action = intent.getAction();
	  if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action))
	  {
		  // A missing extra yields -1, which does not match the enabled value and is logged as not
		  // enabled.
		  int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);

		  if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED)
		  {
			  callback.dispatch("TYPE_LOGCALLBACK", "WIFI_P2P_STATE_ENABLED");
		  }
		  else
		  {
			  callback.dispatch("TYPE_LOGCALLBACK", "WIFI_P2P_STATE_NOT_ENABLED");
		  }
	  }
	  else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action))
	  {
		  callback.dispatch("TYPE_LOGCALLBACK", "WIFI_P2P_PEERS_CHANGED_ACTION");
	  }
	  else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action))
	  {
		  callback.dispatch("TYPE_LOGCALLBACK", "WIFI_P2P_CONNECTION_CHANGED_ACTION");
	  }
	  else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action))
	  {
		  callback.dispatch("TYPE_LOGCALLBACK", "WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
		  // The device read from the extra goes on unchanged as the own-device event.
		  WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
		  callback.dispatch("TYPE_OWNWIFIDEVICE", device);
	  }
  }

}
