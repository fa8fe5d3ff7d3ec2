/*
 * A callback fired when an image unlock succeeds.
 */
package com.zentaza.coloringbook.listener;

public interface OnUnLockImageSuccessListener {
    public void UnlockImageSuccess();
}
