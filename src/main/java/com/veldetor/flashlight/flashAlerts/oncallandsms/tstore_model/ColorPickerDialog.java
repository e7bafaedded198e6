/*
 * Builds one AlertDialog of seven named colours as single-choice items in the constructor; show()
 * displays it, and a tap reports that colour and closes the dialog.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_model;

import android.content.Context;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

/**
 * Lists a few named colours with the initial one checked; the one picked goes to the listener.
 */
public class ColorPickerDialog {
    private static final String[] NAMES = {"White", "Red", "Green", "Blue", "Yellow", "Cyan", "Magenta"};
    private static final int[] COLORS = {Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    public interface ColorListener {
        void onColorSelected(int color);
    }

    private final AlertDialog.Builder builder;

    public ColorPickerDialog(Context context, int initialColor, ColorListener listener) {
        // Stays -1, so no item starts checked, when initialColor is not one of the seven.
        int checked = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == initialColor) {
                checked = i;
            }
        }
        builder = new AlertDialog.Builder(context)
                .setTitle("Screen colour")
                .setSingleChoiceItems(NAMES, checked, (dialog, which) -> {
                    // The tapped index is used in COLORS, so NAMES and COLORS must keep the same
                    // length and order.
                    listener.onColorSelected(COLORS[which]);
                    dialog.dismiss();
                });
    }

    public void show() {
        builder.show();
    }
}
