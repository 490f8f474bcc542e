/*
 * Rebuilds CuffDevice objects through CuffDevice's Parcel constructor and allocates typed arrays
 * for Android's Parcelable machinery.
 */
package app.device;

import android.os.Parcel;
import android.os.Parcelable;

final class DeviceParcelCreator implements Parcelable.Creator<CuffDevice> {
    @Override
    public CuffDevice createFromParcel(Parcel in) {
        return new CuffDevice(in);
    }

    @Override
    public CuffDevice[] newArray(int size) {
        return new CuffDevice[size];
    }
}
