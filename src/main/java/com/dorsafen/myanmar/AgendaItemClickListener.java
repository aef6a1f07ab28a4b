/*
 * Handles a tap on an agenda row by looking up the user at the stored position in the adapter's
 * items list and passing that user's id and the adapter's context to AgendaFragment.addAgenda.
 */
package com.dorsafen.myanmar;

import android.view.View;

class AgendaItemClickListener implements View.OnClickListener {
    private AgendaDataAdapter adapter;
    private int position;

    AgendaItemClickListener(AgendaDataAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        new AgendaFragment().addAgenda(this.adapter.items.get(this.position).getUserId(), this.adapter.context);
    }
}
