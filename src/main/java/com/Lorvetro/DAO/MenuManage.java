/*
 * Shows one exit confirmation dialog from several places. login, menu and tasklist each compare
 * the chosen item's id with their own action id and do nothing on a mismatch, while outsystem
 * shows the dialog with no check. Confirming calls exit on a newly created SysApplication;
 * cancelling only closes the dialog. The passed activity, not this one, is the dialog's context,
 * so it must still be showing.
 */
package com.Lorvetro.DAO;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;

import com.Exception.MESMobileBase.R;

public class MenuManage extends Activity{

	/**
	 * Reacts only to action_login_out; every other menu item falls through with no effect.
	 */
	public void login(MenuItem item, final Activity activity) {
		int id = item.getItemId();
		if (id == R.id.action_login_out) {
			new AlertDialog.Builder(activity)
					.setTitle("确定退出系统？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Each confirmation creates its own SysApplication before
									// calling exit.
									new SysApplication().exit();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel just dismisses the dialog and leaves the app running.
									dialog.cancel();
								}
							}).create().show();
		}
	}
		/**
		 * Same dialog as login, but keyed on action_menu_out.
		 */
		public void menu(MenuItem item, final Activity activity) {
			int id = item.getItemId();
			if (id == R.id.action_menu_out) {
				new AlertDialog.Builder(activity)
						.setTitle("确定退出系统？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new SysApplication().exit();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).create().show();
			
			}
		}
		/**
		 * Same dialog again, triggered only by action_task_out.
		 */
		public void tasklist(MenuItem item, final Activity activity) {
			int id = item.getItemId();
			if (id == R.id.action_task_out) {
				new AlertDialog.Builder(activity)
						.setTitle("确定退出系统？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new SysApplication().exit();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).create().show();
			
			}
		}
	//退出系统用的
	public void outsystem(Activity activity) {
            // Unlike the menu handlers, no item id is checked here.
            new AlertDialog.Builder(activity).setTitle("确定退出系统？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new SysApplication().exit();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).create().show();
    }
	
}
