/*
 * Keeps a row's image view so PicsDataAdapter can reuse it without looking it up again.
 */
package com.dorsafen.myanmar;

import android.widget.ImageView;

class ViewHolder {
    ImageView imageView;

	public ViewHolder(PicsDataAdapter picsDataAdapter) {
		this.adapter = picsDataAdapter;
	}

	private PicsDataAdapter adapter;
}
