/*
 * Inflates a dark or light refresh menu and, once setMenuItem has supplied its item, swaps that
 * item's action view between the progress layout and none to show or hide loading.
 */
package com.brinerex.menuitem;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

public class RefreshMenuItemHelper {

	/**
	 * Held weakly so the helper does not keep the menu item alive. startLoading and stopLoading do
	 * nothing before setMenuItem or after the item is cleared.
	 */
	private WeakReference<MenuItem> item;

	public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean dark) {
		if (dark) {
			inflater.inflate(R.menu.refresh_menu_holo_dark, menu);
		} else {
			inflater.inflate(R.menu.refresh_menu_holo_light, menu);
		}
		return true;
	}

	public void setMenuItem(MenuItem item) {
		this.item = new WeakReference<MenuItem>(item);
	}

	public void startLoading() {
		if (item != null) {
			if (item.get() != null) {
				item.get().setActionView(R.layout.menu_item_action_refresh);
				item.get().expandActionView();
			}
		}
	}

	public void stopLoading() {
		if (item != null) {
			if (item.get() != null) {
				item.get().collapseActionView();
				item.get().setActionView(null);
			}
		}
	}

}
