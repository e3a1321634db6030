package com.renrano.communityuser.view;

/**
 * 切换栏（HorizontalScrollMenu）上的一个标签。SwitchTabActivity 只留了一个空的标签列表，标签文字
 * 由菜单适配器的 getMenuItems 给出，所以这里没有成员。
 */
public class SwitchTab {
}
