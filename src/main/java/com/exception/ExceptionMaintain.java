/*
 * Shows an exception maintenance menu as a grid with a single image entry whose hidden "状态维护"
 * label opens ExceptionCheck when tapped. The title back button, the hardware Back key and the
 * options menu move between ExceptionList, MenuShow and Login, or close all activities. Each touch
 * refreshes the shared last-action time in TimerTasker, and if the device is locked when the
 * screen is created the process exits.
 */
package com.exception;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TimerTasker;
import com.menu.ExceptionList;
import com.menu.Login;
import com.menu.MenuShow;
import com.util.ActivityCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionMaintain extends Activity {

    private Button btnBack;
    private String getvalueString = "";
    private String Menu_Id_3_exception;
    private TextView tvTitle;

    List<Map<String, String>> listmap;
    Thread newThread;
    // 初始化数据
    ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the inflated views use it.
        setTheme(R.style.CustomTheme);
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        // The custom title must be requested before setContentView, and the title layout is
        // attached right after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_exception_maintain);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        SysApplication.getInstance().addActivity(this);// 在当前的activity中注册

        GridView grid = (GridView) findViewById(R.id.exceptionmaintain_gridview);

        // 创建对象实例和变量定义 start
        tvTitle = (TextView) findViewById(R.id.title_Titletext);
        tvTitle.setText("异常维护");
        btnBack = (Button) findViewById(R.id.title_TitleBackBtn);

        // 设置按钮单击事件 start
        btnBack.setOnClickListener(new BackOnclick());

        /*设置GridView的属性*/
        ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
        // Each grid cell is one map: ItemImage is drawn, while Text is kept only so the click
        // handler can tell entries apart.
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("ItemImage", R.drawable.button_exception_view);
        map.put("Text", "状态维护");
        meumList.add(map);

        // Only ItemImage is bound to R.id.ItemImage in the night_item layout, so the label text is
        // never displayed.
        SimpleAdapter sam = new SimpleAdapter(this, meumList,
                R.layout.night_item, // 配置文件
                new String[]{"ItemImage"},
                new int[]{R.id.ItemImage});
        grid.setAdapter(sam);
        // 给item 一个点击事件
        grid.setOnItemClickListener(new ItemClickListener());
        // If the device is locked when this activity is created, the process exits through
        // System.exit(0).
        TimerTasker.keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        if(TimerTasker.keyguardManager.inKeyguardRestrictedInputMode()) {

            //it is locked
            System.exit(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Every touch stores the current time in the shared TimerTasker timestamp, then dispatches
        // normally.
        TimerTasker.mLastActionTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from ActivityCollector so finishAll does not act on this destroyed instance.
        ActivityCollector.removeActivity(this);
    }

    // GridView item 点击事件
    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent,// The AdapterView where the
                // click happened
                View view,// The view within the AdapterView that was clicked
                int position,// The position of the view in the adapter
                long id// The row id of the item that was clicked
        ) {
            // getItemAtPosition returns the same HashMap that was given to the SimpleAdapter,
            // which is why the cast holds.
            HashMap<String, Object> item = (HashMap<String, Object>) parent
                    .getItemAtPosition(position);
            String name = (String) item.get("Text");// ItemName
            if (name == "状态维护") {
                // Only the "状态维护" entry opens ExceptionCheck; taps on any other entry do nothing.
                Intent intent = new Intent(ExceptionMaintain.this,
                        ExceptionCheck.class);
                ExceptionMaintain.this.startActivity(intent);
            }
        }
    }

    /**
     * Menu构造 方法1----创建Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list, menu);
        return true;
    }

    /**
     * Menu触发事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuManage.tasklist runs for every selected item before the id-specific navigation
        // below.
        new MenuManage().tasklist(item, ExceptionMaintain.this);
        int id = item.getItemId();

        if (id == R.id.action_task_change) {
            // 重新登陆菜单
            Intent intent = new Intent(ExceptionMaintain.this, Login.class);
            ExceptionMaintain.this.startActivity(intent);
        } else if (id == R.id.action_task_menu) {
            // 返回主菜单
            Intent intent = new Intent(ExceptionMaintain.this, MenuShow.class);
            ExceptionMaintain.this.startActivity(intent);
        } else if (id == R.id.action_task_back) {
            // 返回上级
            Intent intent = new Intent(ExceptionMaintain.this,
                    ExceptionList.class);
            startActivity(intent);
            ExceptionMaintain.this.finish();
        } else if (id == R.id.action_task_out) {
            // 退出系统
            SysApplication sysapp = new SysApplication();
            // All registered activities are finished before SysApplication.exit is called.
            ActivityCollector.finishAll();// 添加finishAll()方法，一键退出所有正在运行的 Activity
            sysapp.exit();
        }
        return true;
    }

    /**
     * 点击手机中 "退出按钮"时执行的方法
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press opens ExceptionList and consumes the event; repeats from a
        // held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            // 返回上层目录 start
            Intent intent = new Intent(ExceptionMaintain.this,
                    ExceptionList.class);
            ExceptionMaintain.this.startActivity(intent);
            return true;
            // 重写上层目录响应方法 end
        }

        // For the Home key a launcher home intent is started in a new task and the event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            this.startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 按钮事件返回上级菜单
    private class BackOnclick implements View.OnClickListener {

        /**
         * Opens ExceptionList and leaves this activity on the back stack.
         */
        public void onClick(View v) {
            // 返回选择界面 Intent
            Intent intent = new Intent(ExceptionMaintain.this,
                    ExceptionList.class);
            ExceptionMaintain.this.startActivity(intent);
        }
    }
}
