/*
 * Shows a list of data categories with checkboxes and deletes the checked ones when the user
 * confirms. onCreate fills the list from two string arrays and connects the row click and the
 * select-all, clear and cancel buttons to helper listeners that call back into this activity.
 * clearSelected reads the four checkboxes by row position, runs each deletion helper with its flag
 * and schedules the app exit 400 ms later. Each helper returns without deleting when its flag is
 * false.
 */
package com.baidu.input_epd;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImeDataClearActivity extends ListActivity {
    ListView clearItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_clear);
        //获得各清除项目的标题和描述字符串数组
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        String[] titles = getResources().getStringArray(R.array.dataclear_item_titles);
        String[] descs = getResources().getStringArray(R.array.dataclear_item_descs);
        Map<String, String> map;
        // One row is built per description, so titles must have at least as many entries as descs.
        for (int i = 0; i < descs.length; i++) {
            map = new HashMap<String, String>();
            map.put("titles", titles[i]);
            map.put("descs", descs[i]);
            data.add(map);
        }
        //初始化listadapter
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.data_clear_items,
                new String[]{"titles", "descs"},
                new int[]{R.id.data_clear_item_title, R.id.data_clear_item_desc});
        setListAdapter(adapter);
        //获得listview对象，注册事件
        clearItemList = getListView();
        clearItemList.setOnItemClickListener(new DataClearItemClickListener(this));
        //左下按钮全选的事件注册
        Button clearAllBtn = (Button) findViewById(R.id.data_clear_btn_select_all);
        clearAllBtn.setOnClickListener(new SelectAllClickListener(this));
        //清除按钮的事件注册
        Button clearConBtn = (Button) findViewById(R.id.data_clear_btn_clear);
        clearConBtn.setOnClickListener(new ClearConfirmClickListener(this));
        //取消按钮的事件注册
        Button clearCanBtn = (Button) findViewById(R.id.data_clear_btn_cancel);
        clearCanBtn.setOnClickListener(new ClearCancelClickListener(this));
    }

    /**
     * 按照用户的选择清除相应的数据
     */
    final boolean clearSelected() {
        boolean selected;
        //按各项依次读取选择状态
        boolean clearUserGP = isItemChecked(0);
        //第2項
        boolean clearPlugin = isItemChecked(1);
        //第3項
        boolean clearPref = isItemChecked(2);
        //第四项
        boolean clearSysData = isItemChecked(3);
        //是否至少选中一项
        if (clearSysData || clearPref || clearUserGP || clearPlugin) {
            selected = true;
            Toast.makeText(this, R.string.dataclear_toast_clear_sucess, Toast.LENGTH_SHORT).show();
        } else selected = false;

        if (selected) {
            clearSysFiles(clearSysData);
            clearCache(clearUserGP);
            clearPrefs(clearPref);
            clearPluginStorage(clearPlugin);
            Handler handler = new Handler();//400ms之后退出
            handler.postDelayed(new ExitAppRunnable(this), 400);
        }
        // Returns false whether or not anything was cleared.
        return false;
    }

    private boolean isItemChecked(int position) {
        // The checkbox state is read from the row's on-screen view; a row with no attached view
        // counts as unchecked.
        LinearLayout item = (LinearLayout) clearItemList.getChildAt(position - clearItemList.getFirstVisiblePosition());
        if (item == null) return false;
        CheckBox check = (CheckBox) item.findViewById(R.id.data_clear_item_check);
        return check != null && check.isChecked();
    }

    private void clearSysFiles(boolean clear) {
        // Needs both the system path and the loaded string table, because one of the kept names
        // comes from atf[101].
        if (!clear || AppState.sysFilePath == null || AppStrings.atf == null) return;
        /*
         *找出“不需要清除的文件目录名称及文件名称”
         */
        String[] nameIgnores = {AppState.sysFilePath + AppStrings.atf[101], getFilesDir() + File.separator + "plugin_index"};
        SysFileManager.deleteDirExcept(AppState.sysFilePath, nameIgnores);
    }

    private void clearPrefs(boolean clear) {
        if (!clear) return;
        // Both names are built from the package name: the default preferences file and the guide
        // switch file in the app's shared_prefs directory.
        String prefs = getFilesDir().getParent() + File.separator + "shared_prefs/" + this.getPackageName() + "_preferences.xml";
        String swch = getFilesDir().getParent() + File.separator + "shared_prefs/" + this.getPackageName() + "_guideswitch.xml";
        SysFileManager.delete(prefs);
        SysFileManager.delete(swch);
    }

    private void clearCache(boolean clear) {
        if (clear && AppState.sysCachePath != null)
            SysFileManager.deleteDir(AppState.sysCachePath);
    }

    private void clearPluginStorage(boolean clear) {
        if (clear) {
            // Removes the plugin index file and the app_megapp directory beside the files
            // directory.
            SysFileManager.delete(getFilesDir() + File.separator + "plugin_index");
            SysFileManager.deleteDir(getFilesDir().getParent() + "/app_megapp");
        }
    }
}
