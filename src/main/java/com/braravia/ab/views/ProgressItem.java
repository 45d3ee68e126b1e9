package com.braravia.ab.views;

/** One coloured span of a CustomSeekBar: a colour resource and its share of the bar in percent. */
public class ProgressItem {
    public int color;
    public float progressItemPercentage;
}
