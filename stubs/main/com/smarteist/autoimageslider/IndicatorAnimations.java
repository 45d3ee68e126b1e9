// Stand-in for the auto image slider library (not served by any registry): indicator animations.
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    WORM
}
