/*
 * Lets the user adjust a device reticle's position, shape and colour over a live video stream from
 * the connected device. The UI is built in onCreateView; once the reticle area has been laid out,
 * readSettings fetches the device settings over a socket, sizes the area to the device's aspect
 * ratio, and reticleInit places a MoveReticle using a Transformation between device and screen
 * coordinates. The MyVF viewfinder reacts to session requests by starting the stream and a Timer
 * whose Timeout task polls the device every 2.5 s through draw_reticle, refreshing angles, zoom,
 * compass and the reticle's screen position. Seekbar colour sections and cover-flow shape choices
 * are combined into one reticle type number and sent by sendReticleShapeColor. closeStream stops
 * the player and both timers on stop and destroy.
 */
package com.braravia.ab.screens;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.braravia.ab.settings.ItemStates;
import com.braravia.ab.settings.NightThermalVision;
import com.braravia.ab.settings.adjustment.MoveReticle;
import com.braravia.ab.settings.adjustment.Transformation;
import com.braravia.ab.settings.reticle.ReticleTypeConfig;
import com.braravia.ab.viewfinder.StreamPlayer;
import com.braravia.ab.viewfinder.ViewFinder;
import com.braravia.ab.views.CustomSeekBar;
import com.braravia.ab.views.FancyCoverFlowReticleShapeAdapter;
import com.braravia.ab.views.ProgressItem;
import com.braravia.ab.views.ReticleControlPad;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;
import com.dprogs.utils.ALog;
import com.dprogs.utils.AppUtils;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own listener for both the colour seekbar and the shape cover flow, and both
 * paths end in sendReticleShapeColor.
 */
public class FragReticleZeroSetup extends ParentFragment implements SeekBar.OnSeekBarChangeListener,
        AdapterView.OnItemSelectedListener {

    private final String TAG = ".ReticleZeroSetup(frag)";
    private final boolean DEBUG = false;

    /**
     * Device display resolution, kept at these defaults whenever the device reports zero; it feeds
     * the Transformation and y_offset.
     */
    private int deviceDisplayWidth = 1280;
    private int deviceDisplayHeight = 720;
    /**
     * Period in milliseconds of both polling timers that run Timeout.
     */
    private int timeout = 2500;

    private FrameLayout frameLayout;

    private TextView zoomValue;
    private View view;
    private TextView widgetVerticalAngle;
    private TextView widgetHorizontalAngle;
    private TextView adjX;
    private TextView adjY;
    private TextView adjDividerCompass;
    private TextView profileName;
    private FrameLayout area;
    private MoveReticle moveReticle;

    private CustomSeekBar seekbar;

    /**
     * Encoded reticle type: the colour section digit followed by the 1-based shape number, so
     * section 3 with shape 2 gives 32. It is read from the device in readSettings and rebuilt on
     * each colour or shape change.
     */
    private int reticleTypeValue = 0;
    /**
     * Device reticle position used only to place the MoveReticle at start; x and y below hold the
     * latest raw position read from the device.
     */
    private int reticlePosX = 0;
    private int reticlePosY = 0;
    private int x;
    private int y;

    /**
     * Reticle size defaults, replaced in readSettings only by nonzero device values.
     */
    private int reticleWidth = 480;
    private int reticleHeight = 480;
    /**
     * Device step per reticle move; Transformation turns it into a screen step.
     */
    private int deviceReticleStep = 5;
    /**
     * Width-to-height ratio of the reticle area, chosen from the device model in readSettings;
     * y_offset also uses it to choose between the 16:9 and 4:3 branches.
     */
    private float aspect_coef = 1.0f;
    private StreamPlayer sp;

    private MyVF vf;
    private boolean reticleVisibility = true;
    private ImageView widgetSD;
    private FancyCoverFlow fancyCoverFlow;

    /**
     * refreshUiTimer is started by REQUEST_RESET and timer by REQUEST_START; both run Timeout and
     * are killed in closeStream.
     */
    private Timer refreshUiTimer;
    private Timer timer;

    /**
     * Colour scale: seven spans of spanLength make up totalSpan absolute units, mapped linearly
     * onto seekbar progress 0 to 100.
     */
    private float totalSpan = 700;
    private float spanLength = 100;
    private NightThermalVision display;
    private Transformation transformPosition;

    /**
     * 0-based cover-flow position of the chosen shape, hence the +1 wherever the type number is
     * encoded.
     */
    private int selectedShapeItemId = 0;

    public FragReticleZeroSetup() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is wrapped in a new FrameLayout, which becomes the fragment root;
        // initUI searches that wrapper, so the ids resolve inside the inflated child.
        view = inflater.inflate(R.layout.fragment_layout_reticle_adjustment_mobile_new2, container, false);
        if (getActivity() != null) {
            frameLayout = new FrameLayout(getActivity());

            Vitamio.isInitialized(getActivity()); // video codec initialization
            ALog.i(TAG, "--Init video codec OK");

            // set view into frameLayout
            frameLayout.addView(view);
            initUI(frameLayout);
        }

        return frameLayout;
    }

    @Override
    public void onResume() {
        // The SD check runs only when a session is open and the viewfinder exists; its reply
        // starts the viewfinder in every branch, so resuming also restarts the stream path.
        super.onResume();
        Log.i(TAG, "--- onResume() called >> 4");
        if (SessionControl.isSessionOpened()) {
            if (vf != null) {
                checkSdCard();
            }
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "--onPause");
        // Pausing stops only the viewfinder; the stream player and the timers are released in
        // onStop.
        super.onPause();

        if (vf != null) {
            vf.stopVF();
        }
    }

    @Override
    public void onStop() {
        ALog.i(TAG, "--onStop");
        super.onStop();

        closeStream();
    }

    @Override
    public void onDestroy() {
        // closeStream may run again here after onStop; every step in it is guarded by a null
        // check.
        super.onDestroy();

        ALog.i(TAG, "--onDestroy (closeStream)");
        closeStream();
    }

    /**
     * Order matters: visibleItem assigns seekbar and profileName, which are used a few lines
     * later. The player and MyVF are created last, but the stream is not played until MyVF handles
     * REQUEST_START or REQUEST_RESET.
     */
    private void initUI(final View layout) {
        if (getActivity() != null) {
            //visible or invisible item

            visibleItem(layout);
            ImageView widgetBattery = layout.findViewById(R.id.widget_battery);
            widgetBattery.setVisibility(View.GONE);
            widgetSD = layout.findViewById(R.id.widget_sd);
            ImageView widgetBallistic = layout.findViewById(R.id.widget_ballistic);
            widgetBallistic.setVisibility(View.GONE);
            zoomValue = layout.findViewById(R.id.zero_zoom_value);
            fancyCoverFlow = layout.findViewById(R.id.fancyCoverFlowReticleShape);

            Log.e(TAG, "-------------------------------------- layout_size: " + getResources().getInteger(R.integer.reticle_shape_fancy_layout_size));

            fancyCoverFlow.setAdapter(new FancyCoverFlowReticleShapeAdapter(getResources().getInteger(R.integer.reticle_shape_fancy_layout_size)));

            // Unselected shapes stay fully opaque but are desaturated and drawn at half scale,
            // with no rotation.
            fancyCoverFlow.setUnselectedAlpha(1.0f);
            fancyCoverFlow.setUnselectedSaturation(0.0f);
            fancyCoverFlow.setUnselectedScale(0.5f);
            fancyCoverFlow.setSpacing(35);
            fancyCoverFlow.setMaxRotation(0);
            fancyCoverFlow.setScaleDownGravity(0.2f);
            fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
            fancyCoverFlow.setOnItemSelectedListener(this);

            initDataToSeekbar();
            seekbar.setOnSeekBarChangeListener(this);

            //profile name instructions
            if (getArguments() != null) {
                // The profile name comes from the fragment arguments, falling back to the default
                // string when the key is absent.
                profileName.setText(getArguments().getString(AppConfig.EXTRA_PROFILE_NAME_KEY, getActivity().getResources().getString(R.string.adjustReticleDefaultProfileName)));
            } else {
                Log.w(TAG, "getArguments is NULL");
            }
            // Settings are read only after the move area has been measured, because readSettings
            // sizes the area from its measured width and height.
            initViewBeforeRuntime(layout);

            final String protocol = AppConfig.PROTOCOL_TYPE;
            final String ip = DeviceNetwork.getIpHost(getActivity());
            // Stream URL is the configured protocol, then the device host, then "/live";
            // playViewFinderStream rebuilds it so that it uses the current host.
            final String PATH = protocol + ip + "/live";
            sp = new StreamPlayer(getActivity(), layout, PATH, R.id.surface_view);
            sp.setTimeout(15);
            vf = new MyVF(getActivity(), false);
            lockScreenOrientation();
        }
    }

    /**
     * Caches the widget references and fixes the zero-setup visibility: the shape cover flow,
     * colour seekbar and compass divider are hidden, while profile name, coordinates, angles, pad,
     * reset and zoom are shown. The listeners on the hidden widgets are still attached in initUI.
     */
    public void visibleItem(View layout) {
        profileName = layout.findViewById(R.id.zero_setup_profile_name);
        LinearLayout reticleCoords = layout.findViewById(R.id.reticle_coords);
        FrameLayout reticleShape = layout.findViewById(R.id.cover_flow_reticle_shape_layout);
        LinearLayout zeroSetupPanel = layout.findViewById(R.id.reticle_zero_setup_panel);
        LinearLayout controlPanel = layout.findViewById(R.id.pad_layout);
        LinearLayout resetPanel = layout.findViewById(R.id.reset_button_layout);
        LinearLayout zoomLayout = layout.findViewById(R.id.profile_zoom_layout);

        widgetVerticalAngle = layout.findViewById(R.id.zero_vertical_angle_value);
        widgetHorizontalAngle = layout.findViewById(R.id.zero_horizontal_angle_value);
        seekbar = layout.findViewById(R.id.reticle_color_picker);
        adjX = layout.findViewById(R.id.adj_reticle_x);
        adjY = layout.findViewById(R.id.adj_reticle_y);
        adjDividerCompass = layout.findViewById(R.id.adj_compass_divider);

        profileName.setVisibility(View.VISIBLE);
        reticleCoords.setVisibility(View.VISIBLE);
        reticleShape.setVisibility(View.GONE);
        zeroSetupPanel.setVisibility(View.VISIBLE);
        controlPanel.setVisibility(View.VISIBLE);
        resetPanel.setVisibility(View.VISIBLE);
        zoomLayout.setVisibility(View.VISIBLE);
        widgetVerticalAngle.setVisibility(View.VISIBLE);
        widgetHorizontalAngle.setVisibility(View.VISIBLE);
        adjDividerCompass.setVisibility(View.GONE);
        seekbar.setVisibility(View.GONE);
        adjX.setVisibility(View.VISIBLE);
        adjY.setVisibility(View.VISIBLE);

        lockScreenOrientation();
    }

    /**
     * Works only with an attached activity and an open session. It sends the encoded type as the
     * argument of command 2054. On reply it rebuilds reticleTypeValue from the current seekbar and
     * shape, and only when DeviceNetwork.rvalValue is 0 does it swap the reticle image and
     * relayout it. Example: progress 35 is section 3, and shape position 1 gives "3" + "2", which
     * parses to 32.
     */
    private void sendReticleShapeColor() {
        if (getActivity() != null) {
            if (SessionControl.isSessionOpened()) {
                try {
                    Log.w(TAG, "sendReticleShapeColorsendReticleShapeColor, args: "+getSectionByProgress(seekbar.getProgress())+(selectedShapeItemId + 1));
                    new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                        @Override
                        protected void onPostExecute(String jsonResult) {
                            super.onPostExecute(jsonResult);
                            // Recomputed from the live seekbar progress rather than from the value
                            // sent, so a change made before the reply arrives is what gets drawn.
                            reticleTypeValue = Integer.parseInt(String.valueOf(getSectionByProgress(seekbar.getProgress())) + (selectedShapeItemId + 1));
                            if (DeviceNetwork.rvalValue == 0) {
                                if (moveReticle != null) {
                                    moveReticle.setReticleImage(ReticleTypeConfig.imagesHiRes2[reticleTypeValue]);
                                    // The new image can have another size, so the reticle
                                    // dimensions are prepared again before the step and margins,
                                    // in the same order as reticleInit.
                                    transformPosition.prepareReticle(moveReticle.getReticleWidth(), moveReticle.getReticleHeight());
                                    transformPosition.prepareStepSize(deviceReticleStep, deviceReticleStep);
                                    moveReticle.setStep(transformPosition.getStepX(), transformPosition.getStepY());
                                    moveReticle.setMargins(transformPosition.getReticleHorMargin(), transformPosition.getReticleVerMargin());
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                                    moveReticle.setLayoutParams(params);
                                    moveReticle.setBackgroundColor(Color.TRANSPARENT);
                                    moveReticle.invalidate();
                                }
                            }
                        }
                    }.setArgument(String.valueOf(getSectionByProgress(seekbar.getProgress())) + (selectedShapeItemId + 1)).execute(2054);
                } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int getSectionByProgress(int seekBarProgress) {
        float absoluteEqualisedValue = progressToAbsolute(seekBarProgress);
        // Each colour span is 100 absolute units wide, so 0 to just under 100 is section 1 and 600
        // to just under 700 is section 7. Progress 100 gives 699.99994, since 100 / totalSpan
        // rounds up as a float, and so stays in section 7.
        return (int) (absoluteEqualisedValue / 100) + 1;
    }

    private float getAbsoluteValueBySectionId(int sectionId) {
        // Returns the middle of a section: section 3 gives 100 * 2 + 50 = 250, section 1 gives 50,
        // and section 7 gives 650.
        float sectionAbsoluteValue = spanLength * (sectionId - 1) + spanLength / 2;
        Log.w(TAG, "seekbar (absoluteValue) - "+sectionAbsoluteValue);
        return sectionAbsoluteValue;
    }

    private int absoluteToProgress(float absoluteValue) {
        // Scales absolute units down by 100/700 and truncates: 250 becomes 35.71 and then 35; 650
        // becomes 92.
        float curProgress = absoluteValue * (100 / totalSpan);
        Log.w(TAG, "seekbar (progress) - "+(int) curProgress);
        return (int) curProgress;
    }

    private float progressToAbsolute(int seekBarProgress) {
        // Inverse scaling without truncation: progress 35 gives 245, which getSectionByProgress
        // puts back in section 3.
        return seekBarProgress / (100 / totalSpan);
    }

    /**
     * Snaps the thumb to the middle of a section so it never rests on a border; section 3 becomes
     * progress 35.
     */
    private void setSeekbarSection(int section) {
        Log.w(TAG, "seekbar (sectionId) - "+section);
        seekbar.setProgress(absoluteToProgress(getAbsoluteValueBySectionId(section)));
    }

    /**
     * Builds seven equal spans of 100 / 700 * 100, about 14.29 percent each, so together they
     * cover the bar. Their order, red through dark grey, is the order of the 1-based sections from
     * getSectionByProgress.
     */
    private void initDataToSeekbar() {
        ArrayList<ProgressItem> mProgressItemList = new ArrayList<>();
        // red span
        ProgressItem mProgressItem = new ProgressItem();
        mProgressItem.progressItemPercentage = (spanLength / totalSpan) * 100;
        Log.i("Mainactivity", "" + mProgressItem.progressItemPercentage);
        mProgressItem.color = R.color.reticle_color_red;
        mProgressItemList.add(mProgressItem);
        // orange span
        ProgressItem mProgressItem2 = new ProgressItem();
        mProgressItem2.progressItemPercentage = (spanLength / totalSpan) * 100;
        Log.i("Mainactivity", "" + mProgressItem2.progressItemPercentage);
        mProgressItem2.color = R.color.reticle_color_orange;
        mProgressItemList.add(mProgressItem2);
        // yellow span
        ProgressItem mProgressItem3 = new ProgressItem();
        mProgressItem3.progressItemPercentage = (spanLength / totalSpan) * 100;
        mProgressItem3.color = R.color.reticle_color_yellow;
        mProgressItemList.add(mProgressItem3);
        // green span
        ProgressItem mProgressItem4 = new ProgressItem();
        mProgressItem4.progressItemPercentage = (spanLength / totalSpan) * 100;
        mProgressItem4.color = R.color.reticle_color_green;
        mProgressItemList.add(mProgressItem4);
        // blue span
        ProgressItem mProgressItem5 = new ProgressItem();
        mProgressItem5.progressItemPercentage = (spanLength / totalSpan) * 100;
        mProgressItem5.color = R.color.reticle_color_blue;
        mProgressItemList.add(mProgressItem5);
        // grey span
        ProgressItem mProgressItem7 = new ProgressItem();
        mProgressItem7.progressItemPercentage = (spanLength / totalSpan) * 100;
        mProgressItem7.color = R.color.reticle_color_grey;
        mProgressItemList.add(mProgressItem7);
        // dark grey span
        ProgressItem mProgressItem8 = new ProgressItem();
        mProgressItem8.progressItemPercentage = (spanLength / totalSpan) * 100;
        mProgressItem8.color = R.color.reticle_color_dark_grey;
        mProgressItemList.add(mProgressItem8);

        seekbar.initData(mProgressItemList);
        seekbar.invalidate();
    }

    private void initViewBeforeRuntime(final View layout) {
        area = layout.findViewById(R.id.reticle_move_area);
        // Global layout fires repeatedly, so the listener removes itself first; readSettings then
        // runs once, with measured sizes available.
        area.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                area.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                readSettings();
            }
        });
    }

    /**
     * Sends command 2181. A reply rval of 0 shows the normal SD icon and any other value shows the
     * red one. Every branch starts the viewfinder, so this check also serves as the start trigger.
     * Callers make sure vf is not null before calling.
     */
    private void checkSdCard() {
        try {
            new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                @Override
                protected void onPostExecute(String jsonResult) {
                    super.onPostExecute(jsonResult);
                    final int rval = DeviceNetwork.getRval(jsonResult);
                    Log.w(TAG, "SD card detecting.. " + rval);
                    if (rval == -23) {
                        widgetSD.setImageResource(R.drawable.widget_sd_red);
                        vf.startVF();
                    } else if (rval == 0) {
                        widgetSD.setImageResource(R.drawable.widget_sd);
                        vf.startVF();
                    } else {
                        widgetSD.setImageResource(R.drawable.widget_sd_red);
                        vf.startVF();
                    }
                }
            }.execute(2181);
        } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSessionStateChangedEvent() {
        // Fragment-level session hook: once the session is open it starts the viewfinder, if it
        // has been created.
        if (SessionControl.isSessionOpened() && vf != null) {
            vf.startVF();
        }
    }

    /**
     * Runs only when ObsidianModel reports a WiFi connection. It opens the socket and starts the
     * session asynchronously, then asks for settings with command 3 directly on
     * DeviceNetwork.IP_HOST and PORT. The reply fills display, the shared settings, the position,
     * the type and the sizes; it then selects the colour section and shape, sizes the area and
     * finally calls reticleInit.
     */
    private void readSettings() {
        if (getActivity() != null) {
            boolean connected = ObsidianModel.getInstance().toWiFiConnected();
            Log.w(TAG, "-- readsettings_connected:" + connected);
            if (connected) {
                new SocketCore.AsyncOpenSocket(getActivity()).execute();
                new SessionControl.AsyncStartSession(getActivity()).execute();
                try {

                    new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.PORT) {
                        @Override
                        protected void onPostExecute(String jsonResult) {
                            display = new NightThermalVision(jsonResult);
                            display.readSettings();
                            AppConfig.settingsData.setNightVision(jsonResult);
                            AppConfig.settingsData.setDisplay(jsonResult);

                            x = display.getReticlePosX();
                            y = display.getReticlePosY();
                            reticleTypeValue = display.getReticleShapeColor();
                            adjDividerCompass.setText(AppUtils.getCompassDirection(getActivity(), display.getCompassDegree()));

                            // The colour part of the type moves the seekbar to the middle of its
                            // section.
                            setSeekbarSection(ReticleTypeConfig.getReticleColor(reticleTypeValue));
                            // getReticleShape is 1-based, hence the -1 for the cover-flow
                            // position; the listener set in initUI receives onItemSelected for
                            // this selection, which sends the type back to the device.
                            fancyCoverFlow.setSelection(ReticleTypeConfig.getReticleShape(reticleTypeValue)-1);
                            reticlePosX = reticlePos(display.getAbsPositionX(), display.getReticlePosX());
                            reticlePosY = reticlePos(display.getAbsPositionY(), display.getReticlePosY());
                            ALog.i(TAG, "reticle type id: " + reticleTypeValue + ","
                                    + "posX: " + reticlePosX + ", posY: " + reticlePosY + "." + " XRes:" + deviceDisplayWidth + ", YRes:" + deviceDisplayHeight + ",--STEP " + deviceReticleStep);
                            ALog.w(TAG,"seekbar (simple ret) " + reticleTypeValue +
                                    ", just read " + AppConfig.settingsData.getDisplay().getReticleShapeColor());
                            Log.w(TAG, "seekbar (simple ret) " + reticleTypeValue +
                                    ", just read " + AppConfig.settingsData.getDisplay().getReticleShapeColor());
                            // A zero from the device counts as not reported, and the previous
                            // value is kept.
                            reticleWidth = display.getReticleWidth() == 0 ? reticleWidth : display.getReticleWidth();
                            reticleHeight = display.getReticleHeight() == 0 ? reticleHeight : display.getReticleHeight();
                            deviceDisplayWidth = display.getDispayWidth() == 0 ? deviceDisplayWidth : display.getDispayWidth();
                            deviceDisplayHeight = display.getDispayHeight() == 0 ? deviceDisplayHeight : display.getDispayHeight();
                            deviceReticleStep = display.getReticleStepX();
                            Log.w(TAG, "reticleWWW: " + "rW: " + reticleWidth + " ; dispRW: " + display.getReticleWidth() + ", displayW: " + deviceDisplayWidth + "; displayH: " + deviceDisplayHeight);
                            // The reticle is shown only when the device's ShowReticle state is ON;
                            // reticleInit applies this as VISIBLE or INVISIBLE.
                            reticleVisibility = display.getShowReticle() == (ItemStates.OnOffState.ON);
                            if (ObsidianModel.getInstance() != null) {
                                final String model = ObsidianModel.getInstance().getModel();
                                int model_id = -1;
                                // The four matched model strings map to ids 0 to 3, all of which
                                // get the 4:3 ratio; any other model keeps -1 and gets 16:9.
                                switch (model) {
                                    case "THOR4":
                                        model_id = 1;
                                        break;
                                    case "thor":
                                        model_id = 0;
                                        break;
                                    case "binoxt":
                                        model_id = 2;
                                        break;
                                    case "OTS4T":
                                        model_id = 3;
                                        break;
                                }
                                if (model_id == 1 || model_id == 0 || model_id == 2 || model_id == 3) {
                                    aspect_coef = AppConfig.coef_4_3;
                                } else {
                                    aspect_coef = AppConfig.coef_16_9;
                                }
                            }

                            // Fragment.getResources needs an attached context, so the area is
                            // resized only while the fragment is added.
                            if (isAdded()) {
                                // area full dynamic calculation
                                int orientation = FragReticleZeroSetup.this.getResources().getConfiguration().orientation;
                                int new_height;
                                int new_width;
                                LinearLayout.LayoutParams par;
                                // In landscape the height becomes 90 percent of the measured
                                // height and the width follows as height * aspect_coef. In
                                // portrait the full width is kept and the height becomes width /
                                // aspect_coef. Example: a measured 1000x600 in landscape gives
                                // height 540 and width 540 * aspect_coef.
                                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    new_width = (int) (area.getMeasuredWidth() * 0.8);
                                    new_height = (int) (area.getMeasuredHeight() * 0.9);
                                    int scaled_width = (int) (new_height * aspect_coef);
                                    par = new LinearLayout.LayoutParams(scaled_width, new_height);
                                } else {
                                    new_width = area.getMeasuredWidth();
                                    new_height = area.getMeasuredHeight();
                                    int scaled_height = (int) (new_width / aspect_coef);
                                    par = new LinearLayout.LayoutParams(new_width, scaled_height);
                                }

                                Log.i(TAG, "dynamic pre-values is " + "area_h: " + area.getMeasuredHeight() + ", area_w: " + area.getMeasuredWidth() + ", new_width: " + new_width + ", new_height: " + new_height);
                                Log.w(TAG, "dynamic coef: " + aspect_coef);
                                area.setLayoutParams(par);
                                int res = (int) (area.getLayoutParams().width / aspect_coef);
                                Log.i(TAG, "dynamic calculated height is " + res + "area_h: " + area.getLayoutParams().height + ", area_w: " + area.getLayoutParams().width);
                                int new2_height = (int) (area.getWidth() / aspect_coef);
                                Log.i(TAG, "dynamic2 calculated height is " + new2_height + "area_h: " + area.getHeight() + ", area_w: " + area.getWidth());
                            } else {
                                Log.e(TAG, "fragment not attached!");
                            }
                            // Runs even when the fragment is detached; reticleInit checks the
                            // activity itself.
                            reticleInit();
                        }
                    }.execute(3);
                } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "Unable to read settings: not Obsidian connection");
            }
        }
    }

    private int reticlePos(int absolutePos, int reticlePos) {
        return reticlePos;
    }

    /**
     * Builds the Transformation from the device resolution and the area's layout-param size, which
     * was just set and is not yet re-measured. The start point is the device position mapped to
     * the screen, with y_offset removed from Y first. Reticle size, step and margins are prepared
     * in that order. Any exception is swallowed and leaves moveReticle null; sendReticleShapeColor
     * checks for that.
     */
    private void reticleInit() {
        if (getActivity() != null) {
            try {
                Log.i(TAG, "init reticle and transformation");
                transformPosition = new Transformation(deviceDisplayWidth, deviceDisplayHeight);
                ALog.w(TAG, "reticle y_offset : " + y_offset() + " /x_offset: " + x_offset() + "; areaH : " + area.getLayoutParams().height + " areaW : " + area.getLayoutParams().width);
                transformPosition.setAreaDimen(area.getLayoutParams().width, area.getLayoutParams().height, y_offset());

                Log.w(TAG, "seek" + reticleTypeValue);
                int reticleImageId = ReticleTypeConfig.getReticleImageId(reticleTypeValue);
                ALog.w(TAG, "seekbar HiRes() "+ reticleTypeValue +", retH: " + reticleWidth + ", retW: " + reticleHeight
                        + ", reticlePosX: " + reticlePosX + ", reticlePosY: " + reticlePosY + ", y_offset: "+ y_offset());
                moveReticle = new MoveReticle(getActivity(), reticleImageId, (int) transformPosition.getMobileX(reticlePosX), (int) transformPosition.getMobileY(reticlePosY - y_offset()), reticleWidth, reticleHeight);
                transformPosition.prepareReticle(moveReticle.getReticleWidth(), moveReticle.getReticleHeight());
                transformPosition.prepareStepSize(deviceReticleStep, deviceReticleStep);
                moveReticle.setStep(transformPosition.getStepX(), transformPosition.getStepY());
                moveReticle.setMargins(transformPosition.getReticleHorMargin(), transformPosition.getReticleVerMargin());
                moveReticle.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
                moveReticle.setBackgroundColor(Color.TRANSPARENT);

                initControlPad();
                // The visibility read in readSettings is applied before the reticle is added to
                // the area.
                moveReticle.setVisibility(reticleVisibility ? View.VISIBLE : View.INVISIBLE);
                area.addView(moveReticle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initControlPad() {
        if (getActivity() != null) {
            // The pad is built on the root view with the latest raw x and y and is not kept; each
            // timer start builds a new one with fresh values.
            new ReticleControlPad(getActivity(), view, x, y);
        }
    }

    /**
     * Vertical margin between the device display and a 16:9 or 4:3 picture at device width. If the
     * helper returns height H, the offset is (deviceDisplayHeight - H) / 2; for example 720 and
     * 540 give 90. Any exception yields 0. Any coefficient other than exactly coef_16_9 uses 4:3.
     */
    private int y_offset() {
        int retOffset = 0;
        if (aspect_coef == AppConfig.coef_16_9) {
            try {
                retOffset = (deviceDisplayHeight - transformPosition.getAspectRatioHeight(16, 9, deviceDisplayWidth)) / 2;
            } catch (Exception e) {
                retOffset = 0;
            }
        } else {
            try {
                retOffset = (deviceDisplayHeight - transformPosition.getAspectRatioHeight(4, 3, deviceDisplayWidth)) / 2;
            } catch (Exception e) {
                retOffset = 0;
            }
        }
        return retOffset;
    }

    private int x_offset() {
        return -(getActivity() != null ? AppUtils.getSoftButtonsBarHeight(getActivity()) : 0);
    }

    /**
     * Starts the player with a freshly built URL unless it is already streaming. It returns true
     * only when no player exists; MyVF branches on this result.
     */
    private boolean playViewFinderStream() {
        if (getActivity() != null) {
            final String protocol = AppConfig.PROTOCOL_TYPE;
            final String ip = DeviceNetwork.getIpHost(getActivity());
            String PATH = protocol + ip + "/live";
            if (sp != null) {
                if (!sp.isStreaming()) {
                    sp.playerInit(PATH);
                } else {
                    Log.w(TAG, "StreamPlayer is always running..");
                }
            }
        }
        return sp == null;
    }

    /**
     * Releases the media player before cleaning up, then stores whatever killTimer returns back in
     * each timer field.
     */
    private void closeStream() {
        if (sp != null) {
            sp.releaseMediaPlayer();
        }
        if (sp != null) {
            sp.doCleanUp();
        }
        if (refreshUiTimer != null) {
            refreshUiTimer = AppUtils.killTimer(refreshUiTimer, DEBUG);
        }
        if (timer != null) {
            timer = AppUtils.killTimer(timer, DEBUG);
        }
    }

    /**
     * Converts the device X into zoomed screen space: the crop window origin is removed, the
     * result is mapped through Transformation, then multiplied by zoom / zoom_divider_coef.
     * Example: position 700 with crop X 200 maps raw 500.
     */
    private int getZoomedToMobileX() {
        int rawX = display.getReticlePosX() - display.getCropWinX();
        double mobileX = transformPosition.getMobileX(rawX);
        return (int) (mobileX * display.getZoom() / Transformation.zoom_divider_coef);
    }

    /**
     * Same conversion as getZoomedToMobileX, for Y with the crop window's Y origin.
     */
    private int getZoomedToMobileY() {
        int rawY = display.getReticlePosY() - display.getCropWinY();
        double mobileY = transformPosition.getMobileY(rawY);
        return (int) (mobileY * display.getZoom() / Transformation.zoom_divider_coef);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps the thumb to the middle of its section first, so that the section sent matches
        // where the thumb ends up.
        setSeekbarSection(getSectionByProgress(seekbar.getProgress()));
        Log.e(TAG, "-------------------------------------------AHUE2");
        sendReticleShapeColor();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both user and programmatic selections land here, and each one sends the type to the
        // device.
        selectedShapeItemId = position;
        sendReticleShapeColor();
        Log.e(TAG, "-------------------------------------------AHUE");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * TimerTask runs on the Timer's background thread, so the work is posted to the main looper,
     * where draw_reticle can touch views and start socket tasks.
     */
    private class Timeout extends TimerTask {
        int ticker = 0;
        private Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void run() {
            mHandler.post(() -> {
                ticker++;
                draw_reticle();
            });
        }
    }


    /**
     * Poll step: sends command 2089 while the session is open. The reply is parsed with
     * readReticle; it updates x and y, the coordinate labels, the rounded angles, zoom and
     * compass, then moves the reticle. The inner catch swallows parse and view errors, so a bad
     * reply does not stop the timer.
     */
    private void draw_reticle() {
        if (getActivity() != null) {
            if (SessionControl.isSessionOpened()) {
                try {
                    new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                        @Override
                        protected void onPostExecute(String jsonResult) {
                            super.onPostExecute(jsonResult);
                            try {
                                Log.w(TAG, "Get reticle postion.. " + DeviceNetwork.rvalValue + " result: " + jsonResult);
                                display = new NightThermalVision(jsonResult);
                                display.readReticle();
                                x = display.getReticlePosX();
                                y = display.getReticlePosY();
                                adjXY(String.valueOf(x), String.valueOf(y));
                                // Angles arrive as strings; parseDouble throws on a malformed
                                // value, and the inner catch absorbs it.
                                widgetVerticalAngle.setText(formatValue(Double.parseDouble(display.getVerticalAngle())));
                                widgetHorizontalAngle.setText(formatValue(Double.parseDouble(display.getHorizontalAngle())));
                                zoomValue.setText(display.getZoomViewfinder());
                                adjDividerCompass.setText(AppUtils.getCompassDirection(getActivity(), display.getCompassDegree()));
                                moveReticleObs(y_offset());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.execute(2089);
                } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                Log.w(TAG, "For some reason, the session is closed.(device_get_stream_mode)");
            }
        }
    }

    private String formatValue(double val) {
        // US locale keeps the output free of locale-specific formatting; rounding is half-up to a
        // whole number, so 12.6 gives "13" and 2.5 gives "3".
        return String.format(Locale.US, "%.0f", val);
    }

    private void moveReticleObs(int y_offset) {
        // Reticle moves from polling go through moveReticleObs2.
        moveReticleObs2(y_offset);
    }

    private void moveReticleObs4(int y_offset) {
        int absX = (int) transformPosition.getMobileX(display.getAbsPositionX()) - (moveReticle.getReticleWidth()/2);
        int absY = (int) transformPosition.getMobileY(display.getAbsPositionY()) - (moveReticle.getReticleWidth()/2);
        Log.e(TAG, "absX: " + absX + ", absY: " + absY);
        moveReticle.setXY(absX, absY + y_offset);
    }

    private void moveReticleObs2(int y_offset) {
        // The zoomed screen values are centre-based; they are converted to a left/top origin for
        // setXY, and y_offset is then added to Y.
        int absX = (int) transformPosition.MobileCenteredToMobileLeft(getZoomedToMobileX());
        int absY = (int) transformPosition.MobileCenteredToMobileTop(getZoomedToMobileY());
        Log.e(TAG, "absX: " + absX + ", absY: " + absY);
        moveReticle.setXY(absX, absY + y_offset);
    }

    /**
     * Shows the raw device coordinates, prefixed with the axis name.
     */
    private void adjXY(String x, String y) {
        adjX.setText("X: " + x);
        adjY.setText("Y: " + y);
    }

    /**
     * Viewfinder that dispatches on getRequestCode after the base class handles each session
     * change. It drives stream playback, the poll timers and the device's reticle-adjust commands.
     */
    private class MyVF extends ViewFinder {

        MyVF(FragmentActivity ctx, boolean mode) {
            super(ctx, mode);
        }

        @Override
        public void onSessionStateChangedEvent() {
            super.onSessionStateChangedEvent();

            switch (getRequestCode()) {
                // Outside viewfinder mode this starts it, which leads to a later event. In
                // viewfinder mode it plays the stream, rebuilds the pad and starts polling
                // immediately, repeating every timeout ms.
                case REQUEST_START:
                    if (!isViewFinderMode()) {
                        Log.v(TAG, "Try to start viewfinder");
                        vf.startVF();
                    } else {
                        if (playViewFinderStream()) {
                            Log.e(TAG, "Unable to run StreamPlayer 2");
                        } else {
                            initControlPad();
                            timer = new Timer();
                            timer.schedule(new Timeout(), 0, FragReticleZeroSetup.this.timeout);
                        }
                    }
                    break;

                // The stream and timers are closed before command 2097 is sent; the reply is only
                // logged.
                case REQUEST_STOP:
                    Log.w(TAG, "(STOP) before rval " + DeviceNetwork.rvalValue);
                    closeStream();
                    try {
                        new SocketCore.DeviceNetworkSocketTask(FragReticleZeroSetup.this.getActivity()) {
                            @Override
                            protected void onPostExecute(String jsonResult) {
                                super.onPostExecute(jsonResult);
                                if (DeviceNetwork.rvalValue == 0) {
                                    Log.w(TAG, "AMBA_ADJ_RETICLE_OFF OK " + DeviceNetwork.systemMessage);
                                }
                            }
                        }.execute(2097);
                    } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    break;
                // Starts the stream, then sends command 2096. Only a reply with rvalValue 0
                // rebuilds the pad and starts refreshUiTimer polling.
                case REQUEST_RESET:
                    Log.w(TAG, "(RESET) before rval " + DeviceNetwork.rvalValue);
                    if (!playViewFinderStream()) {
                        Log.e(TAG, "Unable to run StreamPlayer 1");
                    }
                    try {
                        new SocketCore.DeviceNetworkSocketTask(FragReticleZeroSetup.this.getActivity()) {
                            @Override
                            protected void onPostExecute(String jsonResult) {
                                super.onPostExecute(jsonResult);
                                if (DeviceNetwork.rvalValue == 0) {
                                    Log.w(TAG, "AMBA_ADJ_RETICLE_ON OK " + DeviceNetwork.systemMessage);
                                    initControlPad();
                                    refreshUiTimer = new Timer();
                                    refreshUiTimer.schedule(new Timeout(), 0, FragReticleZeroSetup.this.timeout);
                                }
                            }
                        }.execute(2096);
                    } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    break;
                // Any other request code triggers an SD check outside viewfinder mode; the reply
                // to that check starts the viewfinder.
                default:
                    if (isViewFinderMode()) {
                        Log.i(TAG, "ViewFinder is always running..");
                    } else {
                        checkSdCard();
                    }
                    break;
            }
        }
    }
}
