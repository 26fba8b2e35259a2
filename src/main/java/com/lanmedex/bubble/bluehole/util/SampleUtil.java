/*
 * Holds one shared SweetAlertDialog click listener that hides whichever dialog it is attached to,
 * so any cancel button can reuse it.
 */
package com.lanmedex.bubble.bluehole.util;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class SampleUtil {
    public static SweetAlertDialog.OnSweetClickListener cancelListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            sweetAlertDialog.hide();
        }
    };
}
