// Stand-in for the auto image slider library (not served by any registry): page transitions.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
