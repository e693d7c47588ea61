/*
 * Shows short or long toast messages in a custom layout at the bottom centre, reusing one Toast
 * and one TextView created in init. Each call sets the duration and text, then shows. Exceptions
 * during setup or showing are printed and swallowed.
 */
package com.qy.kktv.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.R;

public class ToastHelper {

    Toast toast;
    private TextView textView;
    View view;

    public ToastHelper(Context context) {
        init(context);
    }

    /**
     * Public, so calling it again replaces the toast, view and text view with new ones for the
     * given context.
     */
    public void init(Context context) {
        try {
            toast = new Toast(context);
            view = LayoutInflater.from(context).inflate(com.qy.kktv.R.layout.layout_toast_view, null);
            textView = view.findViewById(R.id.text);
            toast.setView(view);
            // Raised 70 pixels from the bottom edge.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 70);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLongToast(String msg) {
        try {
            toast.setDuration(Toast.LENGTH_LONG);
            textView.setText(msg);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShortToast(String msg) {
        try {
            toast.setDuration(Toast.LENGTH_SHORT);
            textView.setText(msg);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
