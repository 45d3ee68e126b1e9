/*
 * Shows the device's six profile slots as radio buttons, marks the active profile, and lets the
 * user switch to another profile or open the current one. onCreateView binds the views and
 * installs a listener. When a button is checked, the listener opens a socket and a session, sends
 * command 2203 with the button's position in the group, and calls readProfiles again on success.
 * readProfiles sends command 3 with "get_profiles", fills each button's label from the reply,
 * checks the active button and stores its index and bare name in fields. redirectFragment reads
 * those two fields to open FragCurrentProfile, so it passes whatever the latest completed
 * readProfiles reply left there.
 */
package com.braravia.ab.screens;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.braravia.ab.ballistic.Ballistic;
import com.braravia.ab.settings.Parser;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;
import com.dprogs.utils.ALog;

public class FragProfilesZero extends ParentFragment {
    private final String TAG = ".ProfilesZero";

    private RadioGroup radioGroup;

    private TextView currentProfileText;
    /**
     * Position of the active profile among radioGroup's children. Each readProfiles reply sets it,
     * and it is 0 when the reply's "active" value is empty or not a number; redirectFragment
     * passes it on to FragCurrentProfile.
     */
    private int index_of_current_profile;
    /**
     * Label of the active button with any " (distance unit)" suffix cut off; null until the first
     * readProfiles reply arrives.
     */
    private String name_of_current_profile;

    private RadioButton radioProfile1;
    private RadioButton radioProfile2;
    private RadioButton radioProfile3;
    private RadioButton radioProfile4;
    private RadioButton radioProfile5;
    private RadioButton radioProfile6;
    // check which radio button was clicked
    private RadioButton radioButton;

    private boolean DEBUG = false;
    /**
     * Package-private so ShotCountTask can write into it, even though its row is hidden in
     * onCreateView.
     */
    TextView shotCountValue;

    public FragProfilesZero() {
        Log.w(TAG, ".ProfilesZero");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_layout_profiles_zero, container, false);

        // Without an activity nothing below is wired and no profiles are requested; the bare
        // inflated layout is returned.
        if (getActivity() == null) {
            return fragmentView;
        }

        // Clears the shared AppConfig.justRenamedProfile each time this screen's view is built.
        AppConfig.justRenamedProfile = null;

        // Read once here and captured by the listener below, so the listener does not notice a
        // connection that starts or ends after the view is built. readProfiles and
        // redirectFragment query the model again on every call.
        final boolean toWiFiConnected = ObsidianModel.getInstance().toWiFiConnected();

        LinearLayout openCurrentProfileButton = fragmentView.findViewById(R.id.openCurrentProfileButton);
        currentProfileText = fragmentView.findViewById(R.id.currentProfile);
        radioGroup = fragmentView.findViewById(R.id.profilesRadioGroup);

        radioProfile1 = fragmentView.findViewById(R.id.profile1RadioButton);
        radioProfile2 = fragmentView.findViewById(R.id.profile2RadioButton);
        radioProfile3 = fragmentView.findViewById(R.id.profile3RadioButton);
        radioProfile4 = fragmentView.findViewById(R.id.profile4RadioButton);
        radioProfile5 = fragmentView.findViewById(R.id.profile5RadioButton);
        radioProfile6 = fragmentView.findViewById(R.id.profile6RadioButton);

        LinearLayout shotCountLayout = fragmentView.findViewById(R.id.shotCountLayout);
        shotCountValue = fragmentView.findViewById(R.id.shotCountValue);

        // Only the row is hidden; shotCountValue is still looked up so ShotCountTask has a view to
        // write to.
        shotCountLayout.setVisibility(View.GONE);


        openCurrentProfileButton.setOnClickListener(v -> {
            redirectFragment();
        });

        // Fires whenever the checked button changes, whether by a tap or by readProfiles calling
        // setChecked on a different button; checking the already-checked button does not fire it.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            FragmentActivity fragActivity = getActivity();
            if (fragActivity != null) {
                // find which radio button is selected
                radioButton = fragmentView.findViewById(radioGroup.getCheckedRadioButtonId());
                // check the index of RadioButton
                int indexOfChild = radioGroup.indexOfChild(radioButton);
                Log.e(TAG, "idx " + indexOfChild + ", " + radioButton.getText());

                // The socket-open and session-start tasks are queued before the profile command is
                // sent.
                if (toWiFiConnected) {
                    new SocketCore.AsyncOpenSocket(fragActivity).execute();
                    new SessionControl.AsyncStartSession(fragActivity).execute();

                    try {
                        // Command 2203 carries the button's child index as text, so checking the
                        // third child sends "2". indexOfChild counts hidden buttons too, the same
                        // numbering readProfiles uses with getChildAt for the active index.
                        new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.PORT) {
                            @Override
                            protected void onPostExecute(String result) {
                                // A negative DeviceNetwork.rvalValue counts as a refused change;
                                // the result string itself is not examined.
                                if (DeviceNetwork.rvalValue < 0) {
                                    Log.e(TAG, "Error while changing active profile" + indexOfChild);

                                } else {
                                    // On success the list is read again, so the labels, checked
                                    // button and stored fields follow the device.
                                    Log.e(TAG, "The active profile is changed to " + indexOfChild);

                                    // Collect information about new profile
                                    readProfiles();
                                }

                            }
                        }.setArgument(Integer.toString(indexOfChild)).execute(2203);
                    } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Initial request; labels and the checked button are filled only when its reply arrives.
        readProfiles();

        return fragmentView;
    }


    /**
     * Sends command 2181 and, once its reply is back, replaces workflow_content_frame with
     * FragCurrentProfile, passing index_of_current_profile and name_of_current_profile; the reply
     * text is not used. Nothing happens without a Wi-Fi connection or an activity.
     */
    private void redirectFragment() {
        final boolean toWiFiConnected = ObsidianModel.getInstance().toWiFiConnected();
        Log.w(TAG, "-- readProfiles_connected:" + toWiFiConnected);

        if (toWiFiConnected && getActivity() != null) {
            try {
                new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                    @Override
                    protected void onPostExecute(String s) {
                        try {
                            // Checked again because the reply can arrive after the fragment has
                            // lost its activity.
                            if (FragProfilesZero.this.getActivity() != null) {
                                Fragment fragment = new FragCurrentProfile();
                                FragmentManager fragmentManager = FragProfilesZero.this.getActivity().getSupportFragmentManager();
                                Bundle bundle = new Bundle();
                                bundle.putInt(AppConfig.EXTRA_PROFILE_INDEX_KEY, index_of_current_profile);
                                bundle.putString(AppConfig.EXTRA_PROFILE_NAME_KEY, name_of_current_profile);
                                fragment.setArguments(bundle);
                                // addToBackStack(null) lets Back return to this list.
                                fragmentManager.beginTransaction()
                                        .replace(R.id.workflow_content_frame, fragment, AppConfig.EXTRA_FRAG_CURRENT_PROFILE_VALUE)
                                        .addToBackStack(null)
                                        .commit();
                            }
                        } catch (IllegalStateException e) {
                            // commit throws IllegalStateException when the activity state is
                            // already saved; catching it keeps a late reply from crashing the app.
                            e.printStackTrace();
                        }
                    }
                }.execute(2181);
            } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Requests the profile list with command 3 and argument "get_profiles". On reply it updates
     * all six buttons, the checked button, currentProfileText and the two current-profile fields.
     * It is called on view creation and after each successful profile change.
     */
    final void readProfiles() {
        final boolean toWiFiConnected = ObsidianModel.getInstance().toWiFiConnected();
        Log.w(TAG, "-- readProfiles_connected:" + toWiFiConnected);

        if (toWiFiConnected) {
            if (getActivity() != null) {
                new SocketCore.AsyncOpenSocket(getActivity()).execute();
                new SessionControl.AsyncStartSession(getActivity()).execute();

                try {
                    new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.PORT) {
                        @Override
                        protected void onPostExecute(String result) {
                            ALog.i(TAG, "result: " + result);
                            // The same reply feeds both readers: Ballistic decides between metric
                            // and imperial labels, and Parser extracts the Profile1 to Profile6
                            // and active entries.
                            Ballistic ballistic = new Ballistic(result);
                            Parser parser = new Parser(result);
                            ballistic.readBallistic();

                            try {
                                // An empty entry hides the button. Otherwise the label comes from
                                // a "name_distance" value in metres. Metric turns "Range_100" into
                                // "Range (100 m)" by replacing every underscore. Imperial splits
                                // at the first underscore, converts 100 to 109.36 and shows "Range
                                // (109.36 yd)".
                                if (parser.readSettings("Profile1").isEmpty()) {
                                    radioProfile1.setVisibility(View.GONE);
                                } else {
                                    // One past the first underscore: for "Range_100" this is 6, so
                                    // substring(0, 5) gives "Range" and substring(6) gives "100".
                                    int indexOfDelimiter = parser.readSettings("Profile1").indexOf("_") + 1;

                                    radioProfile1.setText(
                                            ballistic.getMetricUnits() ?
                                                    parser.readSettings("Profile1").replace("_", " (") + " m)" :
                                                    parser.readSettings("Profile1").substring(0, indexOfDelimiter - 1) + " (" + m_To_yd(Double.parseDouble(parser.readSettings("Profile1").substring(indexOfDelimiter))) + " yd)"
                                    );
                                    radioProfile1.setVisibility(View.VISIBLE);
                                }
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Error to format profile distance inside the profile name");
                                e.printStackTrace();
                            }

                            // Each profile has its own try, so an unreadable distance leaves the
                            // later profiles filled.
                            try {
                                if (parser.readSettings("Profile2").isEmpty()) {
                                    radioProfile2.setVisibility(View.GONE);
                                } else {
                                    int indexOfDelimiter = parser.readSettings("Profile2").indexOf("_") + 1;

                                    radioProfile2.setText(
                                                    ballistic.getMetricUnits() ?
                                                            parser.readSettings("Profile2").replace("_", " (") + " m)" :
                                                            parser.readSettings("Profile2").substring(0, indexOfDelimiter - 1) + " (" + m_To_yd(Double.parseDouble(parser.readSettings("Profile2").substring(indexOfDelimiter))) + " yd)"
                                    );
                                    radioProfile2.setVisibility(View.VISIBLE);
                                }
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Error to format profile distance inside the profile name");
                                e.printStackTrace();
                            }

                            try {
                                if (parser.readSettings("Profile3").isEmpty()) {
                                    radioProfile3.setVisibility(View.GONE);
                                } else {
                                    int indexOfDelimiter = parser.readSettings("Profile3").indexOf("_") + 1;

                                    radioProfile3.setText(
                                                    ballistic.getMetricUnits() ?
                                                            parser.readSettings("Profile3").replace("_", " (") + " m)" :
                                                            parser.readSettings("Profile3").substring(0, indexOfDelimiter - 1) + " (" + m_To_yd(Double.parseDouble(parser.readSettings("Profile3").substring(indexOfDelimiter))) + " yd)"
                                    );
                                    radioProfile3.setVisibility(View.VISIBLE);
                                }
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Error to format profile distance inside the profile name");
                                e.printStackTrace();
                            }

                            try {
                                if (parser.readSettings("Profile4").isEmpty()) {
                                    radioProfile4.setVisibility(View.GONE);
                                } else {
                                    int indexOfDelimiter = parser.readSettings("Profile4").indexOf("_") + 1;

                                    radioProfile4.setText(
                                                    ballistic.getMetricUnits() ?
                                                            parser.readSettings("Profile4").replace("_", " (") + " m)" :
                                                            parser.readSettings("Profile4").substring(0, indexOfDelimiter - 1) + " (" + m_To_yd(Double.parseDouble(parser.readSettings("Profile4").substring(indexOfDelimiter))) + " yd)"
                                    );
                                    radioProfile4.setVisibility(View.VISIBLE);
                                }
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Error to format profile distance inside the profile name");
                                e.printStackTrace();
                            }

                            try {
                                if (parser.readSettings("Profile5").isEmpty()) {
                                    radioProfile5.setVisibility(View.GONE);
                                } else {
                                    int indexOfDelimiter = parser.readSettings("Profile5").indexOf("_") + 1;

                                    radioProfile5.setText(
                                                    ballistic.getMetricUnits() ?
                                                            parser.readSettings("Profile5").replace("_", " (") + " m)" :
                                                            parser.readSettings("Profile5").substring(0, indexOfDelimiter - 1) + " (" + m_To_yd(Double.parseDouble(parser.readSettings("Profile5").substring(indexOfDelimiter))) + " yd)"
                                    );
                                    radioProfile5.setVisibility(View.VISIBLE);
                                }
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Error to format profile distance inside the profile name");
                                e.printStackTrace();
                            }

                            try {
                                if (parser.readSettings("Profile6").isEmpty()) {
                                    radioProfile6.setVisibility(View.GONE);
                                } else {
                                    int indexOfDelimiter = parser.readSettings("Profile6").indexOf("_") + 1;

                                    radioProfile6.setText(
                                                    ballistic.getMetricUnits() ?
                                                            parser.readSettings("Profile6").replace("_", " (") + " m)" :
                                                            parser.readSettings("Profile6").substring(0, indexOfDelimiter - 1) + " (" + m_To_yd(Double.parseDouble(parser.readSettings("Profile6").substring(indexOfDelimiter))) + " yd)"
                                    );
                                    radioProfile6.setVisibility(View.VISIBLE);
                                }


                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Error to format profile distance inside the profile name");
                                e.printStackTrace();
                            }

                            // Defaults to the first child, so an empty or unparsable "active"
                            // value checks the first button.
                            index_of_current_profile = 0;
                            try {
                                if (!parser.readSettings("active").isEmpty()) {
                                    index_of_current_profile = Integer.parseInt(parser.readSettings("active"));
                                }
                                Log.e(TAG, "----------------->> index: " + index_of_current_profile + " / str: " + parser.readSettings("active"));
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Error to format index string value to int");
                                e.printStackTrace();
                            }

                            // The index counts all children, hidden ones included, matching the
                            // numbering the listener sends with command 2203. Checking a button
                            // other than the current one fires that listener.
                            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(index_of_current_profile);
                            radioButton.setChecked(true);
                            name_of_current_profile = radioButton.getText().toString();

                            Log.i(TAG, "index_of_current_profile "+index_of_current_profile+", name_of_current_profile :"+name_of_current_profile);
                            // Cuts the suffix built above, so "Range (109.36 yd)" becomes "Range";
                            // a label without " (" is kept whole.
                            if (name_of_current_profile.contains(" (")) {
                                // Remove distance info from profile name
                                name_of_current_profile = name_of_current_profile.substring(0, name_of_current_profile.indexOf(" ("));
                            }

                            Log.i(TAG, "index_of_current_profile "+index_of_current_profile+", name_of_current_profile "+name_of_current_profile);

                            // An empty name shows the placeholder string in italics, otherwise the
                            // name in normal style. The style is set on every reply, so it never
                            // stays italic from an earlier one.
                            if (name_of_current_profile.isEmpty()) {
                                currentProfileText.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);

                                if (FragProfilesZero.this.getActivity() != null) {
                                    currentProfileText.setText(FragProfilesZero.this.getActivity().getResources().getString(R.string.profileZeroCurrentProfileText));
                                }
                            } else {
                                currentProfileText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                                currentProfileText.setText(name_of_current_profile);
                            }
                        }
                    }.setArgument("get_profiles").execute(3);

                    // After queuing the request, the calling thread pauses half a second; an
                    // interrupt only prints the stack trace.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                    e.printStackTrace();
                }

                if (DEBUG) Log.w(TAG, "after execute get all settings");
            }
        } else {
            Log.e(TAG, "Unable to read settings: not Obsidian connection");
        }
    }

    /**
     * Multiplies by 1.0936 rather than the 1.09361 noted below and rounds to two decimals: 100 m
     * gives 109.36, times 100 is 10936, divided by 100.0 gives 109.36 yd.
     */
    private double m_To_yd(double m) {
//        1 yd = 0.9144 m
//        1 m = 1.09361 yd
        return (Math.round(m * 1.0936 * 100)) / 100.0;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        ALog.i(TAG, "-- onPause");
        super.onPause();
    }
}
