/*
 * Wraps a PopupWindow around a white ListView whose ArrayAdapter reads the items list, so that a
 * title button can drop down a text menu. Rows are appended with addItems, clicks go to the
 * listener set on the list, and the window is shown under an anchor view and closed by dismiss.
 */
package com.Lorvetro.DAO;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题按钮下拉菜单
 */
public class PopMenu {
	private final List<String> items = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;
	private final ListView listView;
	private final PopupWindow popupWindow;

	public PopMenu(Context context) {
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
		listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.WHITE);
		// The last argument makes the window focusable, so while it is shown it takes touches and
		// the back key.
		popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 点击外部关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Appends the names in array order and keeps duplicates. notifyDataSetChanged makes a list
	 * that is already shown redraw with the new rows. A null array throws.
	 */
	public void addItems(String[] names) {
		for (String name : names) {
			items.add(name);
		}
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
