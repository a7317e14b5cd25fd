/*
 * Shows the signed-in user's account details, read from static fields of UserInfo, on a page with
 * a custom title bar, and starts the shared timer of TimerTasker. Every touch passes through
 * dispatchTouchEvent, which updates TimerTasker's last-action time and resets its counter before
 * normal dispatch. The page adds itself to ActivityCollector in onCreate and removes itself in
 * onDestroy, so the exit menu item's finishAll can close it along with the other pages. Menu
 * items, keys and both buttons either finish the page or start another one.
 */
package com.menu.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TimerTasker;
import com.Lorvetro.DAO.UserInfo;
import com.menu.Login;
import com.menu.MenuShow;
import com.menu.setting;
import com.util.ActivityCollector;

public class Message extends Activity {
    private Button btnBack;
    private TextView tvTitle;
    private TextView id;
    private TextView name;
    private TextView code;
    private TextView password;
    private Button uselessbutton;
    TimerTasker.MyTimerTask myTimerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate; onDestroy removes it again, so ActivityCollector's
        // list only holds pages that have not been destroyed.
        ActivityCollector.addActivity(this);
        // The theme is set before super.onCreate and before any view is built, so the custom style
        // applies to the whole window.
        setTheme(R.style.CustomTheme);
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView; setFeatureInt then fills the
        // bar with R.layout.title, where the title text and back button come from.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_message);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        tvTitle = (TextView) findViewById(R.id.title_Titletext);
        tvTitle.setText("账户信息");
        btnBack = (Button) findViewById(R.id.title_TitleBackBtn);
        btnBack.setOnClickListener(new BackOnclick());
        id = (TextView) this.findViewById(R.id.idshow);
        this.name = (TextView) this.findViewById(R.id.nameshow);
        this.code = (TextView) this.findViewById(R.id.codeshow);
        this.uselessbutton = (Button) this.findViewById(R.id.uselessbutton);
        uselessbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // userName and UserName are two different static fields that differ only in case: the
        // first fills the id view and the second fills the name view, while UserUUID fills the
        // code view.
        id.setText(UserInfo.userName);
        name.setText(UserInfo.UserName);
        code.setText(UserInfo.UserUUID);
        TimerTasker.startTimer();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch records the current time in TimerTasker.mLastActionTime and sets
        // TimerTasker.bcount to 1, then passes the event on unchanged.
        TimerTasker.mLastActionTime = System.currentTimeMillis();
        TimerTasker.bcount = 1;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuManage.menu handles the item first, and the switch below then acts on the same item
        // as well, so one tap can trigger both.
        new MenuManage().menu(item, this);
        switch (item.getItemId()) {
            case R.id.action_menu_change:
                Intent change = new Intent(Message.this, Login.class);
                startActivity(change);
                break;
            case R.id.action_task_menu:
                Intent menu = new Intent(Message.this, MenuShow.class);
                startActivity(menu);
                break;
            case R.id.action_task_back:
                Intent back = new Intent(this, setting.class);
                startActivity(back);
                finish();
                break;
            // Closes every page held by ActivityCollector first, then calls exit on a newly made
            // SysApplication.
            case R.id.action_task_out:
                SysApplication application = new SysApplication();
                ActivityCollector.finishAll();
                application.exit();
                break;
            default:
                break;
        }
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first BACK press finishes the page; repeats from a held key fall through to the
        // default handling. HOME starts the launcher in a new task and consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置专门监听关闭事件的方法
     */
    private class BackOnclick implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }
}
