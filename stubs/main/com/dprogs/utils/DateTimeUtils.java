// Stand-in for the dprogs utility library's DateTimeUtils (not served by any registry).
package com.dprogs.utils;

public class DateTimeUtils {
    /**
     * The build number of a firmware version "000.000.8.435": its last dot-separated part (435).
     * Anything without a numeric last part gives 0.
     */
    public static int getNumericReleaseBuild(String version) {
        if (version == null) return 0;
        try {
            return Integer.parseInt(version.substring(version.lastIndexOf('.') + 1).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
