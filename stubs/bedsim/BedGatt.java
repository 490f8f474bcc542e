/*
 * A shadow GATT write reaches the installed bed only when the shadow reports the write as sent.
 */
package bedsim;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Part of the bed's STAND-IN (see {@link BedSim}): Robolectric's BluetoothGatt shadow, which also
 * hands every characteristic the app writes to the installed stand-in bed. Registered for all tests
 * in src/test/resources/robolectric.properties (shadows=bedsim.BedGatt); with no bed installed it
 * behaves exactly like ShadowBluetoothGatt.
 */
@Implements(BluetoothGatt.class)
public class BedGatt extends ShadowBluetoothGatt {
    @RealObject private BluetoothGatt real;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean written = super.writeCharacteristic(characteristic);
        BedSim bed = BedSim.current;
        if (written && bed != null) {
            bed.written(real, characteristic);
        }
        return written;
    }
}
