package com.renrano.communityuser.bean;

/**
 * 应用版本信息（unit/appVersion）。
 */
public class UpdateInfo {
}
