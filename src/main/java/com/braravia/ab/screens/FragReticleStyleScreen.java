/*
 * Turns the reticle zero setup screen into a reticle style screen by changing only which views are
 * shown. visibleItem runs the parent's version, then hides the profile name, zero angles, reticle
 * coordinates, compass divider, zero setup panel, pad, reset button and zoom row. It then shows
 * the reticle shape cover flow and the color picker.
 */
package com.braravia.ab.screens;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravia.ab.views.CustomSeekBar;
import com.braravia.obsidian.R;

public class FragReticleStyleScreen extends FragReticleZeroSetup {

    @Override
    public void visibleItem(View fragmentView) {
        // The parent runs first, so these visibility settings come after its own and win for any
        // view both touch.
        super.visibleItem(fragmentView);
        TextView profileNameSelected = fragmentView.findViewById(R.id.zero_setup_profile_name);
        profileNameSelected.setVisibility(View.GONE);

        TextView zeroVerticalAngle = fragmentView.findViewById(R.id.zero_vertical_angle_value);
        zeroVerticalAngle.setVisibility(View.GONE);
        TextView zeroHorizontalAngle = fragmentView.findViewById(R.id.zero_horizontal_angle_value);
        zeroHorizontalAngle.setVisibility(View.GONE);

        TextView reticleXaxis = fragmentView.findViewById(R.id.adj_reticle_x);
        reticleXaxis.setVisibility(View.GONE);
        TextView reticleYaxis = fragmentView.findViewById(R.id.adj_reticle_y);
        reticleYaxis.setVisibility(View.GONE);

        TextView adjCompassDivider = fragmentView.findViewById(R.id.adj_compass_divider);
        adjCompassDivider.setVisibility(View.GONE);

        LinearLayout reticleCoords = fragmentView.findViewById(R.id.reticle_coords);
        reticleCoords.setVisibility(View.GONE);

        // The shape cover flow and the color picker are the two views this override makes visible.
        FrameLayout reticleStyleLayout = fragmentView.findViewById(R.id.cover_flow_reticle_shape_layout);
        reticleStyleLayout.setVisibility(View.VISIBLE);

        LinearLayout reticleZeroSetupPanel = fragmentView.findViewById(R.id.reticle_zero_setup_panel);
        reticleZeroSetupPanel.setVisibility(View.GONE);

        LinearLayout padLayout = fragmentView.findViewById(R.id.pad_layout);
        padLayout.setVisibility(View.GONE);

        LinearLayout resetButtonLayout = fragmentView.findViewById(R.id.reset_button_layout);
        resetButtonLayout.setVisibility(View.GONE);

        LinearLayout profileZoomLayout = fragmentView.findViewById(R.id.profile_zoom_layout);
        profileZoomLayout.setVisibility(View.GONE);

        CustomSeekBar reticleColorPicker = fragmentView.findViewById(R.id.reticle_color_picker);
        reticleColorPicker.setVisibility(View.VISIBLE);
    }
}
