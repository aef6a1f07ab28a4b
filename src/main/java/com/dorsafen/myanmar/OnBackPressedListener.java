/*
 * A one-method callback, doBack, with no arguments and no result.
 */
package com.dorsafen.myanmar;

public interface OnBackPressedListener {
    public void doBack();
}
