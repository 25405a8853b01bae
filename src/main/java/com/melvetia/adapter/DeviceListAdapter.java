package com.melvetia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvetia.device.ObandDevice;
import com.melvetia.fiiapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bands of the sync screen: those found by the scan, then those connected, each with its
 * name, address and signal strength.
 */
public class DeviceListAdapter extends ItemListAdapter<ObandDevice> {
	private final List<ObandDevice> connectedDevices = new ArrayList<ObandDevice>();
	private final List<ObandDevice> boundDevices = new ArrayList<ObandDevice>();

	public DeviceListAdapter(Context context) {
		super(context, new ArrayList<ObandDevice>(), R.layout.device_list_item);
	}

	public List<ObandDevice> getConnectedDevices() {
		return connectedDevices;
	}

	public List<ObandDevice> getBoundDevices() {
		return boundDevices;
	}

	/** Devices are the same band when their addresses are equal. */
	public boolean containsDevice(ObandDevice device) {
		for (ObandDevice listed : items) {
			if (listed.getDeviceVersion().equals(device.getDeviceVersion())) {
				return true;
			}
		}
		return false;
	}

	public void addDevice(ObandDevice device) {
		items.add(device);
		notifyDataSetChanged();
	}

	/** Lists a band that is already connected to the phone, marked as such. */
	public void connectDevice(ObandDevice device) {
		device.setConnected(true);
		connectedDevices.add(device);
		if (!containsDevice(device)) {
			items.add(device);
		}
		notifyDataSetChanged();
	}

	public void updateDeviceState(String address, int rssi) {
		for (ObandDevice device : items) {
			if (device.getDeviceVersion().equals(address)) {
				device.setPriority(rssi);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	void bind(View view, ObandDevice device) {
		((TextView) view.findViewById(R.id.device_name)).setText(device.getDeviceId());
		((TextView) view.findViewById(R.id.device_address)).setText(device.getDeviceVersion() + "  "
				+ device.getPriority() + " dBm");
		view.findViewById(R.id.device_connected).setVisibility(device.isConnected() ? View.VISIBLE
				: View.GONE);
	}
}
