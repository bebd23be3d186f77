/*
 * Builds the list of apps offered for sharing and sends the share when one is picked.
 * loadShareConfig must run first: it parses config lines into shareMap and stores the indices of
 * the two trailing label lines in shareController. queryShareTargets then asks PackageManager for
 * activities that accept a JPEG SEND, keeps those whose package or activity name appears in
 * shareMap, inserts them by priority and appends a "more" entry. onItemClick adjusts shareIntent
 * for the chosen target and share type, then starts it, passes it to WxShareHelper or opens the
 * system chooser.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;
import com.baidu.input_epd.wxapi.WxShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShareTargetAdapter
  extends BaseAdapter
  implements AdapterView.OnItemClickListener
{
  Context mContext;
  List resolveList;
  /**
   * Maps a configured package or activity name to its line order and label, joined by one space.
   */
  HashMap shareMap;
  /**
   * Kept sorted by ascending priority, with the "more" entry last.
   */
  List shareItems;
  Intent shareIntent;
  ListView listView;
  ShareView shareController;
  PackageManager packageManager;
  
  public ShareTargetAdapter(Context context, Intent shareIntent, ListView listView, ShareView shareController)
  {
    mContext = context;
    this.shareIntent = shareIntent;
    this.listView = listView;
    this.shareController = shareController;
  }
  
  // Returns the position before the first item with a higher priority value
  private int findInsertIndex(byte priority)
  {
    // Equal priorities keep arrival order: with priorities 0, 2, 2, 5, inserting 2 returns 3.
    for (int i = 0; i < shareItems.size(); i++) {
      if (((ShareTarget)shareItems.get(i)).getPriority() > priority) {
        return i;
      }
    }
    return shareItems.size();
  }
  
  private void appendShareText(Intent intent, String packageName)
  {
    // Copies the target-specific text extra into both the standard text extra and sms_body; if
    // that extra is absent, nothing changes.
    String key = resolveEmojiKey(packageName);
    if (key != null)
    {
      String text = intent.getStringExtra(key);
      if (text != null)
      {
        if (intent == null) {
          return;
        }
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.putExtra("sms_body", text);
      }
    }
  }
  
  private String resolveEmojiKey(String packageName)
  {
    if (packageName.equals("com.tencent.mobileqq")) {
      return "emojiQQ";
    }
    if (packageName.equals("com.tencent.mm")) {
      return "emojiWeixin";
    }
    // Any package other than the two checked falls back to this key.
    return "emojiSms";
  }
  
  public void loadShareConfig(String fileName)
  {
    shareMap = new HashMap();
    AppStrings.shareStrings = SysFileManager.read(mContext, fileName);
    shareController.shareState = 0;
    shareController.shareFlags = ((byte)(AppStrings.shareStrings.length - 3));
    shareController.pendingFlag = ((byte)(AppStrings.shareStrings.length - 2));
    shareController.chooserIndex = ((byte)(AppStrings.shareStrings.length - 1));
    int i = shareController.shareState;
    while (i <= shareController.shareFlags)
    {
      // Each line is "<package or activity> <label>"; the map value gets the line's order prepended
      String[] parts = AppStrings.shareStrings[i].split(" ");
      if ((parts != null) && (parts.length == 2)) {
        shareMap.put(parts[0], i - shareController.shareState + " " + parts[1]);
      }
      i++;
    }
  }
  
  @Override
  public int getCount()
  {
    // shareItems is created in queryShareTargets, which must run before the list asks for a count.
    return shareItems.size();
  }
  
  @Override
  public Object getItem(int position)
  {
    if ((shareItems != null) && (position < shareItems.size())) {
      return shareItems.get(position);
    }
    return null;
  }
  
  @Override
  public long getItemId(int position)
  {
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view = convertView;
    if (view == null) {
      // A recycled view keeps its layout, and only the label and icon are reset.
      view = ((LayoutInflater)mContext.getSystemService("layout_inflater")).inflate(R.layout.share_item, null);
    }
    Object item = getItem(position);
    if (item != null)
    {
      ((TextView)view.findViewById(R.id.share_label)).setText(((ShareTarget)item).getDescription());
      ((ImageView)view.findViewById(R.id.share_icon)).setImageDrawable(((ShareTarget)item).getIcon());
    }
    return view;
  }
  
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    Object item = getItem(position);
    if (item != null)
    {
      ShareTarget target = (ShareTarget)item;
      String packageName = target.getPackageName();
      String className = target.getClassName();
      if ((packageName != null) && (className != null))
      {
        // Type 2 sets the text extras before the removal below, so for the image activity of the
        // isWeChat package the removal wins when wx_stay_text is false.
        if (shareController.getShareType() == 2) {
          appendShareText(shareIntent, packageName);
        }
        boolean isWeChat = packageName.equals("com.tencent.mm");
        boolean isWeChatImage;
        if ((isWeChat) && (className.equals("com.tencent.mm.ui.tools.ShareImgUI"))) {
          isWeChatImage = true;
        } else {
          isWeChatImage = false;
        }
        boolean isQQ = packageName.equals("com.tencent.mobileqq");
        // The default of true means text is stripped only when the caller set wx_stay_text to
        // false.
        if ((isWeChatImage) && (!shareIntent.getBooleanExtra("wx_stay_text", true)))
        {
          shareIntent.removeExtra("sms_body");
          shareIntent.removeExtra("android.intent.extra.TEXT");
        }
        // A GIF share to that image activity goes through WxShareHelper, so no intent is started.
        if ((shareController.getShareType() == 3) && (isWeChatImage))
        {
          String gifPath = shareIntent.getStringExtra("gifPath");
          String gifThumbPath = shareIntent.getStringExtra("gifThumbPath");
          if ((gifPath != null) && (gifThumbPath != null)) {
            WxShareHelper.shareGif(gifPath, gifThumbPath);
          }
        }
        else if ((shareController.getShareType() == 6) && (isWeChat) && (shareIntent.getStringExtra("title") != null) && (shareIntent.getStringExtra("webUrl") != null) && (shareIntent.getStringExtra("description") != null))
        {
          WxShareHelper.shareWebPage(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.noti), shareIntent.getStringExtra("title"), shareIntent.getStringExtra("webUrl"), shareIntent.getStringExtra("description"), isWeChatImage);
        }
        else
        {
          if ((shareController.getShareType() == 3) && (isQQ))
          {
            String gifPath = shareIntent.getStringExtra("gifPath");
            if (gifPath != null) {
              shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + gifPath));
            }
          }
          // The explicit component makes only the picked activity receive the intent.
          shareIntent.setClassName(packageName, className);
          mContext.startActivity(shareIntent);
        }
        ((Activity)mContext).finish();
      }
      else
      {
        // The "more" entry opens the system chooser
        Intent intent = new Intent();
        // The fresh intent copies action, type and extras but no component, so the chooser can
        // list every handler.
        intent.setAction(shareIntent.getAction());
        intent.setType(shareIntent.getType());
        intent.putExtras(shareIntent);
        mContext.startActivity(Intent.createChooser(intent, AppStrings.shareStrings[shareController.chooserIndex]));
      }
    }
  }
  
  public boolean queryShareTargets()
  {
    Intent queryIntent = new Intent("android.intent.action.SEND", null);
    queryIntent.addCategory("android.intent.category.DEFAULT");
    // Only SEND handlers for image/jpeg are listed, whatever the share type.
    queryIntent.setType("image/jpeg");
    packageManager = mContext.getPackageManager();
    resolveList = packageManager.queryIntentActivities(queryIntent, 0);
    if (shareItems == null) {
      shareItems = new ArrayList();
    }
    Iterator iterator = resolveList.iterator();
    while (iterator.hasNext())
    {
      ResolveInfo resolveInfo = (ResolveInfo)iterator.next();
      String packageName = resolveInfo.activityInfo.packageName;
      String activityName = resolveInfo.activityInfo.name;
      if ((shareMap.containsKey(resolveInfo.activityInfo.packageName)) || (shareMap.containsKey(resolveInfo.activityInfo.name)))
      {
        // A package key takes precedence over an activity-name key when both are configured.
        String entry = (String)shareMap.get(packageName);
        if (entry == null) {
          entry = (String)shareMap.get(activityName);
        }
        String[] parts = entry.split(" ");
        // The priority is the config line's order, so earlier lines sort first.
        byte priority = Integer.valueOf(parts[0]).byteValue();
        String label = parts[1];
        int index = findInsertIndex(priority);
        ShareTarget target = new ShareTarget(packageName, activityName, label, resolveInfo.loadIcon(packageManager), priority);
        // With an empty list the index is already 0, so both branches insert at the same place.
        if (shareItems.size() == 0) {
          shareItems.add(target);
        } else {
          shareItems.add(index, target);
        }
      }
    }
    boolean found;
    if (shareItems.size() == 0)
    {
      found = false;
    }
    else
    {
      // Null package and class make onItemClick open the chooser; this entry is appended only when
      // at least one target matched, otherwise the list stays empty and false is returned.
      shareItems.add(new ShareTarget(null, null, AppStrings.shareStrings[shareController.pendingFlag], mContext.getResources().getDrawable(R.drawable.share_more), (byte)6));
      found = true;
    }
    return found;
  }
}
