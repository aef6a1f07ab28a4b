/*
 * Flips one user's active flag. It reads the current value from the adapter's users list at the
 * stored position and sends the opposite to ActivateFragment.setActive as a string: 0 becomes "1",
 * and any other value becomes "0".
 */
package com.dorsafen.myanmar;

import android.view.View;

class ActivateToggleListener implements View.OnClickListener {
    private ActivateDataAdapter adapter;
    private int position;

    ActivateToggleListener(ActivateDataAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        String active = "";
        if (this.adapter.users.get(this.position).getActive() == 0) {
            active = "1";
        } else {
            active = "0";
        }
        new ActivateFragment().setActive(this.adapter.users.get(this.position).getUserId(), active, this.adapter.context);
    }
}
