/*
 * Scales coordinates, sizes and step lengths between a fixed display resolution and a mobile work
 * area, with y_offset rows trimmed from the top and bottom of the display height. setAreaDimen
 * sets the mobile area and computes the two pairs of screen ratios. prepareReticle derives the
 * reticle ratios from whatever area is set at that moment, and prepareStepSize scales steps by
 * those reticle ratios, so the calls must run in that order. discreteX and discreteY then snap
 * mobile positions to the step grid, and the centered/left/top methods shift positions by half the
 * area and half the scaled reticle.
 */
package com.braravia.ab.settings.adjustment;

import com.dprogs.utils.ALog;
import com.dprogs.utils.AppUtils;

/**
 * 
 * <b>Name: Transformation</b> <br/>
 * <b>Description:</b> Converts coordinates, sizes and steps between the Obsidian display
 * resolution and the mobile work area.
 */
public class Transformation {
    final private String TAG = ".Transformation";
    /**
     * Within this class the constant is only printed by toString.
     */
    final public static int zoom_divider_coef = 65536;

    /**
     * Set only by prepareScreensRatio; each toMobile ratio is the reciprocal of the matching
     * toObsidian ratio, and all four stay 0 until setAreaDimen runs.
     */
    private float toMobileScreenRatioX;
    private float toMobileScreenRatioY;
    private float toObsidianScreenRatioX;
    private float toObsidianScreenRatioY;

    private int reticleOriginalWidth = 0;//reticle dimensions
    private int reticleOriginalHeight = 0;
    
    /**
     * Rounded products of the original reticle size and the reticle ratios, set by prepareReticle.
     */
    private int reticleActualHeight;//reticle dimensions adjusted to the mobile area
    private int reticleActualWidth;

    private float mobileStepX; 
    private float mobileStepY; 
	private int mobileWidthArea; //device working area
	private int mobileHeightArea;//device working area
	/**
	 * Subtracted twice from the display height, once for the top and once for the bottom, in every
	 * vertical ratio.
	 */
	private int y_offset = 0;
	private int displayMaxWidthRes; //obsidian original composing area
	private int displayMaxHeightRes;//obsidian original composing area 
    private float reticleAspectRatioX;
    private float reticleAspectRatioY;
    
    /**
     * The mobile area and all ratios start at 0, so conversions return 0 until setAreaDimen
     * supplies an area.
     */
    public Transformation(int displayMaxWidth, int displayMaxHeight){
    	this.displayMaxWidthRes = displayMaxWidth;
    	this.displayMaxHeightRes = displayMaxHeight;
    	
    	this.mobileWidthArea = 0;
    	this.mobileHeightArea = 0;

    	toObsidianScreenRatioX = 0f;
    	toObsidianScreenRatioY = 0f;
    	
    	toMobileScreenRatioX = 0f;
    	toMobileScreenRatioY = 0f;
    	
        ALog.i(TAG,"source -> (" + displayMaxWidth +"x"+ displayMaxHeight + ")");    	
    }
    
    /**
     * This constructor stores the area but computes no ratios, so the scales it logs are still 0.
     */
    public Transformation(int displayMaxWidth, int displayMaxHeight, int mobileWidthArea, int mobileHeightArea){
    	this.displayMaxWidthRes = displayMaxWidth;
    	this.displayMaxHeightRes = displayMaxHeight;
    	
    	this.mobileWidthArea = mobileWidthArea;
    	this.mobileHeightArea = mobileHeightArea;
    	
        ALog.i(TAG,"source -> res(" + displayMaxWidth +"x"+ displayMaxHeight + ") to device work area -> (" + mobileWidthArea + "x" + mobileHeightArea + ")");
        ALog.i(TAG,"x_scale :" + toObsidianScreenRatioX + ", y_scale:" + toObsidianScreenRatioY);
    }    
    
    /**
     * Example: display 1920x1080, area 960x540, y_offset 0 gives ratios 0.5 and 0.5, so a 100x60
     * reticle becomes 50x30. If the area is still 0 the reticle sizes come out 0.
     */
    public void prepareReticle(int originalWidth, int originalHeight){
    	this.reticleOriginalWidth = originalWidth;
    	this.reticleOriginalHeight = originalHeight;
    	
		// The division is done in double, so a display height equal to 2*y_offset yields Infinity
		// rather than an exception.
		reticleAspectRatioX = (float) ((double) mobileWidthArea / displayMaxWidthRes);
		reticleAspectRatioY = (float) ((double) mobileHeightArea / (displayMaxHeightRes - y_offset*2));
    	
        reticleActualWidth = Math.round(reticleAspectRatioX*originalWidth);
        reticleActualHeight = Math.round(reticleAspectRatioY*originalHeight);
    	
        ALog.w(TAG, "--tr0, retRatioX: " + reticleAspectRatioX + ",retRatioY: " + reticleAspectRatioY);
        ALog.w(TAG, "--tr1, retW: " + reticleActualWidth + ", retH: " + reticleActualHeight );
    	
    }
    
    private void prepareScreensRatio(){
    	// Example: display width 1920 over area width 960 gives 2.0, and the inverse ratio gives
    	// 0.5.
    	toObsidianScreenRatioX = (float)(displayMaxWidthRes / (double)mobileWidthArea);
    	toObsidianScreenRatioY = (float)((displayMaxHeightRes-y_offset*2) / (double)mobileHeightArea);

    	toMobileScreenRatioX = (float)((double)mobileWidthArea / displayMaxWidthRes);
    	toMobileScreenRatioY = (float)((double)mobileHeightArea / (displayMaxHeightRes-y_offset*2));
    	
        ALog.w(TAG, "--tr to Obs., trX: " + toObsidianScreenRatioX + ", trY: " + toObsidianScreenRatioY);
        ALog.w(TAG, "--tr to Mob., trX: " + toMobileScreenRatioX + ", trY: " + toMobileScreenRatioY);
    }
    
    
    /**
     * Uses the reticle ratios, so prepareReticle must run first; otherwise both ratios are 0 and
     * each step ends up as the minimum 1.
     */
    public void prepareStepSize(int displayStepX, int displayStepY){    	
        ALog.w(TAG, "--tr25, displayStep: " + displayStepX);
        
        // Example: step 10 at ratio 0.5 rounds to 5; at ratio 0.04 it rounds 0.4 to 0 and is then
        // raised to 1.
        mobileStepX = Math.round(displayStepX*reticleAspectRatioX);
        mobileStepY = Math.round(displayStepY*reticleAspectRatioY);
        
        // a step that rounds to 0 is forced to the smallest step of 1
        if(mobileStepX == 0 || mobileStepY == 0){
        	ALog.e(TAG, "--tr mobile step is 0 !!");
        }
        if(mobileStepX == 0)
        	mobileStepX = 1;
        if(mobileStepY == 0)
        	mobileStepY = 1;
        
        ALog.w(TAG, "--tr3, mobX: " + mobileStepX + ", mobY: " + mobileStepY);        
    }    
    
    
    public float getToObsidianScreenRatioX(){
    	return toObsidianScreenRatioX;
    }  

    public float getToObsidianScreenRatioY(){
    	return this.toObsidianScreenRatioY;
    } 	    
    
    public float getToMobileScreenRatioX(){
    	return this.toMobileScreenRatioX;
    }  

    public float getToMobileScreenRatioY(){
    	return this.toMobileScreenRatioY;
    }   
    
    /**
     * Returns half the difference between the adjusted and the original reticle width.
     * @return
     */
    public int getReticleHorMargin(){
    	// Integer division truncates toward zero, and the value is negative when the reticle
    	// shrinks: actual 50 and original 100 give -25. Before prepareReticle the original width
    	// is 0 and the margin is 0.
    	return (this.reticleOriginalWidth == 0 ? 0 : (this.reticleActualWidth - this.reticleOriginalWidth) / 2);
    }  
    
    /**
     * Returns half the difference between the adjusted and the original reticle height.
     * @return
     */
    public int getReticleVerMargin(){
    	// Same rule as the horizontal margin: actual 30 and original 60 give -15.
    	return (this.reticleOriginalHeight == 0 ? 0 : (this.reticleActualHeight - this.reticleOriginalHeight) / 2);
    }   
    
    /**
     * Returns calculated step for mobile screen resolution
     * @return
     */
    public float getStepX(){
    	return this.mobileStepX;
    }    
    
    /**
     * Returns calculated step for mobile screen resolution
     * @return
     */
    public float getStepY(){
    	return this.mobileStepY;
    }
    
    /**
     * The float quotient is rounded to a whole number of steps and scaled back. With step 5, someX
     * 12 gives 2.4, then 2, then 10, and 13 gives 2.6, then 3, then 15. Math.round rounds halves
     * up, so -12.5 steps rounds to -12.
     */
    public int discreteX(int someX){
        ALog.w(TAG, "--tr4, someX:" + someX + ",discrete mobX: " + Math.round(someX / mobileStepX) * mobileStepX);
        return Math.round(Math.round(someX / mobileStepX) * mobileStepX);
    }
    
    /**
     * Same snapping as discreteX, using the vertical step.
     */
    public int discreteY(int someY){
        ALog.w(TAG, "--tr5, someY:" + someY + ",discrete mobY: " + Math.round(someY / mobileStepY) * mobileStepY);
        return Math.round(Math.round(someY / mobileStepY) * mobileStepY);
    }
    
    /**
     * Recomputes only the screen ratios; the reticle size, reticle ratios and steps keep their old
     * values until prepareReticle and prepareStepSize are called again.
     */
    public void setAreaDimen(int width, int height, int y_offset){
    	this.mobileWidthArea = width;
    	this.mobileHeightArea = height;
    	this.y_offset = y_offset;
    	
    	prepareScreensRatio();    	
    	
        ALog.i(TAG,"device worke area -> (" + width + "x" + height + "), y_offset: " + y_offset);
        ALog.i(TAG,"toObs. x_scale :" + toObsidianScreenRatioX + ", y_scale:" + toObsidianScreenRatioY);
        ALog.i(TAG,"toMob. x_scale :" + toMobileScreenRatioX + ", y_scale:" + toMobileScreenRatioY);
    }    
    
    /**
     * Creates height by provided aspect ratio widthxheight
     * @param aspect_w
     * @param aspect_h
     * @return
     */
    public int getAspectRatioHeight(int aspect_w,int aspect_h){
    	// Integer math, multiplying before dividing: area width 960 with 16:9 gives 960*9/16 =
    	// 540. An aspect_w of 0 throws ArithmeticException.
    	return mobileWidthArea * aspect_h / aspect_w;
	}    
    
    /**
     * Creates height by provided aspect ratio widthxheight
     * @param aspect_w
     * @param aspect_h
     * @return
     */
    public int getAspectRatioHeight(int aspect_w,int aspect_h, int width){
    	// Same integer formula as above, but for a given width instead of the area width.
    	int res = width * aspect_h / aspect_w;
    	ALog.i(TAG, "stream_h >> asp_w:" + aspect_w + ",asp_h:" + aspect_h + "w:" + width + ", res: " + res);
    	
    	return res;
	}
    
    /**
     * Creates width by provided aspect ratio widthxheight
     * @param aspect_w
     * @param aspect_h
     * @return
     */
    public int getAspectRatioWidth(int aspect_w,int aspect_h){
    	// Example: area height 540 with 16:9 gives 540*16/9 = 960; an aspect_h of 0 throws
    	// ArithmeticException.
    	return mobileHeightArea * aspect_w / aspect_h;
	}

    /**
     * Converts from mobile to obsidian
     * @param mobileX
     * @return
     */
    public double getObsidianX(double mobileX){
    	ALog.i(TAG, "--> Mob.x=" + mobileX + ", toObs.X=" + mobileX*toObsidianScreenRatioX + ", round--> " + AppUtils.obsidianRound(mobileX * toObsidianScreenRatioX) + ", ratio:" + toObsidianScreenRatioX);
		// The scaled value is passed through AppUtils.obsidianRound, while the conversions toward
		// mobile return the unrounded product.
		return AppUtils.obsidianRound(mobileX * toObsidianScreenRatioX);
    }
    

    /**
     * Converts from mobile to obsidian
     * @param mobileY
     * @return
     */
    public double getObsidianY(double mobileY){
    	ALog.i(TAG, "--> Mob.y=" + mobileY + ", toObs.Y=" + mobileY*toObsidianScreenRatioY + ", round--> " + AppUtils.obsidianRound(mobileY * toObsidianScreenRatioY) + ", ratio:" + toObsidianScreenRatioY);
    	return AppUtils.obsidianRound(mobileY * toObsidianScreenRatioY);
    }

    /**
     * Converts from obsidian to mobile
     * @param obsidianX
     * @return
     */
    public double getMobileX(double obsidianX){
        ALog.w(TAG, "reticle--> Obs.x=" + obsidianX + ", toMob.X:" + obsidianX*toMobileScreenRatioX + ", round--> " + AppUtils.obsidianRound(obsidianX * toMobileScreenRatioX));
    	// Only the log shows the obsidianRound value; the returned product is not rounded.
    	return obsidianX*toMobileScreenRatioX;
    }
    
    /**
     * Converts from obsidian to mobile
     * @param obsidianY
     * @return
     */
    public double getMobileY(double obsidianY){
        ALog.w(TAG, "--> Obs.y=" + obsidianY + ", toMob.Y:" + obsidianY*toMobileScreenRatioY + ", round--> " + obsidianY * toMobileScreenRatioY);
        return obsidianY * toMobileScreenRatioY;
    }

    /**
     * Converts centered screen coordinates to left-based screen coordinates.
     * @return
     */
    public double MobileCenteredToMobileLeft(double zoomedX){
    	// Turns an offset from the area center into the reticle's left edge. Example: area width
    	// 960, reticle width 50 and zoomedX 0 give 480 - 25 = 455.
    	double x = (mobileWidthArea/2.0) + zoomedX - (reticleActualWidth/2.0);
        ALog.w(TAG, "read reticle --> zoomedX = " + zoomedX + ", centeredToMobileLeft " + x);
    	return x;
    }
    /**
     * Converts centered screen coordinates to top-based screen coordinates.
     * @return
     */
    public double MobileCenteredToMobileTop(double zoomedY){
    	// Example: area height 540, reticle height 30 and zoomedY 10 give 270 + 10 - 15 = 265.
    	double y = (mobileHeightArea/2.0) + zoomedY - (reticleActualHeight/2.0);
        ALog.w(TAG, "--> zoomedY = " + zoomedY + ", centeredToMobileTop " + y);
    	return y;
    }

    /**
     * left -> centered
     * @param left
     * @return
     */
    public double MobileLeftToMobileCentered(double left){
    	// Inverse of MobileCenteredToMobileLeft, with the same 2.0 divisor, so an odd width keeps
    	// its half pixel.
    	double x = left - (mobileWidthArea/2.0) + (reticleActualWidth/2.0);
    	ALog.w(TAG, "xxx --> left = " + left + ", mobileLeftToCentered " + x +
    			", mobileWidthArea: " + (mobileWidthArea/2) + ", reticleActualWidth: " + (reticleActualWidth/2.0));
    	return x;
    }
    
    /**
     * top -> centered
     * @param top
     * @return
     */
    public double MobileTopToMobileCentered(double top){
    	// Inverse of MobileCenteredToMobileTop: top 265 with area height 540 and reticle height 30
    	// gives 265 - 270 + 15 = 10.
    	double y = top - (mobileHeightArea/2.0) + (reticleActualHeight/2.0);
    	ALog.w(TAG, "xxx --> top = " + top + ", mobileTopToCentered " + y + 
    			", mobileHeightArea: " + (mobileHeightArea/2) + ", reticleActualWidth: " + (reticleActualWidth/2.0));
    	return y;
    }

    /**
     * Floors to two decimals, which moves negative values away from zero: 1.239 becomes 1.23, but
     * -1.231 becomes -1.24.
     */
    double trunc(double num){
        return Math.floor(num * 100)/100;
    }

    @Override
    public String toString() {
    	// Lists every field, one row per value, in the layout produced by AppUtils.formatColumn.
    	return "Transformation: " + "\n" + 
    	AppUtils.formatColumn("ZOOM DIVIDER", zoom_divider_coef) +
    	AppUtils.formatColumn("displayMaxHeightRes", (displayMaxHeightRes)) +
    	AppUtils.formatColumn("displayMaxWidthRes", (displayMaxWidthRes)) +
    	AppUtils.formatColumn("mobileHeightArea", (mobileHeightArea)) +
    	AppUtils.formatColumn("mobileWidthArea", (mobileWidthArea)) +
    	AppUtils.formatColumn("reticleActualHeight", reticleActualHeight) +
    	AppUtils.formatColumn("reticleActualWidth", (reticleActualWidth)) +
    	AppUtils.formatColumn("reticleOriginalHeight", (reticleOriginalHeight)) +
    	AppUtils.formatColumn("reticleOriginalWidth", (reticleOriginalWidth)) +
    	AppUtils.formatColumn("-- > y_offset", y_offset) +
    	AppUtils.formatColumn("mobileStepX", (mobileStepX)) +
    	AppUtils.formatColumn("mobileStepY", (mobileStepY)) +
    	AppUtils.formatColumn("reticleAspectRatioX", (reticleAspectRatioX)) +
    	AppUtils.formatColumn("reticleAspectRatioY", (reticleAspectRatioY)) +
    	AppUtils.formatColumn("toMobileScreenRatioX", (toMobileScreenRatioX)) +
    	AppUtils.formatColumn("toMobileScreenRatioY", (toMobileScreenRatioY)) +
    	AppUtils.formatColumn("toObsidianScreenRatioX", (toObsidianScreenRatioX)) +
    	AppUtils.formatColumn("toObsidianScreenRatioY", (toObsidianScreenRatioY));
    }    
}
