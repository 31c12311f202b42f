/*
 * Shows the value saved under "ClNm" in the "loginSaved" preferences, and while resumed turns a
 * released back key into replacing the screen in frame_container with a new HomeFragment.
 */
package com.landario.mycampuz.mainfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.landario.mycampuz.R;

public class InfoFragment extends Fragment {
    SharedPreferences sp;
    String callname;
    TextView schname;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info, container,
                false);
        sp = getActivity().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);

        // An absent ClNm leaves the text empty.
        callname = sp.getString("ClNm", "");

        schname = rootView.findViewById(R.id.schname);
        schname.setText(callname);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or it will not receive the
        // key events the listener below needs.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one back press replaces the fragment once rather
                // than on both key down and key up; other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame_container,
                                    new HomeFragment())
                            .commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
