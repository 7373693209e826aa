/*
 * Shows a Crouton built from a string resource over the given activity, styled either as a
 * confirmation or as an alert.
 */
package com.cyletec.imagesapp.helpers;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class CroutonHelper {

    public static void showConfirmMessage(Activity activity, int resId) {
        Crouton.makeText(activity, resId, Style.CONFIRM).show();
    }

    public static void showErrorMessage(Activity activity, int resId) {
        Crouton.makeText(activity, resId, Style.ALERT).show();
    }
}
