/*
 * Maps an integer reticle type to a drawable resource ID, and splits the type into color and shape
 * digits. Values below 10 pass through embeddedKostyl into the 3×3 imagesRes table. Two-digit
 * values index imagesHiRes2 directly, where the tens digit is the color and the units digit is the
 * shape. imagesHiRes2 is built once, when the class is initialized, so its shape-5 entries reflect
 * the firmware version that addMilDot reads at that moment.
 */
package com.braravia.ab.settings.reticle;

import android.util.Log;

import com.braravia.ab.screens.AppConfig;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;
import com.dprogs.utils.DateTimeUtils;

public class ReticleTypeConfig {
    private static final String TAG = ".ReticleTypeConfig";

    public final int reticle_shapes_num;
    public final int reticle_colors_num;

    public ReticleTypeConfig()
    {
        reticle_shapes_num = 9;
        reticle_colors_num = 9;
    }

    /**
     * Returns the first decimal digit, which for a two-digit type is the color: 23 gives 2. A
     * single-digit value returns itself, so 5 gives 5.
     */
    public static int getReticleColor(int rt)
    {
        int retColor = 0;
        String digits = String.valueOf(rt);
        try {
            retColor = Integer.parseInt(Character.toString(digits.charAt(0)));
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        Log.w(TAG, "seek RC: "+ retColor);
        return retColor;
    }

    /**
     * Returns the second decimal digit, the shape: 23 gives 3. A single-digit value has no second
     * character, so the caught exception leaves the result at 0.
     */
    public static int getReticleShape(int rt)
    {
        int retShape = 0;
        String digits = String.valueOf(rt);
        try {
            retShape = Integer.parseInt(Character.toString(digits.charAt(1)));
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        Log.w(TAG, "seek RSHP: "+ retShape);
        return retShape;
    }

    /**
     * Picks withDot when the connected device's release build is at least the mil-dot support
     * build, and withoutDot otherwise. Both versions go through getNumericReleaseBuild so they
     * compare as numbers.
     */
    private static int addMilDot(int withDot, int withoutDot) {
        int retColor;
        long oldVer = DateTimeUtils.getNumericReleaseBuild(ObsidianModel.getInstance().getVersion());
        long newVer = DateTimeUtils.getNumericReleaseBuild(AppConfig.FIRMWARE_MIL_DOT_SUPPORT_VERSION);
        if(oldVer >= newVer) {
            retColor = withDot;
        }
        else{
            retColor = withoutDot;
        }
        return retColor;
    }

    public static int getReticleImageId(int reticleTypeValue)
    {
        Log.w(TAG, "reticleTypeValue :"+ reticleTypeValue);
        // Single-digit values are remapped first: 3 goes to embeddedKostyl[3] = 1, the hollow red
        // image, while 4 maps to index 4, the hollow black one.
        if(reticleTypeValue < 10){
            Log.w(TAG, "343 or less");
            return imagesRes[embeddedKostyl[reticleTypeValue]];
        }
        else{
            Log.w(TAG, "343 or more");
            return imagesHiRes2[reticleTypeValue];
        }
    }

    /*
        Maps an embedded reticle value, which steps through the colors first,
        onto the imagesRes order, which is grouped by color.
     */
    public static final int[] embeddedKostyl = {
            0, 3, 6, // normal read - with kostyl
            1, 4, 7, // normal read - with kostyl
            2, 5, 8  // normal read - with kostyl
    };

    /**
     * Eleven leading zeros are followed by one row of ten entries per color 1 to 7, so index
     * 10*color + shape lands on reticleN_colorC for shapes 1 to 7; 23 gives reticle3_color2. Shape
     * 5 takes reticle8 or reticle5 through addMilDot. Units digits 8, 9 and 0 hold 0, and valid
     * indices run from 0 to 80.
     */
    public static final int[] imagesHiRes2 = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            R.drawable.reticle1_color1, R.drawable.reticle2_color1, R.drawable.reticle3_color1, R.drawable.reticle4_color1, addMilDot(R.drawable.reticle8_color1,R.drawable.reticle5_color1), R.drawable.reticle6_color1, R.drawable.reticle7_color1,0, 0, 0,
            R.drawable.reticle1_color2, R.drawable.reticle2_color2, R.drawable.reticle3_color2, R.drawable.reticle4_color2, addMilDot(R.drawable.reticle8_color2,R.drawable.reticle5_color2), R.drawable.reticle6_color2, R.drawable.reticle7_color2,0, 0, 0,
            R.drawable.reticle1_color3, R.drawable.reticle2_color3, R.drawable.reticle3_color3, R.drawable.reticle4_color3, addMilDot(R.drawable.reticle8_color3,R.drawable.reticle5_color3), R.drawable.reticle6_color3, R.drawable.reticle7_color3,0, 0, 0,
            R.drawable.reticle1_color4, R.drawable.reticle2_color4, R.drawable.reticle3_color4, R.drawable.reticle4_color4, addMilDot(R.drawable.reticle8_color4,R.drawable.reticle5_color4), R.drawable.reticle6_color4, R.drawable.reticle7_color4,0, 0, 0,
            R.drawable.reticle1_color5, R.drawable.reticle2_color5, R.drawable.reticle3_color5, R.drawable.reticle4_color5, addMilDot(R.drawable.reticle8_color5, R.drawable.reticle5_color5), R.drawable.reticle6_color5, R.drawable.reticle7_color5,0, 0, 0,
            R.drawable.reticle1_color6, R.drawable.reticle2_color6, R.drawable.reticle3_color6, R.drawable.reticle4_color6, addMilDot(R.drawable.reticle8_color6, R.drawable.reticle5_color6), R.drawable.reticle6_color6, R.drawable.reticle7_color6,0, 0, 0,
            R.drawable.reticle1_color7, R.drawable.reticle2_color7, R.drawable.reticle3_color7, R.drawable.reticle4_color7, addMilDot(R.drawable.reticle8_color7, R.drawable.reticle5_color7), R.drawable.reticle6_color7, R.drawable.reticle7_color7,0, 0, 0
    };

    /**
     * Colors run red, black, green, each with whole, hollow and dot shapes, so entry i has color
     * i/3 and shape i%3.
     */
    public static final int[] imagesRes = {
            R.drawable.reticle_whole_red, R.drawable.reticle_hollow_red, R.drawable.reticle_dot_red,
            R.drawable.reticle_whole_black, R.drawable.reticle_hollow_black, R.drawable.reticle_dot_black,
            R.drawable.reticle_whole_green, R.drawable.reticle_hollow_green, R.drawable.reticle_dot_green
    };

    /*
        Shape and color index of each imagesRes entry.
     */
    public static final int[] appOldShapeKostyl = {
        0, 1, 2, // app_old read - with kostyl
        0, 1, 2, // app_old read - with kostyl
        0, 1, 2  // app_old read - with kostyl
    };
    /**
     * Index 4, the hollow black image, reads color 1 here and shape 1 in appOldShapeKostyl.
     */
    public static final int[] appOldColorKostyl = {
            0, 0, 0, // app_old read - with kostyl
            1, 1, 1, // app_old read - with kostyl
            2, 2, 2  // app_old read - with kostyl
    };
}
