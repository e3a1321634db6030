/*
 * Process-wide flag; ConnectTask clears it to halt ScanTask's rescans.
 */
package com.torsano.accesscontrol2;

/**
 * 扫描开关。
 */

public class ScanSwitch {

    public static boolean enabled = true;

}
