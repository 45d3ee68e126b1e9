/*
 * Shows the profile name from the fragment arguments and passes the same arguments on to the zero
 * setup screen.
 */
package com.braravia.ab.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braravia.obsidian.R;

/** The active profile (name and index from the profiles screen) and the way into its zero setup. */
public class FragCurrentProfile extends ParentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_current_profile, container, false);
        // requireArguments throws when the screen was created without arguments, so the caller
        // must always set them.
        Bundle arguments = requireArguments();
        ((TextView) view.findViewById(R.id.current_profile_name)).setText(arguments.getString(AppConfig.EXTRA_PROFILE_NAME_KEY));
        view.findViewById(R.id.open_zero_setup_button).setOnClickListener(v -> {
            FragReticleZeroSetup zeroSetup = new FragReticleZeroSetup();
            // The same Bundle is handed on, so zero setup receives every key the profiles screen
            // put there, including the profile index.
            zeroSetup.setArguments(arguments);
            redirectFragment(zeroSetup, AppConfig.EXTRA_FRAG_ZERO_SETUP_VALUE);
        });
        return view;
    }
}
