package com.melvetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvetia.device.ObandDevice;
import com.melvetia.fiiapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bands of the sync screen: those found by the scan, then those connected, each with its
 * name, address and signal strength.
 */
public class DeviceListAdapter extends BaseAdapter {
	private final Context context;
	private final List<ObandDevice> devices = new ArrayList<ObandDevice>();
	private final List<ObandDevice> connectedDevices = new ArrayList<ObandDevice>();
	private final List<ObandDevice> boundDevices = new ArrayList<ObandDevice>();

	public DeviceListAdapter(Context context) {
		this.context = context;
	}

	public List<ObandDevice> getConnectedDevices() {
		return connectedDevices;
	}

	public List<ObandDevice> getBoundDevices() {
		return boundDevices;
	}

	/** Devices are the same band when their addresses are equal. */
	public boolean containsDevice(ObandDevice device) {
		for (ObandDevice listed : devices) {
			if (listed.getDeviceVersion().equals(device.getDeviceVersion())) {
				return true;
			}
		}
		return false;
	}

	public void addDevice(ObandDevice device) {
		devices.add(device);
		notifyDataSetChanged();
	}

	/** Lists a band that is already connected to the phone, marked as such. */
	public void connectDevice(ObandDevice device) {
		device.setConnected(true);
		connectedDevices.add(device);
		if (!containsDevice(device)) {
			devices.add(device);
		}
		notifyDataSetChanged();
	}

	public void updateDeviceState(String address, int rssi) {
		for (ObandDevice device : devices) {
			if (device.getDeviceVersion().equals(address)) {
				device.setPriority(rssi);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public ObandDevice getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false);
		}
		ObandDevice device = devices.get(position);
		((TextView) convertView.findViewById(R.id.device_name)).setText(device.getDeviceId());
		((TextView) convertView.findViewById(R.id.device_address)).setText(device.getDeviceVersion() + "  "
				+ device.getPriority() + " dBm");
		convertView.findViewById(R.id.device_connected).setVisibility(device.isConnected() ? View.VISIBLE
				: View.GONE);
		return convertView;
	}
}
