package com.braravia.ab.views;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MyMath {
    /** The value rounded half up to that many decimals, e.g. precision(2.345, 2) = 2.35. */
    public static double precision(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
}
