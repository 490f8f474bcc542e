/*
 * Click handler bound to an EditUserFragment; each click calls that fragment's changePassword and
 * nothing else.
 */
package com.cyteria.ibedflex.connect;

import android.view.View;

class ScanClickListener implements View.OnClickListener{
    final EditUserFragment owner;

    ScanClickListener(EditUserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.changePassword();
    }
}
