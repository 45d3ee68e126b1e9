package com.braravia.ab.banner.helper;

import java.util.Calendar;

class MonthHelper {
    /** This month, 0 for January to 11 for December. */
    int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }
}
