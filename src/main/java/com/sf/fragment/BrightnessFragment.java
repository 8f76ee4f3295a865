/*
 * Shows a small centered dialog with a seek bar that sets the device's system screen brightness.
 * When its view is built it reads the current value from Settings.System and places it on the bar,
 * tracks drags in the listener, and writes the last position back to the system setting only when
 * the finger lifts. Tapping outside or pressing back closes it.
 */
package com.sf.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.obvevo.biscootlibrary.R;

public class BrightnessFragment extends DialogFragment {
    SeekBar seekBar;
    private int curBrightnessValue;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because the dialog and its window exist only after
        // onCreateDialog has run.
        getDialog().setCancelable(true);
        // The fade style is set on the window attributes so that it is used when the dialog opens
        // and closes.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.fadeinout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, and a translucent theme so the screen behind stays visible around the bar.
        setStyle(DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Translucent);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.brightness, container, false);
        try {
            // Reads the brightness through the dialog's context; if the setting is missing, the
            // exception is only logged and the value stays at its default 0.
            curBrightnessValue = android.provider.Settings.System.getInt(
                    getDialog().getContext().getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {

            e.printStackTrace();
        }

        seekBar = (SeekBar) mView.findViewById(R.id.seekBright);
        // Starts the bar at the current system brightness so opening the dialog changes nothing by
        // itself.
        seekBar.setProgress(curBrightnessValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last reported progress. It starts at the current brightness and is only
            // written to the system on release.
            int progress = curBrightnessValue;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Writing Settings.System needs the app to have permission to change system
                // settings; a write is made once per release of the thumb, not on every move.
                android.provider.Settings.System.putInt(
                        getDialog().getContext().getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS,
                        progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                this.progress = progress;
            }
        });

        return mView;
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog sized to its content and centered, so only the brightness bar takes up
        // space on screen.
        Dialog dialog = new Dialog(getActivity());
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
