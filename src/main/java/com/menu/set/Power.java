/*
 * Lets the user view and change a stored power value with a seek bar, showing the value as at
 * least two digits. onCreate reads the value through PowerValue and places it on the bar, and
 * every change redraws the text in onProgressChanged. Only releasing the bar, in
 * onStopTrackingTouch, saves the value through PowerValue and shows whether saving worked.
 * Dragging therefore updates the text continuously but writes once per touch. The page registers
 * with ActivityCollector while it is alive, and its menu items and keys either navigate away or
 * finish it.
 */
package com.menu.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.menu.Login;
import com.menu.MenuShow;
import com.util.ActivityCollector;
import com.util.PowerValue;

public class Power extends Activity implements SeekBar.OnSeekBarChangeListener {
    /**
     * 声明控件
     */
    private TextView powerText;
    private SeekBar powerSeekBar;
    private TextView tvTitle;
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.CustomTheme);
        super.onCreate(savedInstanceState);
        // Registered so that ActivityCollector.finishAll, called from the exit menu item, also
        // closes this page; onDestroy removes it again.
        ActivityCollector.addActivity(this);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_power);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        tvTitle = (TextView) this
                .findViewById(R.id.title_Titletext);
        tvTitle.setText("功率设置");
        btnBack = (Button) this.findViewById(R.id.title_TitleBackBtn);
        btnBack.setOnClickListener(new BackOnclick());
        powerText = (TextView) this.findViewById(R.id.power_text);
        powerSeekBar = (SeekBar) this.findViewById(R.id.power_seekBar);
        // The listener is attached before setProgress below, so placing the stored value can
        // already fire onProgressChanged with fromUser false, which redraws the same text.
        powerSeekBar.setOnSeekBarChangeListener(this);
        int num = PowerValue.getValueNum(this);
        // Values up to 9 get a leading zero: 7 shows as "07" and 12 shows as "12". Both branches
        // put the same value on the bar.
        if (num <= 9) {
            powerText.setText("0" + num);
            powerSeekBar.setProgress(num);
        } else {
            powerText.setText("" + num);
            powerSeekBar.setProgress(num);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Uses the same padding as onCreate, driven by the bar's current position; for example,
        // progress 3 gives "03". Nothing is saved here.
        if (progress <= 9) {
            powerText.setText("0" + String.valueOf(progress));
        } else {
            powerText.setText("" + String.valueOf(progress));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saving happens once, when the finger leaves the bar. The boolean returned by setValueNum
        // chooses between the success and failure toasts.
        int power = seekBar.getProgress();
        if (PowerValue.setValueNum(power, this)) {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.task_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuManage.tasklist sees the item before the switch below also acts on it.
        new MenuManage().tasklist(item, this);
        switch (item.getItemId()) {
            case R.id.action_task_change:
                Intent change = new Intent(Power.this, Login.class);
                startActivity(change);
                break;
            case R.id.action_task_menu:
                Intent menu = new Intent(Power.this, MenuShow.class);
                startActivity(menu);
                break;
            // Back only finishes this page, so whichever activity is under it in the stack is
            // shown again.
            case R.id.action_task_back:
                finish();
                break;
            case R.id.action_task_out:
                // Closes all collected pages, then calls exit on a newly made SysApplication.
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
        // Only the first BACK press finishes the page, and repeats go to the default handling.
        // HOME starts the launcher in a new task and consumes the key.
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
    protected class BackOnclick implements View.OnClickListener {

        /**
         * The title bar's back button just finishes the page, the same as the first BACK press.
         */
        public void onClick(View v) {
            finish();
        }

    }
}
