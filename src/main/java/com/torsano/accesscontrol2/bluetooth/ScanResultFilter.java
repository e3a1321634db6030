/*
 * Groups scan samples by key, keeps up to six recent samples per key, and returns the group with
 * the highest average signal.
 */
package com.torsano.accesscontrol2.bluetooth;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanResultFilter {

    public interface Sample {
        String getKey();

        int getRssi();

        long getTimestamp();

        String getName();
    }

    /**
     * 取信号最强的一组数据, 扫描结果按key分割成多组数据
     */
    public static <T extends Sample> List<T> selectStrongestGroup(List<T> allSample) {
        // Empty input gives a new empty list; otherwise the result is the group's own list.
        if (allSample.isEmpty()) return new ArrayList<T>();
        StringBuffer logBuffer = new StringBuffer();

        // 按key对样本分组
        Map<String, List<T>> sampleGroups = new HashMap<>();
        long curTime = System.currentTimeMillis();
        // 从后往前处理
        for (int i = allSample.size() - 1; i >= 0; i--) {
            // Later entries are treated as newer: the list is walked from its end, and each gap is
            // measured from the key's last kept sample.
            T sample = allSample.get(i);
            String type = sample.getKey();
            if (type == null) type = "null";
            List<T> samples = sampleGroups.get(type);
            // 已结束
            if (samples != null && samples.isEmpty()) continue;
            if (samples == null) {
                samples = new ArrayList<>();
                sampleGroups.put(type, samples);
            }

            // 最新的数据已过期则停止
            if (samples.size() == 0) {
                // The first sample met for a key must be within 1500 ms of now, or the whole walk
                // stops and older samples of every key are dropped. Example: if the final entry is
                // 2000 ms old, the loop ends at once and an empty list is returned.
                if (System.currentTimeMillis() - sample.getTimestamp() > 1500)
                    break;
            } else if (samples.size() < 6) {
                // 间隔时间, 超出时间则忽略同一个设备的扫描数据的以前的数据（以前的数据不要了）
                long timeGap = samples.get(samples.size() - 1).getTimestamp() - sample.getTimestamp();
                // A gap over 1500 ms skips this sample; older samples of the same key have a larger
                // gap and are skipped too, while other keys keep gathering.
                if (timeGap > 1500)
                    continue;
            } else {
                // A key that already holds six samples takes no more.
                continue;
            }
            if (samples.size() < 6) {
                logBuffer.append("flag :" + sample.getKey() + "  " + sample.getName() + "  " + sample.getRssi() + "  " + (curTime - sample.getTimestamp()) + "\n");
                samples.add(sample);
            }
        }

        List<T> maxAverSamples = null;
        int maxAverRssi = -100000;
        Log.i("ddd", logBuffer.toString());
        for (Map.Entry<String, List<T>> entry : sampleGroups.entrySet()) {
            List<T> samples = entry.getValue();
            if (samples.size() == 0) continue;
            int sum = 0;
            for (int i = 0; i < samples.size(); i++)
                sum += samples.get(i).getRssi();
            // Integer division truncates toward zero: a sum of -185 over 3 samples gives -61.
            int averageStrength = sum / samples.size();

            // The starting value of -100000 lets the first non-empty group win.
            if (maxAverRssi < averageStrength) {
                maxAverSamples = samples;
                maxAverRssi = averageStrength;
            } else if (maxAverRssi == averageStrength) {
                // 如果相等, 信号强度高的优选
                T s = samples.get(0);
                // On a tie, the group whose newest sample is stronger wins; when those are equal
                // too, HashMap iteration order decides.
                T ms = maxAverSamples.get(0);
                if (s.getRssi() > ms.getRssi())
                    maxAverSamples = samples;

            }
        }

        if (maxAverSamples == null) return new ArrayList<T>();
        return maxAverSamples;
    }

}
