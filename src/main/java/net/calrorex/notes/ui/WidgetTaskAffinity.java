/*
 * Activity with no behavior of its own beyond the shared base setup in onCreate.
 */
package net.calrorex.notes.ui;

import android.os.Bundle;

import net.calrorex.notes.ui.base.ActivityBase;

public class WidgetTaskAffinity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
