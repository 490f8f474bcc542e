/*
 * Lists nearby CuffDevices as they are found, one row per distinct address. onCreateView puts a
 * fresh DeviceConnector on the activity, connects it and registers a DeviceScanCallback, which
 * delivers each device to addDevice on the UI thread. Every accepted device rebuilds the list
 * adapter, and a tap on a row goes to DeviceClickListener. The connector is disconnected when the
 * fragment pauses.
 */
package com.cyteria.ibedflex.bed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.device.CuffDevice;
import app.device.DeviceConnector;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;

import java.util.ArrayList;

public class DeviceListFragment extends Fragment {

    MainActivity2 activity;
    ListView deviceList;
    /**
     * Created again in each onCreateView, so a recreated view starts with an empty list, and
     * addDevice relies on it being set.
     */
    private ArrayList<CuffDevice> devices;

    // Skips devices whose address is already listed
    void addDevice(CuffDevice cuffdevice) {
        // The size check only skips the loop, so an empty list goes straight to add. Otherwise the
        // duplicate check walks every entry, one pass per found device.
        if (devices.size() != 0) {
            for (int i = 0; i < devices.size(); i++)
                if (devices.get(i).getAddress().equals(cuffdevice.getAddress()))
                    return;

        }
        devices.add(cuffdevice);
        // A whole new adapter is built for each accepted device instead of notifying the existing
        // one.
        refreshDeviceList();
    }

    public void onPause() {
        super.onPause();
        // Any exception from disconnect is swallowed, so it cannot break onPause. activity is
        // still null if no view was created.
        try {
            if (activity != null)
                activity.deviceConnector.disconnect();
        } catch (Exception exception) {
        }
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        ViewGroup viewgroup1 = (ViewGroup) layoutinflater.inflate(R.layout.buscar_camas, null);
        activity = (MainActivity2) getActivity();
        // Each time the view is created, a new connector replaces the activity's deviceConnector.
        activity.deviceConnector = new DeviceConnector(getActivity());
        activity.setToolbarTitle(getString(R.string.buscar_camas));
        devices = new ArrayList<>();
        activity.deviceConnector.connect();
        activity.deviceConnector.setListener(new DeviceScanCallback(this));
        deviceList = (ListView) viewgroup1.findViewById(R.id.list_camas);
        return viewgroup1;
    }

    public void refreshDeviceList() {
        // ArrayAdapter wraps this same list rather than a copy, so the adapter's getView and the
        // fragment share one data source.
        DeviceAdapter deviceadapter = new DeviceAdapter(getActivity(), R.layout.custom_row_view_ngmattdevice, devices);
        deviceList.setAdapter(deviceadapter);
    }

    class DeviceAdapter extends ArrayAdapter<CuffDevice> {

        private ArrayList<CuffDevice> devices;
        private LayoutInflater inflater;
        final DeviceListFragment fragment;

        public DeviceAdapter(Context context, int i, ArrayList<CuffDevice> devices) {
            super(context, i, devices);
            fragment = DeviceListFragment.this;
            this.devices = devices;
            inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int i, View view, ViewGroup viewgroup) {
            // A new row is inflated on every call. If filling it throws, the stack trace is
            // printed and the row keeps its layout's default text.
            View view1 = inflater.inflate(R.layout.custom_row_view_ngmattdevice, null);
            try {
                CuffDevice cuffdevice = devices.get(i);
                TextView textview = (TextView) view1.findViewById(R.id.imatt_name);
                // Row text is the "mac" string, ": " and then the address with no colons in upper
                // case, for example ": AABB0C112233" after the label.
                textview.setText((new StringBuilder()).append(fragment.getResources().getString(R.string.mac)).append(": ").append(cuffdevice.getAddress().replace(":", "").toUpperCase()).toString());
                // Each row gets its own listener bound to the device at that position.
                view1.setOnClickListener(new DeviceClickListener(this, cuffdevice));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return view1;
        }
    }

}
