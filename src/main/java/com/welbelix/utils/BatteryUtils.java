package com.welbelix.utils;

public class BatteryUtils {

    /**
     * The lock's battery voltage as a level from 1 (full, 5.6 V or more) to 6 (empty, under 5.2 V);
     * levels 5 and 6 raise the battery alarm.
     */
    public static int getLevelButtery(double volt) {
        double[] steps = {5.6, 5.5, 5.4, 5.3, 5.2};
        for (int level = 0; level < steps.length; level++) {
            if (volt >= steps[level]) {
                return level + 1;
            }
        }
        return 6;
    }
}
