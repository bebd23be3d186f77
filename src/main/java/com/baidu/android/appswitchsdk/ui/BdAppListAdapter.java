/*
 * Builds the rows of a chooser list of apps that can handle an intent, and binds each row's label,
 * icon and radio button. The constructor checks the intent. Then rebuildList asks BdResConstants
 * for matching activities and reads a cached JSON config from shared preferences, which gives a
 * block list and per-package priorities. It drops blocked packages, gives the rest a priority and
 * sorts them. getView and bindView draw rows from the sorted list, and setSelection decides which
 * row shows as checked. isSupportByHeadApp reports whether one fixed package was among the
 * matches; that package is never shown as a row.
 */
package com.baidu.android.appswitchsdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.android.appswitchsdk.utils.BdAppListConfigData;
import com.baidu.android.appswitchsdk.utils.BdConfigParser;
import com.baidu.android.appswitchsdk.utils.BdLog;
import com.baidu.android.appswitchsdk.utils.BdResConstants;
import com.baidu.input_epd.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明
 * 弹出框列表适配器
 */
public class BdAppListAdapter extends BaseAdapter {
    /**
     * Default priorities for packages with no configured priority. Lower values sort first, so the
     * two hard-coded browser packages (7) come before every other unconfigured app (15).
     */
    private static final int PRIORITY_MIDDLE = 7;
    private static final int PRIORITY_LOW = 15;
    /**
     * Blocked even when no config is cached; config entries can add more packages to the same
     * block list.
     */
    private static final String BLACK_TB = "com.taobao.taobao";

    PackageManager mPm;
    private Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Holds DisplayResolveInfo rows in sorted order; rebuildList clears and refills it.
     */
    private List mList;
    /**
     * Adapter position whose radio button is checked; the default -1 checks none.
     */
    private int mSelection = -1;
    /**
     * Set by rebuildList when the matched activities include the fixed package it checks for.
     */
    private boolean mIsSupportedByHeadApp = false;

    public BdAppListAdapter(Context context, Intent intent) {
        mContext = context;
        mPm = context.getPackageManager();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = new ArrayList();
        // With an invalid intent the list stays empty, so getCount returns 0.
        if (isValidIntent(intent)) {
            rebuildList(intent);
        }
    }

    /**
     * Valid means a non-empty action plus a data URI whose string form is non-empty.
     */
    private boolean isValidIntent(Intent intent) {
        if (TextUtils.isEmpty(intent.getAction())
                || intent.getData() == null
                || TextUtils.isEmpty(intent.getData().toString())) {
            return false;
        }

        return true;
    }

    private void rebuildList(Intent intent) {
        List<ResolveInfo> list = BdResConstants
                .getSupportActivities(mContext, intent);
        // Clearing first keeps a repeated rebuild from duplicating rows.
        mList.clear();

        HashMap<String, String> priorityMap = new HashMap<String, String>();
        List<String> blackList = new ArrayList<String>();
        blackList.add(BLACK_TB);

        //读取本地缓存的配置
        SharedPreferences preferences = mContext.getSharedPreferences(BdResConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // An empty string means no config is cached; then only the fixed block entry and the
        // default priorities apply.
        String str = preferences.getString("CONFIG_JSON", "");

        if (!TextUtils.isEmpty(str)) {
            JSONArray jsonArray = null;
            try {
                // Malformed JSON is only logged; jsonArray stays null and the whole config is
                // ignored.
                jsonArray = new JSONArray(str);
            } catch (JSONException e) {
                BdLog.e(e.toString());
            }
            if (jsonArray != null) {
                BdAppListConfigData itemData = null;
                List<BdAppListConfigData> appConfigData = new ArrayList<>();
                try {
                    // A JSONException partway through stops the loop, but entries already read
                    // stay in blackList and priorityMap.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        itemData = BdConfigParser.parseConfigItemData((JSONObject) jsonArray.get(i));
                        if (itemData != null) {
                            // Only the exact string "1" blocks a package.
                            if (itemData.mBlack.equals(BdConfigParser.CONFIG_VALUE_BLOCK_TRUE)) {
                                blackList.add(itemData.mPackage);
                            }
                            // If a package appears more than once, the later entry's priority
                            // overwrites the earlier one.
                            priorityMap.put(itemData.mPackage, itemData.mPriority);
                            appConfigData.add(itemData);
                        }
                    }
                } catch (JSONException e) {
                    BdLog.e(e.toString());
                }
            }
        }
        if (list != null) {
            final int N = list.size();
            DisplayResolveInfo info = null;
            for (int i = 0; i < N; i++) {
                // This check runs before the block-list check, so this package sets the flag but
                // never becomes a row.
                if (list.get(i).activityInfo.packageName.equals("com.baidu.browser.apps")) { //是否支持头部插件
                    mIsSupportedByHeadApp = true;
                    continue;
                }
                // The icon and label are loaded for every match, including blocked ones, before
                // the block check.
                info = new DisplayResolveInfo(this, list.get(i));
                if (!blackList.contains(list.get(i).activityInfo.packageName)) {
                    if (priorityMap.get(list.get(i).activityInfo.packageName) != null) {
                        // The configured string is parsed as a decimal integer; for example "1"
                        // puts the app ahead of the defaults 7 and 15.
                        info.priority = Integer.valueOf(priorityMap.get(list.get(i).activityInfo.packageName));
                    } else {
                        if (list.get(i).activityInfo.packageName.equals("com.android.chrome")
                                || list.get(i).activityInfo.packageName.equals("com.android.browser")) {
                            info.priority = PRIORITY_MIDDLE;
                        } else {
                            info.priority = PRIORITY_LOW;
                        }
                    }
                    mList.add(info);
                }
            }
        }
        // Positive priorities come before zero or negative ones, and order is ascending within
        // each group. For example 15, 0, 7, 1 sorts to 1, 7, 15, 0. Collections.sort is stable, so
        // rows with equal priority keep the order of the resolved activities.
        Collections.sort(mList, new Comparator<DisplayResolveInfo>() {
            @Override
            public int compare(DisplayResolveInfo lhs, DisplayResolveInfo rhs) {
                if (lhs.priority > 0 || rhs.priority > 0) {
                    if (lhs.priority > 0 && rhs.priority <= 0) {
                        return -1;
                    } else if (lhs.priority <= 0 && rhs.priority > 0) {
                        return 1;
                    }
                    return ((lhs.priority < rhs.priority) ? -1 : (lhs.priority == rhs.priority ? 0 : 1));
                } else {
                    return ((lhs.priority < rhs.priority) ? -1 : (lhs.priority == rhs.priority ? 0 : 1));
                }
            }

        });
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * Returns the empty string for any position outside the list instead of throwing.
     */
    public String getItemPackageName(int position) {
        if (position >= 0 && position < mList.size()) {
            DisplayResolveInfo info = (DisplayResolveInfo) mList.get(position);
            if (info != null) {
                return info.packageName;
            }
        }
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in. The ViewHolder stored as the
        // tag saves repeated findViewById calls on reuse.
        if (contView == null) {
            contView = mInflater.inflate(BdResConstants.getLayoutResources(mContext, "appswitch_list_item"), parent, false);
            final ViewHolder holder = new ViewHolder(contView);
            contView.setTag(holder);
        }

        // Every bind sets the radio state again, so a recycled row never keeps the check from an
        // earlier position.
        bindView(contView, (DisplayResolveInfo) mList.get(position), mSelection == position ? true : false);

        return contView;
    }

    private void bindView(View contView, DisplayResolveInfo datasource, boolean isSelected) {
        final ViewHolder holder = (ViewHolder) contView.getTag();
        holder.title.setText(datasource.displayLabel);
        holder.icon.setImageDrawable(datasource.displayIcon);
        holder.selected.setChecked(isSelected);
    }

    /**
     * Caches the three child views of one row layout.
     */
    static class ViewHolder {
        public TextView title;
        public ImageView icon;
        public RadioButton selected;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.appswitchListItemTitle);
            icon = (ImageView) view.findViewById(R.id.appswitchListItemIcon);
            selected = (RadioButton) view.findViewById(R.id.appswitchListItemBtnRadio);
        }
    }

    public boolean isSupportByHeadApp() {
        return mIsSupportedByHeadApp;
    }

    /**
     * Only stores the position; rows show the change the next time getView runs for them.
     */
    public void setSelection(int selection) {
        mSelection = selection;
    }

    /**
     * One row: an icon and label loaded once from the PackageManager when it is built, the package
     * name, and a sort priority that rebuildList assigns.
     */
    final class DisplayResolveInfo {
        Drawable displayIcon;
        CharSequence displayLabel;
        String packageName;
        int priority;

        DisplayResolveInfo(BdAppListAdapter adapter, ResolveInfo riOrig) {
            displayIcon = riOrig.loadIcon(adapter.mPm);
            displayLabel = riOrig.loadLabel(adapter.mPm);
            packageName = riOrig.activityInfo.packageName;
        }
    }
}
