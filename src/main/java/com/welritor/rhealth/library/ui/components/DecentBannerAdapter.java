/*
 * Feeds a ViewPager a fixed set of views that repeat in a cycle. The pager is told there are
 * itemNum pages, and page n shows view n modulo the list size. Views are reused and never
 * destroyed, so each one is detached and reattached when its page comes back.
 */
package com.welritor.rhealth.library.ui.components;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DecentBannerAdapter extends PagerAdapter {
	private int itemNum;
	private int tabNum;
	/**
	 * Replaced in the constructor; tabNum is still 0 when this initializer runs.
	 */
	List<View> viewList = new ArrayList<View>(tabNum);

	/**
	 * @param itemNum 显示的item的数量
	 * @param viewList view列表是要显示的view的队列，不需要无限大，程序会自动循环显示。
	 */
	DecentBannerAdapter (int itemNum, List<View> viewList) {
		this.viewList = viewList;
		this.itemNum = itemNum;
		this.tabNum = viewList.size();
	}

	/**
	 * 返回要显示的item数量
	 */
	@Override
	public int getCount() {
		// The page count is itemNum, not the list size, so the same views repeat across all
		// itemNum pages.
		return itemNum;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 根据显示的item的顺序，依次返回viewList里面的View，类似于ListView的适配器
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 views, page 7 shows view 7 % 3 = 1. An empty list makes tabNum zero, and this
		// line then throws ArithmeticException.
		View view = viewList.get(position%tabNum);
		// A view can have only one parent, so it is taken out of this container first if an
		// earlier page still holds it.
		if (container.equals(view.getParent())) {
			container.removeView(view);
		}
		container.addView(view);

		return view;
	}

	/**
	 * 默认不处理销毁事件
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

}
