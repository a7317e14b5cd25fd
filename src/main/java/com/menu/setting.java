/*
 * Builds a grid of sub-menu icons for the signed-in user. onCreate fetches the user's full menu
 * list through ConnectServer on a helper thread, waiting up to UserInfo.time ms. It keeps the
 * entries whose parentid equals the Menu_Id extra and binds their icons to the GridView. Each grid
 * item carries its entry's index in listmap as "sequence"; ItemClickListener uses that index to
 * find the entry and start an intent whose action is the entry's Menu_Url, passing its Menu_Id
 * along. Back from the title bar, the options menu or the BACK key opens MenuShow and finishes
 * this page.
 */
package com.menu;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.Toast;

import com.Exception.MESMobileBase.R;
import com.Lorvetro.DAO.ConnectServer;
import com.Lorvetro.DAO.MenuManage;
import com.Lorvetro.DAO.SysApplication;
import com.Lorvetro.DAO.TimerTasker;
import com.Lorvetro.DAO.UserInfo;
import com.util.ActivityCollector;
import com.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class setting extends Activity {
    private String getvalueString;
    private Thread newThread;
    /**
     * Holds the whole parsed ValueList without filtering. Grid items refer back to it by index, so
     * it must not be reordered while the grid is shown.
     */
    List<Map<String, String>> listmap;
    /**
     * Backing list for the grid's SimpleAdapter. Each entry holds ItemImage, sequence and menu_Id.
     */
    ArrayList<HashMap<String, Object>> lstImageItem;
    public static String Menu_id_2_setting;
    /**
     * The Menu_Id extra from the starting intent; only entries whose parentid equals it are shown.
     */
    private String Menu_Id_2_setting;
    /**
     * 声明控件
     */
    private Button btnBack;
    private TextView tvTitle;
    public TimerTasker.MyTimerTask mTimerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getvalueString = "";
        this.newThread = null;
        this.lstImageItem = new ArrayList<HashMap<String, Object>>();
        ActivityCollector.addActivity(this);
        this.setTheme(R.style.CustomTheme);
        super.onCreate(savedInstanceState);
        // FEATURE_CUSTOM_TITLE must be requested before setContentView; setFeatureInt then fills
        // the title bar with R.layout.title, which holds the title text and back button looked up
        // below.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.activity_setting);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        // Also registered with the SysApplication instance, in addition to ActivityCollector
        // above.
        SysApplication.getInstance().addActivity(this);
        final GridView gridView = (GridView)this.findViewById(R.id.setting_gridview);
        this.tvTitle = (TextView)this.findViewById(R.id.title_Titletext);
        this.tvTitle.setText("\u8bbe\u7f6e");
        this.btnBack = (Button)this.findViewById(R.id.title_TitleBackBtn);
        this.btnBack.setOnClickListener(new BackOnclick());
        Intent intent = this.getIntent();
        // When the extra is missing this is null, no parentid string equals it, and the grid stays
        // empty.
        this.Menu_Id_2_setting = intent.getStringExtra("Menu_Id");
        this.newThread = new Thread() {
            @Override
            public void run() {
                ConnectServer connectServer = new ConnectServer();
                HashMap<String, String> hashMap = new HashMap<String, String>();
                // The request is keyed by UserInfo.UserUUID, so that static field must already be
                // set when this page opens.
                hashMap.put("userid", UserInfo.UserUUID);
                try {
                    setting.this.getvalueString = connectServer.Returnvalue("Get_Pda_MenuByUser", hashMap);
                }
                catch (final Exception ex) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(setting.this, ex.getMessage(), 49).show();
                        }
                    });
                }
            }
        };
        this.newThread.start();
        try {
            // The UI thread waits at most UserInfo.time ms. The helper thread is then interrupted,
            // and whatever getvalueString holds is parsed, which is "" if no reply arrived.
            this.newThread.join(UserInfo.time);
        }
        catch (InterruptedException e) {}
        this.newThread.interrupt();
        // Count and ValueList are read only when Flag is "true"; a reply without Flag, or no
        // reply, is a connection failure.
        final Map totalMap = JsonUtil.json2Map(this.getvalueString);
        final List<String> list = new ArrayList<String>();
        if ("true".equals(totalMap.get("Flag"))) {
            // A Count of "0" shows the no-application toast and leaves lstImageItem empty, but the
            // grid is still set up below.
            if (Integer.parseInt((String) totalMap.get("Count")) == 0) {
                Toast.makeText(this, "\u76ee\u524d\u5e94\u7528\u4e0b\u6ca1\u6709\u5e94\u7528", Toast.LENGTH_SHORT).show();
                list.add(",,,,,");
            }
            else {
                // ValueList is compared as text, so only the exact string "[]" counts as an empty
                // list.
                if (!totalMap.get("ValueList").equals("[]")) {
                    this.listmap = JsonUtil.json2ListMap((String) totalMap.get("ValueList"));
                    // Only children of Menu_Id_2_setting are kept, but sequence records the index
                    // in the full list. For example, if entries 0 and 3 match, the grid holds
                    // sequences "0" and "3", and grid position 1 leads back to listmap index 3.
                    for (int i = 0; i < this.listmap.size(); ++i) {
                        final Map<String, String> map = this.listmap.get(i);
                        if (map.get("parentid").equals(this.Menu_Id_2_setting)) {
                            final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            hashMap.put("ItemImage", map.get("Menu_icon"));
                            hashMap.put("sequence", String.valueOf(i));
                            hashMap.put("menu_Id", map.get("Menu_Id"));
                            this.lstImageItem.add(hashMap);
                        }
                    }
                }
                else {
                    Toast.makeText(this, "\u76ee\u524d\u5e94\u7528\u4e0b\u6ca1\u6709\u5e94\u7528", Toast.LENGTH_SHORT).show();
                }
            }
            // SimpleAdapter puts each item's ItemImage value into the R.id.ItemImage view of a
            // night_item cell.
            gridView.setAdapter(new SimpleAdapter(this, this.lstImageItem, R.layout.night_item, new String[] { "ItemImage" }, new int[] { R.id.ItemImage }));
            gridView.setOnItemClickListener(new ItemClickListener());
            // The keyguard manager is stored in a static TimerTasker field. If the keyguard's
            // restricted input mode is active, the whole process exits here.
            TimerTasker.keyguardManager = (KeyguardManager)this.getSystemService(KEYGUARD_SERVICE);
            if (TimerTasker.keyguardManager.inKeyguardRestrictedInputMode()) {
                System.exit(0);
            }
        }
        else {
            // On failure the reply is cleared and the grid is left without an adapter or click
            // listener.
            this.getvalueString = "";
            Toast.makeText(this, "\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        // Every touch updates TimerTasker.mLastActionTime before normal dispatch; bcount is not
        // changed here.
        TimerTasker.mLastActionTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.task_list, menu);
        return true;
    }

    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // MenuManage.tasklist sees the item before the switch below also acts on it.
        new MenuManage().tasklist(menuItem, this);
        switch (menuItem.getItemId()) {
            case R.id.action_task_change: {
                this.startActivity(new Intent(this, Login.class));
                break;
            }
            case R.id.action_task_menu: {
                this.startActivity(new Intent(this, MenuShow.class));
                break;
            }
            // Back opens MenuShow and finishes this page, the same as the BACK key and the title
            // button.
            case R.id.action_task_back: {
                this.startActivity(new Intent(this, MenuShow.class));
                this.finish();
                break;
            }
            case R.id.action_task_out: {
                final SysApplication sysApplication = new SysApplication();
                ActivityCollector.finishAll();
                sysApplication.exit();
                break;
            }
        }
        return true;
    }

    /**
     * HOME starts the launcher in a new task and consumes the key. BACK opens MenuShow and
     * finishes this page, but only on the first press; repeats fall through to the default
     * handling.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME: {
                final Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                this.startActivity(intent);
                return true;
            }
            case KeyEvent.KEYCODE_BACK: {
                if (event.getRepeatCount() == 0) {
                    this.startActivity(new Intent(this, MenuShow.class));
                    this.finish();
                    return true;
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Reads the clicked item's sequence and scans listmap for the entry at that index.
            // That entry's Menu_Url becomes the intent action, and its Menu_Id is passed as the
            // Menu_Id extra.
            final String sequence = (String) ((HashMap) parent.getItemAtPosition(position)).get("sequence");
            for (int i = 0; i < setting.this.listmap.size(); ++i) {
                final Map<String, String> map = setting.this.listmap.get(i);
                if (sequence.equals(String.valueOf(i))) {
                    final Intent intent = new Intent(map.get("Menu_Url"));
                    intent.putExtra("Menu_Id", map.get("Menu_Id"));
                    setting.this.startActivity(intent);
                    Log.e("Menu_Url", map.get("Menu_Url"));
                }
            }
        }
    }

    /**
     * The title bar's back button opens MenuShow and finishes this page, the same as the first
     * BACK press.
     */
    protected class BackOnclick implements View.OnClickListener {
        public void onClick(final View view) {
            final Intent intent = new Intent(setting.this, MenuShow.class);
            setting.this.startActivity(intent);
            setting.this.finish();
        }
    }
}
