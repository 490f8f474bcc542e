/*
 * Turns each notification of per-zone state bytes into send progress, shown on the fragment's
 * progress bar and percentage text. Each zone is compared with the previous notification kept in
 * bufferBytes, and only changed zones add to progressValue. The amount added is the zone's
 * remaining share in levelValues, deploy or multiplier, chosen by the state byte and the zone's
 * digit. Progress is capped at 99 once it passes 97.
 */
package com.cyteria.ibedflex.bed2;

import b.a.a.gatt.GattTask;
import com.derucci.ngmatt.derucci.R;

class SensorDataListener implements GattTask.NotifyListener {

    final ProfileSendFragment owner;

    SensorDataListener( ProfileSendFragment fragment ) {
        this.owner = fragment;
    }

    @Override
    public void onNotify( byte[] values, byte[] extra, byte type ) {
        // Once progress reaches 97, no zones are examined and the value is pinned at 99.
        if ( this.owner.progressValue < 97 ) {
            // Each changed zone state advances the progress and lowers the zone's remaining share
            for ( int pos = 0; pos < values.length; ++pos ) {
                // values, bufferBytes, levelValues and digits are indexed by the same zone
                // position, so the fragment's arrays must be at least as long as values.
                switch ( values[pos] ) {
                    case 0:
                        continue;

                    case 5:
                        // State 5 adds the full remaining share without reducing it, so a zone
                        // that changes to 5 again adds the same share again.
                        if ( this.owner.bufferBytes[pos] == values[pos] ) continue;
                        this.owner.progressValue += this.owner.levelValues[pos];
                        continue;

                    case 3:
                        // Zones whose digit is "0" or "1" take their whole remaining share. Other
                        // zones take multiplier and shrink their share, never below zero.
                        if ( !this.owner.digits[pos].equals( "1" ) && !this.owner.digits[pos].equals( "0" ) ) {
                            if ( this.owner.bufferBytes[pos] != values[pos] ) {
                                this.owner.progressValue += this.owner.multiplier;
                                int remaining = this.owner.levelValues[pos] - this.owner.multiplier;
                                if ( remaining < 0 ) this.owner.levelValues[pos] = 0;
                                else this.owner.levelValues[pos] = remaining;
                            }
                        } else {
                            if ( this.owner.bufferBytes[pos] == values[pos] ) continue;
                            this.owner.progressValue += this.owner.levelValues[pos];
                        }
                        continue;
                }

                // Any value other than 0, 3 or 5 takes deploy for "0"/"1" digits and multiplier
                // otherwise, clamping the zone's share at zero.
                if ( this.owner.bufferBytes[pos] != values[pos] ) {
                    if ( this.owner.digits[pos].equals( "1" ) || this.owner.digits[pos].equals( "0" ) ) {
                        this.owner.progressValue += this.owner.deploy;
                        int remaining = this.owner.levelValues[pos] - this.owner.deploy;
                        if ( remaining < 0 ) this.owner.levelValues[pos] = 0;
                        else this.owner.levelValues[pos] = remaining;
                    } else {
                        this.owner.progressValue += this.owner.multiplier;
                        int remaining = this.owner.levelValues[pos] - this.owner.multiplier;
                        if ( remaining < 0 ) this.owner.levelValues[pos] = 0;
                        else this.owner.levelValues[pos] = remaining;
                    }
                }
            }
            // Example: 95 plus a deploy of 3 gives 98, shown as 99; exactly 97 stays 97 and is
            // pinned at 99 on the next notification.
            if ( this.owner.progressValue > 97 ) {
                this.owner.progressValue = 99;
            }
        } else {
            this.owner.progressValue = 99;
        }
        this.owner.progressBar.setProgress( this.owner.progressValue );
        this.owner.percentageText.setText( this.owner.getString( R.string.message_percent2, new Object[]{ this.owner.progressValue } ) );
        // The array is kept by reference as the baseline for the next notification's change
        // checks.
        this.owner.bufferBytes = values;
    }
}
