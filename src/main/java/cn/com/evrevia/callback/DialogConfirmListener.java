/*
 * Receives the confirmed CustomAlertDialog plus an arbitrary payload object on confirmation.
 */
package cn.com.evrevia.callback;

import cn.com.evrevia.widget.CustomAlertDialog;

public interface DialogConfirmListener {
    void onConfirm(CustomAlertDialog dialog, Object obj);
}
