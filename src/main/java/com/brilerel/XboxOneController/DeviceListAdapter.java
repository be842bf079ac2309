package com.brilerel.XboxOneController;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilerel.XboxOneController.model.DiscoveredDevice;

import java.util.ArrayList;

/**
 * Rows of the connect screen's list of discovered devices.
 */
public class DeviceListAdapter extends BaseAdapter {

    private final ArrayList<DiscoveredDevice> devices;
    private final Context context;

    public DeviceListAdapter(ArrayList<DiscoveredDevice> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public DiscoveredDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.row_device, parent, false);
        }
        DiscoveredDevice device = devices.get(position);
        ((TextView) row.findViewById(R.id.row_device_name)).setText(device.getFriendlyName());
        ((TextView) row.findViewById(R.id.row_device_ip)).setText(device.getIpAddress());
        return row;
    }
}
