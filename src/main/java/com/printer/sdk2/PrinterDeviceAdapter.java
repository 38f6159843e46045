/*
 * Backs an Android list of discovered printers. addDevice appends a device and refreshes the list.
 * getView shows each row as a connection-method label from the connect_method string array,
 * followed by the printer name.
 */
package com.printer.sdk2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.printer.sdk2.model.BluetoothPrinterDevice;
import com.printer.sdk2.model.PrinterDevice;
import com.printer.sdk2.model.SerialPortPrinterDevice;
import com.printer.sdk2.model.UsbAccessoryPrinterDevice;
import com.printer.sdk2.model.UsbPrinterDevice;
import com.printer.sdk2.model.WifiPrinterDevice;

import java.util.ArrayList;
import java.util.List;

public class PrinterDeviceAdapter extends BaseAdapter {

    public List<PrinterDevice> devices = new ArrayList<>();

    @Override
    public PrinterDevice getItem(int position) {
        return devices.get(position);
    }

    public List<PrinterDevice> getDevices() {
        return devices;
    }

    public void addDevice(PrinterDevice device) {
        // There is no duplicate check, so adding the same device twice shows it twice.
        devices.add(device);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView text;
        // A new row inflates the layout and keeps its TextView as the tag. Recycled rows read the
        // TextView back instead of searching the view again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.psdk_widget_text_item, parent, false);
            text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }
        String[] connectArray = parent.getContext().getResources().getStringArray(R.array.connect_method);
        PrinterDevice device = getItem(position);
        String str = "";
        // The label index follows the device type: 0 Bluetooth, 1 both USB kinds, 2 serial port, 3
        // Wi-Fi. The array needs at least four entries, and an unmatched type shows an empty row.
        if (device instanceof WifiPrinterDevice) {
            str = connectArray[3] + ":" + device.getPrinterName();
        } else if (device instanceof BluetoothPrinterDevice) {
            str = connectArray[0] + ":" + device.getPrinterName();
        } else if (device instanceof UsbPrinterDevice) {
            str = connectArray[1] + ":" + device.getPrinterName();
        } else if (device instanceof UsbAccessoryPrinterDevice) {
            str = connectArray[1] + ":" + device.getPrinterName();
        } else if (device instanceof SerialPortPrinterDevice) {
            str = connectArray[2] + ":" + device.getPrinterName();
        }
        text.setText(str);
        return convertView;
    }
}
