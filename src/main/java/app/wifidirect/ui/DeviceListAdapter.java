/*
 * RecyclerView adapter that shows each Wi-Fi Direct peer as one row with its name and address. The
 * list and callback are kept by reference, not copied, so changes to the list appear only after
 * the owner notifies the adapter. Tapping a row sends that device to the callback through
 * DeviceClickListener.
 */
package app.wifidirect.ui;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ResultHandler;
import com.data.ultrashare.R;

import java.util.ArrayList;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder>
{

    public ArrayList<WifiP2pDevice> devices;
    public ResultHandler callback;
    public DeviceListAdapter(Context context, ArrayList<WifiP2pDevice> devices,
                             ResultHandler callback)
    {
        this.devices = devices;
        this.callback = callback;
    }

    // Number of listed devices
    @Override
    public int getItemCount()
    {
        // A null list shows zero rows instead of failing.
        return (devices != null) ? devices.size() : 0;
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        return new DeviceViewHolder(row);
    }

    // A tap on a row asks the host to connect to that device
    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position)
    {
        // A new click listener is set on every bind because holders are reused for other
        // positions.
        WifiP2pDevice device = devices.get(position);
        holder.textView.setText(device.deviceName + "\n" + device.deviceAddress);
        holder.itemView.setOnClickListener(new DeviceClickListener(this, device));
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public DeviceViewHolder(@NonNull View itemView)
        {
            super(itemView);

            textView = itemView.findViewById(R.id.textView);
        }

    }

}
