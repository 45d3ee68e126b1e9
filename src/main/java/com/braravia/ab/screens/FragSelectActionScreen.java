/*
 * Shows the home action menu with four entries: connect to the device, the upgrade program, the
 * channel page and the media library. Taps on connect and media library read the Wi-Fi and BLE
 * state in ObsidianModel to choose which fragment replaces this one. Other helpers gate navigation
 * on a firmware build check and pop a CustomMessageBox when it fails. During view creation the
 * screen orientation is locked while BLE is connected and unlocked otherwise. The update view is
 * refreshed on every resume and again when onObsidianDetectionDone fires.
 */
package com.braravia.ab.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import com.braravia.ab.banner.view.BannerView;
import com.braravia.ab.views.CustomMessageBox;
import com.braravia.ab.views.UpdateView;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;
import com.dprogs.utils.DateTimeUtils;

import java.util.Arrays;

public class FragSelectActionScreen extends ParentFragment{

	private final String TAG = ".SelectAction";
	 
	private Button connectYourDeviceButton, upgradeYourDeviceButton;
	LinearLayout channelLayout;
	FrameLayout myMediaLibraryLayout;
	/**
	 * Holds the most recently created message box, whether it came from the model check or from
	 * the firmware check.
	 */
	private CustomMessageBox about;
	private boolean onlyWifi = true;
	/**
	 * Opened in the external browser by the upgrade button, but only when the device is not
	 * reached over Wi-Fi.
	 */
	private static final String upgradeURL = "https://www.vendor.example/upgrade-program?utm_source=obsidian_app&utm_medium=android&utm_campaign=upgrade_program_app";
	private static final String homeURL = "http://www.vendor.example/channel";
	UpdateView updateView;

	public FragSelectActionScreen() {
		Log.w(TAG, "Select action");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_layout_select_action, container, false);

		Log.d(TAG, "XXXXXXX");

		// Created per view and used later by onResume and onObsidianDetectionDone, which both
		// expect this to have run first.
		updateView = new UpdateView();

		connectYourDeviceButton = fragmentView.findViewById(R.id.connect_your_device_button);
		upgradeYourDeviceButton = fragmentView.findViewById(R.id.upgrade_your_device_button);
		channelLayout = fragmentView.findViewById(R.id.smart_hd_channel);
		myMediaLibraryLayout = fragmentView.findViewById(R.id.my_media_library);
		// The banner inserts itself into the inflated view, so it needs both the activity and
		// fragmentView.
		new BannerView(requireActivity(), fragmentView).addBanner();

		connectYourDeviceButton.setOnClickListener((v)->{
			connectYourDeviceObs2();
		});

		upgradeYourDeviceButton.setOnClickListener((v)->{
			// Either missing piece ends the tap silently, so no dialog and no browser is launched.
			if (getActivity() == null || ObsidianModel.getInstance() == null) return;

			// On a Wi-Fi connection only an information dialog appears, and it cannot be
			// cancelled, so OK must be pressed to leave it. Otherwise the upgrade page opens in
			// the browser.
			if (ObsidianModel.getInstance().toWiFiConnected()) {
				new AlertDialog.Builder(getActivity())
						.setTitle(getResources().getString(R.string.upgrade_information_title))
						.setMessage(getResources().getString(R.string.upgrade_information_dialog_text))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
			} else {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeURL));
				getActivity().startActivity(browserIntent);
			}
		});

		channelLayout.setOnClickListener((v)-> {
			if (getActivity() != null) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(homeURL));
				getActivity().startActivity(browserIntent);
			}
		});
		
		myMediaLibraryLayout.setOnClickListener((v)->{
			myMediaLibraryObs2();
		});
	// The callback is enabled from the start and only logs, so back presses are consumed while it
	// is registered. Passing this ties its removal to the fragment's lifecycle.
	requireActivity().getOnBackPressedDispatcher().addCallback(this,new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
				Log.d(TAG,"backPress");
			}
		});
		// Checked once per view creation, so a later BLE connect or disconnect does not change the
		// orientation until the view is rebuilt.
		if(ObsidianModel.getInstance().isBLEConnected()) {
			lockScreenOrientation();
		}
		else {
			unlockScreenOrientation();
		}

		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateView.setUpdateView();
	}
	@Override
	public void onStop() {
		super.onStop();
		
	}

	private void connectYourDeviceObs4() {
		if (ObsidianModel.getInstance().toWiFiConnected()) {
			// Both versions become integers before comparing. For example, a current build of 120
			// against a minimum of 125 fails and shows the version message box, while 125 or
			// higher opens the start screen.
			int criterialBuild = DateTimeUtils.getNumericReleaseBuild(AppConfig.FIRMWARE_MIN_VERSION);
			int currentBuild = DateTimeUtils.getNumericReleaseBuild(ObsidianModel.getInstance().getVersion());
			if (currentBuild >= criterialBuild) {
				openStartFragmentObs4();
			} else if (getActivity() != null) {
				customMessageBox();
			}
		} else if (getActivity() != null) {
			// Without Wi-Fi the system Wi-Fi settings screen opens instead of any app screen.
			getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		}
	}
	
	private void connectYourDeviceObs2() {
		// Either link type is enough here. With neither, the user is sent to the BLE/Wi-Fi
		// selection screen.
		if (ObsidianModel.getInstance().toWiFiConnected() || ObsidianModel.getInstance().isBLEConnected()) {
			openStartFragmentObs2();
		} else {
			openBleWifiFragment();
			Log.d(TAG, "error");
		}
	}

	private void myMediaLibraryObs4() {
		if (ObsidianModel.getInstance().toWiFiConnected()) {
			int criterialBuild = DateTimeUtils.getNumericReleaseBuild(AppConfig.FIRMWARE_MIN_VERSION);
			int currentBuild = DateTimeUtils.getNumericReleaseBuild(ObsidianModel.getInstance().getVersion());
			if (currentBuild >= criterialBuild) {
				redirectFragment(new FragGalleryScreenNew(), AppConfig.EXTRA_FRAG_GALLERY_VALUE);
			} else {
				customMessageBox();
			}
		} else {
			redirectFragment(new FragGalleryScreenNew(), AppConfig.EXTRA_FRAG_GALLERY_VALUE);
		}
	}
	
	private void myMediaLibraryObs2() {
		// Both branches open the gallery. Only the disconnected case also logs.
		if (ObsidianModel.getInstance().toWiFiConnected() || ObsidianModel.getInstance().isBLEConnected()) {
			redirectFragment(new FragGalleryScreenNew(), AppConfig.EXTRA_FRAG_GALLERY_VALUE);
		} else {
			redirectFragment(new FragGalleryScreenNew(), AppConfig.EXTRA_FRAG_GALLERY_VALUE);
			Log.d(TAG, "error");
		}
	}

	private void openStartFragmentObs4() {
		if (getActivity() != null) {
			try {
				// Both a supported model and a Wi-Fi link are required. Failing either shows the
				// custom_dialog_message2 box instead.
				if (Arrays.asList(AppConfig.supportModelsList).contains(ObsidianModel.getInstance().getModel())
						&& ObsidianModel.getInstance().toWiFiConnected()) {
					redirectFragment(new FragStartScreen(), AppConfig.EXTRA_FRAG_START_VALUE);
				} else {
					about = new CustomMessageBox(getActivity(), getActivity().getResources()
							.getString(R.string.custom_dialog_message2));
					about.show();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void openStartFragmentObs2() {
		if (getActivity() != null) {
			try {
					// An unsupported model skips both branches, so nothing opens and no message is
					// shown.
					if (Arrays.asList(AppConfig.supportModelsList).contains(ObsidianModel.getInstance().getModel())) {
					if (ObsidianModel.getInstance().toWiFiConnected() || ObsidianModel.getInstance().isBLEConnected()) {
						redirectFragment(new FragStartScreen(), AppConfig.EXTRA_FRAG_START_VALUE);
					}else{
						Log.d(TAG,"error");
					}
				}

			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private void openBleWifiFragment() {
		if (getActivity() != null) {
			FragBleWiFiSelection bleFrag = new FragBleWiFiSelection();
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// Replaces the contents of workflow_content_frame under the connection-type tag and
			// adds the change to the back stack under no name.
			fm.beginTransaction().replace(R.id.workflow_content_frame, bleFrag, AppConfig.EXTRA_FRAG_CONNECTION_TYPE)
			.addToBackStack(null).commit();
		}
	}

	private void customMessageBox() {
		if (getActivity() != null) {
			// The message reads as part one, the device model, then part two, joined by single
			// spaces.
			about = new CustomMessageBox(getActivity(),
					getActivity().getResources().getString(R.string.galleryImageCheckAppVersionPartOne) + " " +
							ObsidianModel.getInstance().getModel() + " " + getActivity().getResources()
							.getString(R.string.galleryImageCheckAppVersionPartTwo));
			about.show();
		}
	}
	@Override
	public void onObsidianDetectionDone() {
		// Refreshes the update view once detection finishes, so it reflects the detected device
		// without waiting for the next resume.
		Log.w(TAG, "--onObsidianDetectionDone");
		updateView.setUpdateView();
	}
}
