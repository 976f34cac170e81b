/*
 * Runs a Wi-Fi Direct file share from one activity: the user picks send or receive, the files to
 * send come from a file picker or a share intent, and peers are found and connected through
 * WifiP2pManager. Once a group forms, ShareService starts with the connection details and the file
 * list. Most events arrive as type-string messages in dispatch, and request answers queries by
 * type from the same shared state: transferMode, shareFiles, ownDevice and peerDevices. onCreate
 * must run first, because it builds the manager, channel, receiver, filter and fragments that
 * every other method uses; onResume and onPause register and unregister the receiver as a pair.
 */
package com.data.ultrashare;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import app.wifidirect.listeners.ChannelDisconnectListener;
import app.wifidirect.listeners.ConnectFailureListener;
import app.wifidirect.listeners.ConnectionInfoRequestListener;
import app.wifidirect.listeners.GroupInfoListener;
import app.wifidirect.listeners.OwnDeviceInfoListener;
import app.wifidirect.listeners.PeerDiscoveryListener;
import app.wifidirect.base.WifiDirectActivity;
import app.callback.ResultHandler;
import app.parcel.SharedFile;
import app.share.ui.ConnectFragment;
import app.share.ui.SendReceiveFragment;
import app.share.ui.StatusFragment;
import app.wifi.PeerReceiver;

import com.data.ultrashare.service.ShareService;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends WifiDirectActivity {

	/**
	 * Built in onCreate from the manager and channel; it is registered only between onResume and
	 * onPause.
	 */
	public PeerReceiver wifiReceiver;
	/**
	 * Matches the four Wi-Fi P2P broadcasts added in onCreate: state, peers, connection and
	 * this-device changes.
	 */
	public IntentFilter intentFilter;

	public WifiP2pManager p2pManager;
	public WifiP2pManager.Channel p2pChannel;

	/**
	 * Set by handleConnectedDevice each time a WifiP2pDevice message arrives, and returned for
	 * TYPE_OWNWIFIDEVICE requests.
	 */
	public WifiP2pDevice ownDevice;

	/**
	 * Replaced by the list carried in TYPE_NOTIFYRECYCLERCALLBACK, and reset to a new empty list
	 * when an empty list arrives.
	 */
	public ArrayList<WifiP2pDevice> peerDevices;
	/**
	 * Rebuilt as a new list on each picker selection or share intent; startShareService sends it
	 * as DOCPATHS and sums its sizes, and request returns it for TYPE_GETFILEPATH.
	 */
	public ArrayList<SharedFile> shareFiles;

	/**
	 * Null until a side is chosen, then "TYPE_SEND" or "TYPE_RECEIVE"; it picks the discovery
	 * listener in discoverPeers and the branch in handleConnectedDevice, and it is passed to the
	 * service as "choice".
	 */
	public String transferMode = null;

	public SendReceiveFragment sendReceiveFragment;
	public ConnectFragment connectFragment;
	public StatusFragment statusFragment;

	/**
	 * Routes each message by its type string; unknown types fall through and do nothing, and most
	 * cases check the message with instanceof before casting it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void dispatch(String type, Object message) {
		switch (type) {
		case "TYPE_LOGCALLBACK":
			if (message != null && message instanceof String) {
				log();
			}
			break;
		case "TYPE_SYSCALLBACK":
			// Any non-null message restarts discovery for the side already chosen; with
			// transferMode still null, discoverPeers does nothing.
			if (message != null) {
				discoverPeers();
			}
			break;
		case "TYPE_TOAST":
			if (message != null && message instanceof String) {
				String text = (String) message;
				showToast(text);
			}
			break;
		case "TYPE_RECEIVERLOGICCALLBACK":
			startReceiveMode();
			break;
		case "TYPE_SENDERLOGICCALLBACK":
			startChooseFiles();
			break;
		case "TYPE_OWNWIFIDEVICE":
			handleConnectedDevice(message);
			break;
		case "TYPE_STARTSERVICE":
			requestGroupConnection();
			break;
		case "TYPE_GETOWNDEVICEINFO":
			if (message != null && message instanceof ResultHandler) {
				ResultHandler callback = (ResultHandler) message;
				p2pManager.requestDeviceInfo(p2pChannel,
						new OwnDeviceInfoListener(this, callback));
			}
			break;
		case "TYPE_NOTIFYRECYCLERCALLBACK":
			ArrayList<WifiP2pDevice> deviceList;
			// Updates are dropped unless connectFragment is on top in send mode. A null or
			// non-list message hands null to setDevices. If the first element of a non-empty list
			// is not a WifiP2pDevice, the previous peerDevices is shown again.
			if (message != null && message instanceof ArrayList<?>) {
				if (!isTopFragment(connectFragment)
						|| transferMode != "TYPE_SEND") {
					// This break leaves the switch before setDevices, so the fragment keeps its
					// current list.
					break;
				}
				ArrayList<?> devices = (ArrayList<?>) message;
				if (devices.size() > 0) {
					if (devices.get(0) instanceof WifiP2pDevice) {
						peerDevices = (ArrayList<WifiP2pDevice>) devices;
					}
				} else {
					// Peer has disconnected
					peerDevices = new ArrayList<WifiP2pDevice>();
				}
				deviceList = peerDevices;
			} else {
				deviceList = null;
			}
			connectFragment.setDevices(deviceList);
			break;
		case "TYPE_CONNECTWIFIDEVICE":
			// The config carries only the peer's address; failures go to ConnectFailureListener,
			// and success shows up later through the connection-change broadcast.
			if (message instanceof WifiP2pDevice) {
				WifiP2pDevice wifiP2pDevice = (WifiP2pDevice) message;
				WifiP2pConfig config = new WifiP2pConfig();
				config.deviceAddress = wifiP2pDevice.deviceAddress;
				if (isTopFragment(connectFragment)) {
					connectFragment.setProgressVisible(true);
				}
				p2pManager.connect(p2pChannel, config,
						new ConnectFailureListener(this));
			}
			break;
		case "TYPE_DISCOVER_AT_RECEIVER":
			discoverPeersForReceiver();
			break;
		case "TYPE_DISCOVER_AT_SENDER":
			discoverPeersForSender();
			break;
		case "TYPE_GOHOME":
			goHome();
			break;
		}
	}

	public final void goHome() {
		resetBackStack();
	}

	/** register the BroadcastReceiver with the intent values to be matched */
	@Override
	public void onResume() {
		super.onResume();
		// A running ShareService means a transfer is under way, so the status screen replaces
		// whatever is shown; the top check keeps it from being replaced by itself.
		if (isServiceRunning() && !isTopFragment(statusFragment)) {
			replaceFragment(statusFragment);
		}
		registerReceiver(wifiReceiver, intentFilter);
	}

	/* unregister the broadcast receiver */
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(wifiReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// TV devices are locked to landscape and all others to portrait, before the layout is
		// inflated.
		UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
		boolean isTvMode = (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
		if (isTvMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_main);
		initLayout();

		// These inherited fields are read later by openFileChooser, onPermissionsGranted and
		// startShareService, so they must be set before any of those run.
		activity = this;
		appContext = this;

		p2pManager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
		// The channel is bound to the main looper, so the P2P listener callbacks run on the UI
		// thread, where they touch fragments.
		p2pChannel = p2pManager.initialize(getApplicationContext(), getMainLooper(),
				new ChannelDisconnectListener(this));
		wifiReceiver = new PeerReceiver(p2pManager, p2pChannel, this);

		// add necessary intent values to be matched.
		intentFilter = new IntentFilter();
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilter
				.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

		sendReceiveFragment = new SendReceiveFragment();
		connectFragment = new ConnectFragment();
		statusFragment = new StatusFragment();

		replaceFragment(sendReceiveFragment);

		// The result is not used here; the call only triggers the permission and location checks
		// at launch.
		onPermissionsGranted();
		// A launch from a share intent goes straight to send mode with the shared files.
		handleIntent();
	}

	public final void startReceiveMode() {
		// Receive mode begins only when permissions are granted and location is on; otherwise the
		// user stays on the current screen.
		if (onPermissionsGranted()) {
			transferMode = "TYPE_RECEIVE";
			// Receive mode also shows connectFragment. handleConnectedDevice tells the two modes
			// apart only by transferMode.
			replaceFragment(connectFragment);
		}
	}

	public final void startChooseFiles() {
		// Any exception from building or showing the picker dialog is caught and reported with a
		// toast, so the activity keeps running.
		if (onPermissionsGranted()) {
			try {
				openFileChooser();
			} catch (Exception e) {
				e.printStackTrace();
				showToast("Please install any file browser for your mobile");
			}
		}
	}

	@Override
	public Object request(String type, Object message) {
		// Unknown types return null; TYPE_ISSERVICERUNNING returns a boxed Boolean computed fresh
		// on each call.
		switch (type) {
		case "TYPE_CHOICE":
			return transferMode;
		case "TYPE_OWNWIFIDEVICE":
			return ownDevice;
		case "TYPE_GETFILEPATH":
			return shareFiles;
		case "TYPE_ISSERVICERUNNING":
			return isServiceRunning();
		}
		return null;
	}

	/**
	 * Offers multi-selection of files starting at the external storage root, and hands the chosen
	 * paths to loadFilePaths.
	 */
	public void openFileChooser() {
		 DialogProperties properties = new DialogProperties();
		 // multiple selection of plain files
		 properties.selection_mode = DialogConfigs.MULTI_MODE;
		 properties.selection_type = DialogConfigs.FILE_SELECT;
		 properties.root = new File(Environment.getExternalStorageDirectory().getPath());
		 properties.error_dir = new File(DialogConfigs.DEFAULT_DIR);
		 properties.extensions = null;
		 FilePickerDialog dialog = new FilePickerDialog(appContext, properties);
		 dialog.setTitle("Select files to share");
		
		 dialog.setDialogSelectionListener(new DialogSelectionListener() {
		
		 @Override
		 public void onSelectedFilePaths(String[] files) {
		
		 loadFilePaths(files);
		 }
		 });
		
		 dialog.show();
		 // The buttons are looked up after show, because the dialog's views exist only once it has
		 // been shown; before M, the older Resources.getColor is used instead of ContextCompat.
		 if (isTvMode()) {
			 Button posBtn = dialog.findViewById(R.id.select);
			 Button negBtn = dialog.findViewById(R.id.cancel);
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				 posBtn.setTextColor(
						 ContextCompat.getColor(appContext, R.color.white));
				 negBtn.setTextColor(
						 ContextCompat.getColor(appContext, R.color.white));
			 } else {
				posBtn.setTextColor(getResources().getColor(R.color.white));
				negBtn.setTextColor(getResources().getColor(R.color.white));
			 }
			 posBtn.setBackgroundResource(R.drawable.drawable_selector_btn_secondary);
			 negBtn.setBackgroundResource(R.drawable.drawable_selector_btn_primary);
		 }
	}

	/**
	 * Files that don't exist are skipped, yet send mode still starts. For example, ["/a.txt",
	 * "/gone"] with only the first on disk gives one SharedFile with name "/a.txt", size equal to
	 * its length and a null uri. A null or empty array leaves shareFiles unchanged and only shows
	 * a toast.
	 */
	public final void loadFilePaths(String[] files) {
		if (files != null && files.length != 0) {
			shareFiles = new ArrayList<SharedFile>();
			for (int i = 0; i < files.length; i++) {
				String path = files[i];
				File file = new File(path);
				log();
				if (file.exists()) {
					SharedFile doc = new SharedFile();
					doc.name = path;
					doc.size = file.length();
					doc.uri = null;
					shareFiles.add(doc);
				}
			}
			transferMode = "TYPE_SEND";
			replaceFragment(connectFragment);
		} else {
			showToast("Select at least one file to start Share Mode");
		}
	}

	public final ArrayList<SharedFile> loadFilesFromUris(ArrayList<Uri> Uris) {
		// shareFiles is reset before the null check, so a null list returns an empty list, and
		// startSendMode then refuses to start.
		shareFiles = new ArrayList<SharedFile>();
		if (Uris != null) {
			try {
				for (int i = 0; i < Uris.size(); i++) {
					Uri uri = Uris.get(i);
					log();
					// Each row of the content query gives one SharedFile holding its display name,
					// its size and the original uri. When the query returns null, the uri's path
					// is treated as a plain file path instead.
					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							String name = cursor.getString(cursor
									.getColumnIndex(OpenableColumns.DISPLAY_NAME));
							long size = cursor.getLong(cursor
									.getColumnIndex(OpenableColumns.SIZE));
							log();
							
							SharedFile doc = new SharedFile();
							doc.name = name;
							doc.uri = uri;
							doc.size = size;
							shareFiles.add(doc);
		
						}
						cursor.close();
					} else {
						String path = uri.getPath();
						File file = new File(path);
						log();
						if (file.exists()) {
							SharedFile doc = new SharedFile();
							doc.name = path;
							doc.size = file.length();
							doc.uri = null;
							shareFiles.add(doc);
						}
					}
				}
				
			} catch (Exception e) {
				// An exception stops the loop, but the files added before it stay in shareFiles.
				e.printStackTrace();
			}
		}
		return shareFiles;
	}

	public final void startSendMode() {
		// At least one file is required; otherwise transferMode and the screen stay as they were.
		if (shareFiles != null && shareFiles.size() > 0) {
			transferMode = "TYPE_SEND";
			replaceFragment(connectFragment);
		} else {
			showToast("Select atleast one file");
		}
	}

	/** Discovers again for the side that was chosen; with no choice yet, nothing runs. */
	public final void discoverPeers() {
		if (transferMode == "TYPE_SEND") {
			discoverPeersForSender();
		} else if (transferMode == "TYPE_RECEIVE") {
			discoverPeersForReceiver();
		}
	}

	/**
	 * The receiver discovers with ConnectionInfoRequestListener and the sender with
	 * PeerDiscoveryListener, so each side reacts to discovery results in its own way.
	 */
	public final void discoverPeersForReceiver() {
		p2pManager.discoverPeers(p2pChannel, new ConnectionInfoRequestListener(
				this));
	}

	public final void discoverPeersForSender() {
		p2pManager.discoverPeers(p2pChannel, new PeerDiscoveryListener(this));
	}

	public final void requestGroupConnection() {
		// Reached through TYPE_STARTSERVICE; GroupInfoListener receives the current connection
		// info for this channel.
		p2pManager.requestConnectionInfo(p2pChannel, new GroupInfoListener(this));
	}

	/** What has been connected is your own 'wifi card' */
	public final void handleConnectedDevice(final Object message) {
		// Only acts while connectFragment is on top; with any other screen shown, the message only
		// updates ownDevice.
		if (message != null && message instanceof WifiP2pDevice) {
			ownDevice = (WifiP2pDevice) message;
			log();

			if (isTopFragment(connectFragment) && transferMode == "TYPE_RECEIVE") {
				connectFragment.showOwnDevice(ownDevice);
				// Connection info is requested only once this device reports CONNECTED; until
				// then, the receive side only shows the device.
				if (ownDevice.status == WifiP2pDevice.CONNECTED) {
					p2pManager.requestConnectionInfo(p2pChannel,
							new WifiP2pManager.ConnectionInfoListener() {
								@Override
								public void onConnectionInfoAvailable(
										final WifiP2pInfo info) {
									log();
									// Once a group has formed, the fragment's callback gets a log
									// line and then TYPE_STARTSERVICE. If no group has formed yet,
									// the method runs again with the same message, which repeats
									// the request while the fragment stays on top and the status
									// stays CONNECTED. Null info ends the chain.
									if (info != null && info.groupFormed) {
										if (isTopFragment(connectFragment)) {
											// The callback is reread from connectFragment at each
											// use and may be null.
											ResultHandler logCallback = connectFragment.callback;
											if (logCallback != null) {
												logCallback.dispatch(
														"TYPE_LOGCALLBACK",
														"You can start Receive");
											}
											ResultHandler startCallback = connectFragment.callback;
											if (startCallback != null) {
												startCallback.dispatch(
														"TYPE_STARTSERVICE", null);
											}
										}
									} else if (info != null
											&& !info.groupFormed) {
										// group not formed yet, check again
										handleConnectedDevice(message);
									}
								}
							});
				}
			} else if (isTopFragment(connectFragment)
					&& transferMode == "TYPE_SEND") {
				// The send branch follows the same steps as receive, except that it does not show
				// its own device.
				if (ownDevice.status == WifiP2pDevice.CONNECTED) {
					p2pManager.requestConnectionInfo(p2pChannel,
							new WifiP2pManager.ConnectionInfoListener() {
								@Override
								public void onConnectionInfoAvailable(
										final WifiP2pInfo info) {
									log();
									if (info != null && info.groupFormed) {
										if (isTopFragment(connectFragment)) {
											ResultHandler logCallback = connectFragment.callback;
											if (logCallback != null) {
												logCallback.dispatch(
														"TYPE_LOGCALLBACK",
														"You can start Send");
											}
											ResultHandler startCallback = connectFragment.callback;
											if (startCallback != null) {
												startCallback.dispatch(
														"TYPE_STARTSERVICE", null);
											}
										}
									} else if (info != null
											&& !info.groupFormed) {
										// group not formed yet, check again
										handleConnectedDevice(message);
									}
								}
							});
				}
			}
		}
	}

	@Override
	public boolean onPermissionsGranted() {
		if (!checkPermissions()) {
			return false;
		}

		if (!isLocationOn(appContext)) {
			requestLocationSettings(activity);
			return false;
		}

		return true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this new intent, so handleIntent reads the latest share
		// rather than the one that launched the activity.
		setIntent(intent);
		onPermissionsGranted();
		handleIntent();
	}

	/** Loads files shared to this activity through a send intent. */
	public final void handleIntent() {
		try {
			Intent intent = getIntent();

			String action = intent.getAction();
			String type = intent.getType();
			log();

			// A single share carries one EXTRA_STREAM uri; if it is missing, the method returns
			// without changing anything.
			if (Intent.ACTION_SEND.equals(action)) {
				Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (uri == null) {
					return;
				}
				ArrayList<Uri> Uris = new ArrayList<Uri>();
				Uris.add(uri);
				loadFilesFromUris(Uris);
				startSendMode();
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
					&& type != null) {
				// A multiple share needs a non-null MIME type, and then takes the whole
				// EXTRA_STREAM list.
				ArrayList<Uri> Uris = intent
						.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (Uris == null) {
					return;
				}
				loadFilesFromUris(Uris);
				startSendMode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans the running services for the ShareService class name, and returns true on the
		// first match.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (ShareService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public void stopShareService() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (ShareService.class.getName().equals(
					service.service.getClassName())) {
				// stopService is called for each matching entry, with an intent aimed at
				// ShareService.
				stopService(new Intent(getApplicationContext(),
						ShareService.class));
			}
		}
	}

	public static void startShareServiceOn(MainActivity activity, WifiP2pInfo info) {
		// Static entry point that forwards to startShareService on the given activity.
		activity.startShareService(info);
	}

	public final void startShareService(WifiP2pInfo info) {
		boolean isSettingsCorrect = true;
		Intent shareServiceIntent = new Intent(getApplicationContext(),
				ShareService.class);
		// Without a group owner address, no service starts and the screen stays as it was.
		if (info.groupOwnerAddress != null) {
			shareServiceIntent.putExtra("choice", transferMode);
			shareServiceIntent.putExtra("GROUPOWNERADDRESS", info.groupOwnerAddress
					.getHostAddress());
			shareServiceIntent.putExtra("ISGROUPOWNER", info.isGroupOwner);
			if (shareFiles != null) {
				long sizeInBytes = 0;
				shareServiceIntent.putParcelableArrayListExtra("DOCPATHS",
						shareFiles);
				// TOTALFILESIZE is the sum of the file sizes; for example, files of 1,000 and
				// 2,500 bytes give 3,500. When shareFiles is null, neither DOCPATHS nor
				// TOTALFILESIZE is sent.
				for (int i = 0; i < shareFiles.size(); i++) {
					sizeInBytes += shareFiles.get(i).size;
				}

				shareServiceIntent.putExtra("TOTALFILESIZE", sizeInBytes);
			}
		} else {
			isSettingsCorrect = false;
			showToast("Group owner address is null");
		}
		if (isSettingsCorrect) {
			// On O and later, startForegroundService is used to start the service; older versions
			// use startService.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				appContext.getApplicationContext().startForegroundService(shareServiceIntent);
			} else{
				appContext.getApplicationContext().startService(shareServiceIntent);
			}
			// The status screen takes the place of the top fragment only after the service start
			// has been requested.
			popAndReplace(statusFragment);
		}
	}

	/**
	 * Called from onCreate right after setContentView; the body is empty, so it adds no behavior.
	 */
	public void initLayout() {
	}
}
