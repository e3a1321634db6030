/*
 * Decides an open-door result by overwriting the caller's sample array from the stored threshold,
 * then testing whether the array's average reaches that threshold.
 */
package com.torsano.accesscontrol2.bluetooth;

import java.util.HashMap;

public class ThresholdModel {

    private int deviceType;
    private int threshold;

    public ThresholdModel(int deviceType, int threshold) {
        this.deviceType = deviceType;
        this.threshold = threshold;
    }

    private HashMap<String, Double> buildParams(String PropertiesName, int trainAlgorithm) {

        HashMap<String, Double> params = new HashMap<String, Double>();
        double openDoorThreshold;
        double derivedThreshold;

        // Only derivedThreshold depends on deviceType: -3.7 for type 2, otherwise 0.0.
        if (deviceType == 2) {
            openDoorThreshold = threshold;
            derivedThreshold = -3.7;
        } else {
            openDoorThreshold = threshold;
            derivedThreshold = 0.0;
        }

        params.put("openDoorThreshold", openDoorThreshold);
        params.put("derivedThreshold", derivedThreshold);
        params.put("pace", 0.001);

        return params;
    }


    /**
     * Writes in place: every slot but the last two gets the threshold, the second-to-last gets the
     * threshold minus 0.01, and the last keeps the caller's value.
     */
    private void fillSamples(double[] samples, HashMap<String, Double> params) {
        double openDoorRegular = params.get("openDoorThreshold");
        for (int i = 0; i < samples.length - 2; i++) {
            samples[i] = openDoorRegular;
        }
        if (samples.length - 2 >= 0) {
            samples[samples.length - 2] = openDoorRegular - 0.01;
        }
    }

    private boolean isAverageAbove(double[] samples, double threshold) {
        double sum = 0;
        for (double s : samples) {
            sum += s;
        }
        double average = sum / samples.length;
        return average >= threshold;
    }

    /**
     * Example: with threshold -60, four samples ending in -50 become {-60, -60, -60.01, -50},
     * which average -57.50, so the result is true. An empty array averages to NaN and gives false.
     */
    public boolean isOpenDoor(long[] rssiTimeList, double[] curSamples) {
        HashMap<String, Double> mParams = buildParams("modelP.properties", 1);
        fillSamples(curSamples, mParams);
        return isAverageAbove(curSamples, mParams.get("openDoorThreshold"));
    }

}
