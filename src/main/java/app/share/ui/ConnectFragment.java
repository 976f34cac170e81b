/*
 * Shows the connect screen in a sender or receiver layout and starts Wi-Fi P2P discovery through
 * the host's ResultHandler. onAttach stores the host as callback. onCreateView binds the views,
 * asks the host for "TYPE_CHOICE" and calls showMode, which sets visibility, labels and TV focus
 * and then requests discovery. requestDiscovery maps the chosen mode to a sender or receiver
 * discover event, and ConnectButtonListener repeats it on each button press. The host sends
 * results back through setDevices, setProgressVisible and showOwnDevice, and all three need the
 * views created in onCreateView.
 */
package app.share.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.data.ultrashare.R;

import java.util.ArrayList;

import app.callback.ResultHandler;
import app.wifidirect.base.BaseFragment;
import app.wifidirect.ui.DeviceListAdapter;

public class ConnectFragment extends BaseFragment {


    public LinearLayout sendLayout;
    public LinearLayout receiveLayout;
    public LinearLayout progressLayout;
    public View view;
    public RecyclerView deviceList;

    /**
     * Set in onAttach only when the host context implements ResultHandler, and cleared in
     * onDetach. The calls made in this class check it for null before using it.
     */
    public ResultHandler callback;
    public TextView discoverMsgView;
    public TextView receiveMsgView;
    public Button discoverButton;
    /**
     * Stays null until setDevices runs. onCreateView hands whatever it holds, even null, to the
     * first adapter.
     */
    public ArrayList<WifiP2pDevice> devices;
    public DeviceListAdapter deviceAdapter;

    public ConnectFragment() {
        // Required empty public constructor
    }


    /**
     * Asks the host which mode was chosen. "TYPE_SEND" dispatches "TYPE_DISCOVER_AT_SENDER" and
     * "TYPE_RECEIVE" dispatches "TYPE_DISCOVER_AT_RECEIVER". A null callback, a non-String answer
     * or any other string dispatches nothing.
     */
    public void requestDiscovery() {
        Object type = null;
        if (callback != null) {
            type = callback.request("TYPE_CHOICE", null);
        }

        if (type instanceof String) {
            switch ((String) type) {
                case "TYPE_SEND":
                    if (callback == null) return;
                    callback.dispatch("TYPE_DISCOVER_AT_SENDER", null);
                    break;
                case "TYPE_RECEIVE":
                    if (callback == null) return;
                    callback.dispatch("TYPE_DISCOVER_AT_RECEIVER", null);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_connect, container, false);
        receiveLayout = view.findViewById(R.id.ll_receive);
        sendLayout = view.findViewById(R.id.ll_sender);
        progressLayout = view.findViewById(R.id.ll_progressbar);
        discoverMsgView = view.findViewById(R.id.tv_discover_msg);
        receiveMsgView = view.findViewById(R.id.tv_receive_msg);
        discoverButton = view.findViewById(R.id.bt_discover);
        deviceList = view.findViewById(R.id.recyclerview);
        // Lays the device rows out vertically and not reversed.
        deviceList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The adapter gets the current devices list, which may still be null, together with the
        // same callback.
        deviceAdapter = new DeviceListAdapter(getContext(), devices, callback);
        deviceList.setAdapter(deviceAdapter);
        discoverButton.setOnClickListener(new ConnectButtonListener(this));


        // The mode is read again here so the matching layout is set before the view is returned. A
        // missing or unknown choice leaves the visibility that the layout file declares.
        Object type = null;
        if (callback != null) {
            type = callback.request("TYPE_CHOICE", null);
        }

        if (type instanceof String) {
            switch ((String) type) {
                case "TYPE_SEND":
                    showMode(false);
                    break;
                case "TYPE_RECEIVE":
                    showMode(true);
                    break;
                default:
                    break;
            }
        }


        return view;
    }

    /**
     * receiveMode true shows the receiver panel and this device's own info. false shows the sender
     * panel with the device list. Both branches hide the progress panel and call requestDiscovery,
     * so showing a mode already starts discovery.
     */
    public void showMode(boolean receiveMode) {
        if (receiveMode) {
            receiveLayout.setVisibility(View.VISIBLE);
            sendLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            Object info = null;
            if (callback != null) {
                info = callback.request("TYPE_OWNWIFIDEVICE", null);
            }
            // Any answer that is not a WifiP2pDevice, including null, falls back to
            // showOwnDevice(null), which asks the host for the info asynchronously.
            if (info != null && info instanceof WifiP2pDevice) {
                showOwnDevice((WifiP2pDevice) info);
            } else {
                showOwnDevice(null);
            }
            discoverMsgView.setText("Press refresh incase your device is not visible to other device.");
            discoverButton.setText("Refresh");
            requestDiscovery();
            // Lets the long own-device text scroll inside its view.
            receiveMsgView.setMovementMethod(new ScrollingMovementMethod());
            // On a TV, D-pad focus moves left and right between the button and the message text.
            if (isTelevision()) {
                discoverButton.setNextFocusLeftId(R.id.tv_receive_msg);
                receiveMsgView.setNextFocusRightId(R.id.bt_discover);
            }
        } else {
            sendLayout.setVisibility(View.VISIBLE);
            receiveLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            discoverButton.setText("Scan");
            discoverMsgView.setText("Press refresh incase nearby device is not visible");
            requestDiscovery();
            if (isTelevision()) {
                // In send mode, TV focus instead moves between the button and the device list.
                discoverButton.setNextFocusLeftId(R.id.recyclerview);
                deviceList.setNextFocusRightId(R.id.bt_discover);
            }
        }
    }

    @Override
    public void onDetach() {
        // After this, sendEvent and requestDiscovery do nothing until onAttach sets the callback
        // again.
        super.onDetach();
        callback = null;
    }

    /**
     * Compares the current UI mode type with TELEVISION using the application's UiModeManager.
     * getContext() must be non-null, so call this only while the fragment is attached.
     */
    public boolean isTelevision() {
        UiModeManager uiModeManager = (UiModeManager) getContext().getApplicationContext().getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a ResultHandler leaves callback null, and every request to the host
        // then does nothing.
        if (context instanceof ResultHandler) {
            callback = (ResultHandler) context;
        }
    }

    /**
     * With a device, formats its name, address and status into receiveMsgView. With null, sends
     * "TYPE_GETOWNDEVICEINFO" along with a one-off handler and waits for the host to dispatch back
     * to it.
     */
    public void showOwnDevice(WifiP2pDevice wifiP2pDevice) {
        if (wifiP2pDevice != null) {
            // Status codes other than the five listed constants keep the text "N/A".
            String status = "N/A";
            switch (wifiP2pDevice.status) {
                case WifiP2pDevice.AVAILABLE:
                    status = "AVAILABLE";
                    break;
                case WifiP2pDevice.CONNECTED:
                    status = "CONNECTED";
                    break;
                case WifiP2pDevice.FAILED:
                    status = "FAILED";
                    break;
                case WifiP2pDevice.INVITED:
                    status = "INVITED";
                    break;
                case WifiP2pDevice.UNAVAILABLE:
                    status = "UNAVAILABLE";
                    break;

            }
            StringBuilder myOwnInfo = new StringBuilder();
            // The address line is left out when the address equals this fixed value. For example,
            // a device named "Tab" with that address and AVAILABLE status shows the name line, the
            // name, then "Status:AVAILABLE".
            myOwnInfo.append("Your device name \n\n\n").append(wifiP2pDevice.deviceName).append("\n\n").append(wifiP2pDevice.deviceAddress.equalsIgnoreCase("02:00:00:00:00:00") ? "" : (wifiP2pDevice.deviceAddress + "\n\n")).append("Status:").append(status);
            receiveMsgView.setText(myOwnInfo.toString());
        } else {
            sendEvent("TYPE_GETOWNDEVICEINFO", new ResultHandler() {
                @Override
                public Object request(String type, Object data) {
                    return null;
                }

                @Override
                public void dispatch(String type, Object data) {
                    // Every reply first sets the not-visible message. A reply of the matching type
                    // that carries a WifiP2pDevice then overwrites it through a recursive
                    // showOwnDevice call, which takes the non-null branch.
                    receiveMsgView.setText("Your Device is not visible to nearby device.Either click on discover button to allow other device to connect");
                    if (type.equals("TYPE_GETOWNDEVICEINFO")) {
                        if (data != null && data instanceof WifiP2pDevice) {
                            WifiP2pDevice wifiP2pDevice = (WifiP2pDevice) data;
                            showOwnDevice(wifiP2pDevice);
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards the event to the host only while a callback is attached.
     */
    public void sendEvent(String type, Object data) {
        if (callback != null) {
            callback.dispatch(type, data);
        }
    }

    /**
     * Replaces the adapter instead of updating the old one. deviceList must already exist, so this
     * needs the view from onCreateView.
     */
    public void setDevices(ArrayList<WifiP2pDevice> devices) {
        this.devices = devices;
        deviceAdapter = new DeviceListAdapter(getContext(), this.devices, callback);
        deviceList.setAdapter(deviceAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * progressLayout is null until onCreateView runs, so this must be called only after the view
     * exists.
     */
    public void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
