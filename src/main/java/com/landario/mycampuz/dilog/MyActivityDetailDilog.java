/*
 * Shows a detail dialog that only inflates the dilog_myactivitydetail layout and, on each resume,
 * sizes its window to full width and content height.
 */
package com.landario.mycampuz.dilog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.landario.mycampuz.R;

/**
 * Holds no state and takes no arguments; everything it shows comes from the layout.
 */
public class MyActivityDetailDilog extends DialogFragment {

    public MyActivityDetailDilog() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dilog_myactivitydetail, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // Call super onResume after sizing
        super.onResume();
    }

}
