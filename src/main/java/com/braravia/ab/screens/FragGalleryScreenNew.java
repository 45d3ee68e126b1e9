/*
 * Shows two lists through one adapter class: media files in the app's folder on the phone, and
 * files the device lists over the socket. Both are refreshed on every resume. A tap on either list
 * opens the image or video screen chosen by file extension. Device rows also show a download
 * button. A download saves into the phone folder and refreshes the phone list when it succeeds.
 */
package com.braravia.ab.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.braravia.ab.gallery.ContentFile;
import com.braravia.ab.gallery.Parser;
import com.braravia.ab.update.FileDirectDownload;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The media library: the device's media (listed with msg 1282, served over HTTP) and the media
 * already on the phone (the app's media folder). A tap opens an image or a video; a device file
 * can be downloaded to the phone.
 */
public class FragGalleryScreenNew extends ParentFragment {
    public static final int MSG_LIST_MEDIA = 1282;
    private MediaAdapter deviceMedia;
    private MediaAdapter phoneMedia;
    private TextView deviceTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_gallery, container, false);
        deviceTitle = view.findViewById(R.id.gallery_device_title);
        deviceMedia = new MediaAdapter(true);
        phoneMedia = new MediaAdapter(false);
        ListView deviceList = view.findViewById(R.id.gallery_device_list);
        ListView phoneList = view.findViewById(R.id.gallery_phone_list);
        deviceList.setAdapter(deviceMedia);
        phoneList.setAdapter(phoneMedia);
        deviceList.setOnItemClickListener((parent, v, position, id) -> open(deviceMedia.getItem(position)));
        phoneList.setOnItemClickListener((parent, v, position, id) -> open(phoneMedia.getItem(position)));
        // Registered through a static method of FileDirectDownload, so the callback can run while
        // this screen is detached; getActivity guards the toast.
        FileDirectDownload.setOnDownloadListener(() -> {
            if (getActivity() != null) Toast.makeText(getActivity(), R.string.gallery_download_stalled, Toast.LENGTH_LONG).show();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        readPhoneMedia();
        readDeviceMedia();
    }

    static File getMediaFolder(File appFolder) {
        return new File(appFolder, AppConfig.app_media_folder);
    }

    private void readPhoneMedia() {
        // listFiles returns null when the folder is missing or unreadable; the filter drops
        // subfolders.
        File[] files = getMediaFolder(requireContext().getExternalFilesDir(null)).listFiles(File::isFile);
        phoneMedia.clear();
        if (files == null) return;
        // Sorted by File order, i.e. by path, which within one folder means by name.
        Arrays.sort(files);
        for (File file : files) phoneMedia.add("file://" + file.getAbsolutePath());
    }

    private void readDeviceMedia() {
        // Cleared first, so a missing link or a failed reply leaves the device list empty rather
        // than stale.
        deviceMedia.clear();
        if (!ObsidianModel.getInstance().toWiFiConnected()) {
            deviceTitle.setText(R.string.no_connection);
            return;
        }
        deviceTitle.setText(R.string.gallery_device_media);
        new SocketCore.DeviceNetworkSocketTask(requireActivity()) {
            @Override
            protected void onPostExecute(String reply) {
                super.onPostExecute(reply);
                if (getActivity() == null || DeviceNetwork.rvalValue != 0) return;
                Parser parser = new Parser(reply);
                parser.readMediaList();
                // These names are also what the download button passes as the URL.
                for (ContentFile file : parser.getFilesList()) deviceMedia.add(file.getFullName());
            }
        }.setArgument(AppConfig.AMBA_MEDIA_PATH + " " + AppConfig.AMBA_LS_ARGUMENT).execute(MSG_LIST_MEDIA);
    }

    static boolean isImage(String path) {
        // The path is lowercased, so "A.JPG" matches an extension "jpg", but an IMAGE_EXT with
        // capitals would never match.
        return path.toLowerCase(Locale.US).endsWith("." + AppConfig.IMAGE_EXT);
    }

    private void open(String path) {
        Bundle arguments = new Bundle();
        arguments.putString(AppConfig.EXTRA_GALLERY_MEDIA_FILE_NAME_KEY, path);
        // Any path that is not an image is opened as a video.
        ParentFragment screen = isImage(path) ? new FragGalleryImageViewScreen() : new FragGalleryVideoPlayScreen();
        screen.setArguments(arguments);
        redirectFragment(screen, isImage(path) ? AppConfig.EXTRA_FRAG_IMAGE_VIEW_VALUE : AppConfig.EXTRA_FRAG_PLAY_VIDEO_VALUE);
    }

    private void download(String url) {
        File folder = getMediaFolder(requireContext().getExternalFilesDir(null));
        // The folder is created only when it does not exist; if creation fails, nothing is
        // downloaded.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Toast.makeText(requireContext(), R.string.gallery_download_failed, Toast.LENGTH_LONG).show();
            return;
        }
        new FileDirectDownload.DownloadFile() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (getActivity() == null) return;
                // A null result counts as a failed download; on success the phone list is re-read
                // so the new file shows.
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.gallery_download_failed, Toast.LENGTH_LONG).show();
                } else {
                    readPhoneMedia();
                }
            }
        }.setContext(requireActivity()).execute(url, folder.getPath(), url.substring(url.lastIndexOf('/') + 1));
    }

    private class MediaAdapter extends ArrayAdapter<String> {
        /**
         * True for the device list; it alone shows the download button.
         */
        private final boolean onDevice;

        MediaAdapter(boolean onDevice) {
            super(requireContext(), R.layout.gallery_item, new ArrayList<>());
            this.onDevice = onDevice;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Rows are recycled, so every call sets the name, thumbnail, button visibility and
            // click listener again, replacing what a previous item left.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.gallery_item, parent, false);
            String path = getItem(position);
            ((TextView) row.findViewById(R.id.gallery_item_name)).setText(path.substring(path.lastIndexOf('/') + 1));
            ImageView thumb = row.findViewById(R.id.gallery_item_thumb);
            if (isImage(path)) {
                // Glide ties the load to the view, so a recycled row's earlier load is replaced by
                // this one.
                Glide.with(thumb).load(path).into(thumb);
            } else {
                thumb.setImageResource(R.drawable.ico_viewfinder);
            }
            View downloadButton = row.findViewById(R.id.gallery_item_download);
            downloadButton.setVisibility(onDevice ? View.VISIBLE : View.GONE);
            downloadButton.setOnClickListener(v -> download(path));
            return row;
        }
    }
}
