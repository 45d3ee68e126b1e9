/*
 * Displays one gallery image. onCreateView reads the path and date from the fragment arguments,
 * wires the share and tap handlers, shows a progress dialog and starts the Glide load. For paths
 * containing "file:" it then reads EXIF data and fills the details panel. Glide's listener closes
 * the dialog and then either shows the error text or stores the bitmap's width-to-height ratio and
 * resizes the image view to fit the container. The path, the EXIF object and the computed size are
 * instance state shared by these steps.
 */
package com.braravia.ab.screens;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.braravia.ab.views.CustomProgressDialog;
import com.braravia.ab.views.MyMath;
import com.braravia.obsidian.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dprogs.utils.ALog;

import java.io.File;
import java.io.IOException;

/**
 * Shows one gallery image loaded with Glide and, for "file:" paths only, a slide-in panel with a
 * share button and the date, name, size, resolution and path taken from the file and its EXIF data.
 */
public class FragGalleryImageViewScreen extends ParentFragment
{

    private final static String TAG = ".GalleryImageView";

    private String imageFilePath;
    /**
     * Read from the arguments and written back in onSaveInstanceState; nothing else here reads it.
     */
    private String imageFileDate;
    private String fileName;
    private FrameLayout screenLayout;

    private AppCompatImageView galleryImage;
    private TextView imageLoadError;
    private TextView specDateTimeTitle;
    private TextView specDateTime;
    private TextView specName;
    private TextView specSize;
    private TextView specResolution;
    private TextView specPath;
    
    /**
     * Set by readExif and replaced in prepareSpecifications, which treats a non-null value as the
     * sign that the first read succeeded.
     */
    private ExifInterface exif;
    private CustomProgressDialog pDialog;

    /**
     * Bitmap width divided by height, set in onResourceReady just before updateScaleImageNew reads
     * it.
     */
    private double ratio;
    private int newWidth = 0;
    private int newHeight = 0;

    private LinearLayout imageSpec;
    /**
     * Placeholder shown when the date or resolution yields nothing usable.
     */
    private String noData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_layout_gallery_image_view, container, false);
        // Without an activity the view is returned unpopulated, because the resources and the
        // dialog below need one.
        if (getActivity() == null) {
            return view;
        }

        ALog.i(TAG, "getArg "+getArguments());
        if(getArguments() != null)
        {
            imageFilePath = getArguments().getString(AppConfig.EXTRA_GALLERY_MEDIA_FILE_NAME_KEY,"");
            imageFileDate = getArguments().getString(AppConfig.EXTRA_GALLERY_MEDIA_FILE_DATE_KEY,"");
            // lastIndexOf returns -1 when there is no slash, so adding 1 keeps the whole string.
            fileName = imageFilePath.substring(imageFilePath.lastIndexOf("/")+1);
            Log.i(TAG, "Glide received imageFilePath: "+imageFilePath);
        }

        imageSpec = view.findViewById(R.id.image_specification);

        Log.w(TAG, "The filename to view is "+imageFilePath.replaceAll("file:///",""));
        screenLayout = view.findViewById(R.id.gallery_image_layout);

        galleryImage    = view.findViewById(R.id.gallery_image_view);
        imageLoadError  = view.findViewById(R.id.imageLoadingErrorText);
        specDateTimeTitle   = view.findViewById(R.id.image_date_title);
        specDateTime   = view.findViewById(R.id.image_date);
        specName   = view.findViewById(R.id.image_name);
        specSize   = view.findViewById(R.id.image_size);
        specResolution   = view.findViewById(R.id.image_resolution);
        specPath   = view.findViewById(R.id.image_path);

        noData = getActivity().getResources().getString(R.string.no_data);

        ImageView shareImage = view.findViewById(R.id.image_spec_share_button);

        // The file is turned into a content URI through the FileProvider authority, and the
        // read-permission flag lets the app picked in the chooser open it.
        shareImage.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            File photo = new File(imageFilePath.replaceAll("file://",""));

            Uri photoURI = FileProvider.getUriForFile(
                getActivity(),
                getActivity().getResources().getString(R.string.file_provider_authority_obsidian2),
                photo);

            Log.w(TAG, "The filename to view is "+imageFilePath);

            share.setType("*/*");

            share.putExtra(Intent.EXTRA_STREAM, photoURI);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            getActivity().startActivity(Intent.createChooser(share, "Share media file"));
        });

        // Tapping toggles the details panel only for local files, the same condition under which
        // the panel is filled below.
        galleryImage.setOnClickListener(v -> {

            if(imageFilePath.contains("file:"))
            {
                // Visibility changes only when an animation ends, so a second tap during a slide
                // still sees the old state and starts the same animation again.
                if(imageSpec.getVisibility() == View.VISIBLE)
                    hideView(imageSpec);
                else
                    showView(imageSpec);
            }

        });

        // Back is overridden only to add a log entry after the dialog's own back handling.
        pDialog = new CustomProgressDialog(getActivity())
        {
            @Override
            public void onBackPressed()
            {
                super.onBackPressed();
                ALog.i(TAG, "Dialog back pressed, close fragment");
            }
        };

        pDialog.init();
        if(getActivity() != null) {
            pDialog.setTextDialog(getActivity().getResources().getString(R.string.galleryDialogReadingImage));
        }
        // Cancelable, so the user can close the loading dialog while Glide is still working.
        pDialog.setCancelable(true);
        pDialog.show();

        // Kept hidden until updateScaleImageNew has sized it; after a failed load it stays hidden
        // and the error text shows instead.
        galleryImage.setVisibility(View.INVISIBLE);


        // The load is asynchronous; the listener callbacks close the dialog and lay out the image.
        getGlideImage();

        if(imageFilePath.contains("file:"))
        {
            //read the exif
            getActivity().runOnUiThread(() -> {
                try
                {
                    readExif(imageFilePath.replaceAll("file:/",""));
                    prepareSpecifications();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            });
        }
        return view;

    }

    /**
     * Opens the EXIF data and logs selected tags; absent tags return null and appear as "null" in
     * the log text. Its lasting effect is setting the exif field, and an IOException leaves that
     * field unchanged.
     */
    private void readExif(String file)
    {
        String exifValues = "Exif: "+file;
        try
        {
            exif = new ExifInterface(file);

            // Read JPEG file and extract EXIF values
            exifValues += "\nIMAGE_LENGTH: " 			        + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            exifValues += "\nIMAGE_WIDTH: " 			        + exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            exifValues += "\n DATETIME: " 		                + exif.getAttribute(ExifInterface.TAG_DATETIME);
            exifValues += "\n TAG_MAKE: " 		                + exif.getAttribute(ExifInterface.TAG_MAKE);
            exifValues += "\n TAG_MODEL: " 	                    + exif.getAttribute(ExifInterface.TAG_MODEL);
            exifValues += "\n TAG_ORIENTATION: " 	            + exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            exifValues += "\n TAG_WHITE_BALANCE: " 	            + exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
            exifValues += "\n TAG_FOCAL_LENGTH: " 		        + exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            exifValues += "\n TAG_FLASH: " 		                + exif.getAttribute(ExifInterface.TAG_FLASH);
            exifValues += "\n GPS related:";
            exifValues += "\n TAG_GPS_DATESTAMP: " 		        + exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            exifValues += "\n TAG_GPS_TIMESTAMP: " 		        + exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            exifValues += "\n TAG_GPS_LATITUDE: " 	            + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            exifValues += "\n TAG_GPS_LATITUDE_REF: " 	        + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            exifValues += "\n TAG_GPS_LONGITUDE: " 	        + exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            exifValues += "\n TAG_GPS_LONGITUDE_REF: " 	        + exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            exifValues += "\n TAG_GPS_PROCESSING_METHOD: " 	    + exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
            Log.i(TAG, exifValues);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the file's EXIF data and fills the panel's text views, running only when readExif
     * has succeeded. The size is the byte length divided by 1024 twice and passed to
     * MyMath.precision with 2, so 3,145,728 bytes gives a value of 3.0 before " MB" is appended.
     */
    private void prepareSpecifications()
    {
        if(exif != null && imageFilePath != null)
        {
            File file = new File(imageFilePath.replaceAll("file:/",""));
            try
            {
                exif = new ExifInterface(file);
                if(exif.getAttribute(ExifInterface.TAG_DATETIME) != null)
                {
                    // Each space becomes a comma and a space, which separates the date part from
                    // the time part.
                    specDateTime.setText(exif.getAttribute(ExifInterface.TAG_DATETIME).replaceAll(" ", ", "));

                    // An empty tag value gets the placeholder; a missing tag leaves whatever text
                    // the layout already holds.
                    if(specDateTime.getText().equals(""))
                        specDateTime.setText(noData);
                }

                String imgName = file.getName();
                double b = file.length() / 1024.0 / 1024.0;
                String imgSize = MyMath.precision(b, 2) + " MB";

                specName.setText(imgName);
                specSize.setText(imgSize);

                // Width and height tags are joined with "x", so 4000 and 3000 give "4000x3000";
                // only the exact text "0x0" is replaced by the placeholder.
                specResolution.setText(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)+"x"+exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));

                if(specResolution.getText().equals("0x0"))
                    specResolution.setText(noData);

                if(imageFilePath != null)
                {
                    specPath.setText(imageFilePath.replaceAll("file://",""));
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the slide-down animation and sets the view GONE only in onAnimationEnd, so the panel
     * stays visible while it slides out.
     */
    private void hideView(View view)
    {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Plays the slide animation and makes the view VISIBLE only in onAnimationEnd.
     */
    private void showView(View view)
    {
        Animation simpleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
        simpleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(simpleAnim);
    }

    /**
     * Sizes the image view to keep the bitmap's aspect ratio. Portrait uses the full container
     * width with height = width / ratio, and landscape uses the full height with width = height *
     * ratio. A 4000x3000 bitmap (ratio 1.333…) in a 1080-wide portrait container gives 1080x810.
     * The container's measured size is used, so it must already have been laid out, and the int
     * casts truncate.
     */
    private void updateScaleImageNew()
    {
        if (getActivity() == null) {
            return;
        } else {
            screenLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.custom_dialog_text_bg_color));
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                newWidth = screenLayout.getMeasuredWidth();
                newHeight = (int) (newWidth / ratio);
            } else {
                newHeight = screenLayout.getMeasuredHeight();
                newWidth = (int) (newHeight * ratio);
            }
        }

        // The view is centred in the FrameLayout and only now shown, after being hidden since
        // onCreateView.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(newWidth, newHeight);
        lp.gravity = Gravity.CENTER;
        galleryImage.setLayoutParams(lp);
        galleryImage.setVisibility(View.VISIBLE);
    }

    /**
     * Loads imageFilePath as a Bitmap decoded in RGB_565 and fit-centred into galleryImage. Both
     * listener methods return false, so Glide still delivers the bitmap or the failure to the
     * target itself.
     */
    private void getGlideImage()
    {
        if (getActivity() != null) {
            Glide.with(getActivity())
                    .asBitmap()
                    .load(imageFilePath)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                                    boolean isFirstResource) {
                            Log.w(TAG, "onError");
                            pDialog.dismiss();
                            imageLoadError.setVisibility(View.VISIBLE);
                            if(getActivity() != null)
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.galleryImageReadingError)+" "+fileName, Toast.LENGTH_LONG).show();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            Log.w(TAG, "onSuccess");
                            pDialog.dismiss();
                            // The cast to double comes before dividing, so a 3000x4000 bitmap
                            // gives 0.75 and not the integer 0.
                            ratio = (double) resource.getWidth() / resource.getHeight();
                            ALog.w(TAG, "ratio: " + ratio + "w: " + screenLayout.getWidth() + "h: " + screenLayout.getHeight());
                            updateScaleImageNew();
                            return false;
                        }
                    })
                    .format(DecodeFormat.PREFER_RGB_565)
                    .fitCenter()
                    .into(galleryImage);
        }
    }

    @Override
    public void onDestroyView()
    {
        // A load still running when the view goes never reaches the listener, so its dialog is
        // closed here.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the path and date under the same keys onCreateView reads, though onCreateView
        // reads only the arguments and never savedInstanceState.
        ALog.w(TAG, "onSaveInstanceState file name: "+imageFilePath);
        ALog.w(TAG, "onSaveInstanceState file date: "+imageFileDate);
        outState.putString(AppConfig.EXTRA_GALLERY_MEDIA_FILE_NAME_KEY, imageFilePath);
        outState.putString(AppConfig.EXTRA_GALLERY_MEDIA_FILE_DATE_KEY, imageFileDate);
    }
}
