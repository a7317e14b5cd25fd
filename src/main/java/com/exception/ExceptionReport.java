package com.exception;

import android.content.Intent;

import com.menu.ExceptionList;

/** 异常申报: pick the exception type, then the task it happened on. */
public class ExceptionReport extends ExceptionList {
	/** The type numbers that the server's ExceptionGetSub knows, in the order of labels. */
	private final String[] typeNums = { "1", "2", "3", "4", "5" };

	public ExceptionReport() {
		title = "异常申报";
		labels = new String[] { "质量", "物料", "技术", "过程质量", "工艺" };
	}

	@Override
	protected void open(int i) {
		Intent intent = new Intent(this, ExceptionGetPlanTask.class);
		intent.putExtra("ExceptionName", labels[i]);
		intent.putExtra("ExceptionNUM", typeNums[i]);
		startActivity(intent);
	}

	@Override
	protected void back() {
		startActivity(new Intent(this, ExceptionList.class));
		finish();
	}
}
