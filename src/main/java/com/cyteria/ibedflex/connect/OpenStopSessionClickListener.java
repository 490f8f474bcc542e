/*
 * Click handler on SettingsFragment that opens BluetoothConnectFragment, tagged
 * "DetenerSesionFragment", in personal_settings, but only once a device has been chosen.
 */
package com.cyteria.ibedflex.connect;

import android.view.View;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.util.AppUtils;

class OpenStopSessionClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    OpenStopSessionClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // A null macAddress on MainActivity2 means nothing has been selected yet. The
        // seleccione_cama_antes alert is shown and no fragment is opened.
        if (((MainActivity2)this.fragment.getActivity()).macAddress == null) {
            AppUtils.showAlert(R.string.atencion, R.string.seleccione_cama_antes, this.fragment.getActivity());
        } else {
            this.fragment.activity.openFragment(BluetoothConnectFragment.class.getName(), "DetenerSesionFragment", true, R.id.personal_settings);
        }

    }
}
