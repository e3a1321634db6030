/*
 * Abstract contract HorizontalScrollImMenu uses to read its labels, each carrying an unread count
 * after a semicolon, and its pages, and to report which item is selected.
 */
package com.renrano.communityuser.adapter;

import android.view.View;

import com.renrano.communityuser.view.HorizontalScrollImMenu;

import java.util.List;

/**
 * HorizontalScrollImMenu 的适配器：菜单项（"名称;未读数"）、各项对应的内容页，以及选中某项时的回调。
 */
public abstract class HBaseImAdapter {

    /**
     * Stays null until the menu passes itself in, so subclasses must not use it before that.
     */
    protected HorizontalScrollImMenu mHorizontalScrollMenu;

    /** 菜单设置适配器时把自己交给适配器 */
    public void setHorizontalScrollMenu(HorizontalScrollImMenu horizontalScrollMenu) {
        mHorizontalScrollMenu = horizontalScrollMenu;
    }

    /** 菜单项文字，格式"名称;未读数" */
    public abstract List<String> getMenuItems();

    /** 菜单自带 ViewPager 的内容页（与菜单项一一对应；为空时菜单不带内容页） */
    public abstract List<View> getContentViews();

    /**
     * 选中第 index 项时调用；visited 为此前是否已选中过该项。
     */
    public abstract void onPageChanged(int index, boolean visited);

    /** 记下当前选中项 */
    public abstract void setIndex(int index);
}
