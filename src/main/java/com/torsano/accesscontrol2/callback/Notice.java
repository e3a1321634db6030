/*
 * Outcome and status codes for an access attempt, carried in AccessResult and passed to
 * NoticeSender by TaskManager and BleMatcher.
 */
package com.torsano.accesscontrol2.callback;

public enum Notice {
	NO_INIT_USER, // 未获取到用户信息
	EMPTY_AUTH_CONFIG,
	/**
	 * 没有触发
	 */
	TRIGGER,
	/**
	 * 蓝牙重试
	 */
	PLEASE_RETRY_AFTER_NEAR_THE_DOOR,
	/**
	 * 蓝牙距离门边过远，请靠近门
	 */
	BE_TOO_FAR_AWAY,
	/**
	 * 蓝牙未授权
	 */
	UNAUTHORIZED,
	EMPTY_CONFIG,
	LOSE_AREA_UNMATCHED,
	/**
	 * 蓝牙异常
	 */
	BLE_ERROR,
	/**
	 * 开门成功
	 */
	SUCCESS,
	/**
	 * 最近没有开门设备
	 */
	NO_OPEN_DEVICE,
	LOSE_UNAUTHORIZED,
	OPERATE_OVERTIME,
	NO_FOUND_DEVICE,
	TASK_ALREADY_START
}
