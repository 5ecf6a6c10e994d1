package com.raltarix.videoframe.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

public class ViewUtils {

    public static void cleanupView(Activity activity, int id) {
        cleanup(activity.findViewById(id));
    }

    public static void cleanupViewDialog(Dialog dialog, int id) {
        cleanup(dialog.findViewById(id));
    }

    /**
     * Lets go of the backgrounds, images and child views under view, so their bitmaps can be freed.
     */
    private static void cleanup(View view) {
        view.setBackground(null);
        if (view instanceof ImageView)
            ((ImageView) view).setImageDrawable(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                cleanup(group.getChildAt(i));
            // an AdapterView owns its rows and refuses removeAllViews
            if (!(view instanceof AdapterView))
                group.removeAllViews();
        }
    }
}
