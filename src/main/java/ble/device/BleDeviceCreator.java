/*
 * Parcelable creator that rebuilds a BleDevice from a Parcel through its Parcel constructor, and
 * sizes BleDevice arrays for unparceling.
 */
package ble.device;

import android.os.Parcel;
import android.os.Parcelable;

final class BleDeviceCreator implements Parcelable.Creator<BleDevice> {

    @Override
    public BleDevice createFromParcel(Parcel source) {
        return new BleDevice(source);
    }

    @Override
    public BleDevice[] newArray(int size) {
        return new BleDevice[size];
    }

}
