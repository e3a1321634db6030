/*
 * Picks per-device signal thresholds and the enabled state from a DeviceConfig, with a matching
 * weekday schedule entry overriding the config's own value.
 */
package com.torsano.accesscontrol2.bluetooth;

import com.torsano.accesscontrol2.model.AccessRequest;
import com.torsano.accesscontrol2.model.DeviceConfig;
import com.torsano.accesscontrol2.model.Schedule;
import com.torsano.accesscontrol2.lock.model.DeviceEntry;

import java.util.List;

/**
 * 获取信号的阈值
 */

public class ThresholdLookup {

    /**
     * 获取开门阀值
     *
     * @param config 门锁配置信息
     * @param weekDay 星期
     * @return 阀值
     */
    public static int getOpenThreshold(DeviceConfig config, int weekDay) {
        // A negative weekDay skips the schedules. Otherwise the first schedule with that weekDay
        // supplies its start hour, and no match falls back to getStatus().
        if (weekDay < 0) return config.getStatus();

        List<Schedule> schedules = config.getSchedules();
        if (schedules != null) {
            for (Schedule schedule : schedules) {
                if (schedule.getWeekDay() == weekDay)
                    return schedule.getStartHour();
            }
        }
        return config.getStatus();
    }

    /**
     * 获取某台设备的阀值
     *
     * @param request AccessRequest对象
     * @param device 蓝牙设备信息
     * @return 阀值
     */
    public static int getThresholdFor(AccessRequest request, DeviceEntry device) {
        DeviceConfig config = request.findConfig(device.getAddress());
        // The device's signal strength is passed as the weekDay argument, so a negative strength
        // selects the config's own value. Mode 2 uses the open threshold; every other mode uses
        // the close one.
        if (request.getMode() == 2)
            return getOpenThreshold(config, device.getSignalStrength());
        else
            return getCloseThreshold(config, device.getSignalStrength());
    }
    /**
     * 某台设备是否启用
     *
     * @param request AccessRequest对象
     * @param deviceNo 门锁编号
     * @return 是否启用
     */
    public static boolean isDeviceEnabled(AccessRequest request, String deviceNo) {
        // Expects a config for deviceNo. A value of -99 or less disables the device: the level in
        // mode 1, the status in mode 2. Any other mode is always enabled.
        DeviceConfig config = request.findConfig(deviceNo);
        if (request.getMode() == 1 && config.getLevel() <= -99) return false;
        if (request.getMode() == 2 && config.getStatus() <= -99) return false;

        return true;
    }

    public static int getCloseThreshold(DeviceConfig config, int weekDay) {
        // Mirrors getOpenThreshold, using getLevel() and the schedule's end hour.
        if (weekDay < 0) return config.getLevel();

        List<Schedule> schedules = config.getSchedules();
        if (schedules != null) {
            for (Schedule schedule : schedules) {
                if (schedule.getWeekDay() == weekDay)
                    return schedule.getEndHour();
            }
        }
        return config.getLevel();
    }
}
