/*
 * Lays out the cell management screen as a full-size list backed by a SceneState adapter, with a
 * footer button centered at the bottom. update reloads the merged cell list into the adapter and
 * clean empties it. The footer opens another screen through the activity only when a network check
 * finds a connection.
 */
package com.baidu;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeCellManActivity;
import com.baidu.input_epd.R;

public final class MainView extends RelativeLayout
  implements View.OnClickListener
{
  private Button footerButton;
  private ListView listView;
  private SceneState adapter;
  private ImeCellManActivity activity;
  
  public MainView(ImeCellManActivity activity)
  {
    super(activity);
    this.activity = activity;
    
    setGravity(1);
    
    this.listView = new ListView(getContext());
    addView(this.listView, new RelativeLayout.LayoutParams(-1, -1));
    
    this.footerButton = new Button(getContext());
    // The button is 282 by 42 units, scaled by AppState.sysScale.
    RelativeLayout.LayoutParams footerLayout = new RelativeLayout.LayoutParams((int)(282.0F * AppState.sysScale), (int)(42.0F * AppState.sysScale));
    // Rules 12 and 14 are RelativeLayout's ALIGN_PARENT_BOTTOM and CENTER_HORIZONTAL.
    footerLayout.addRule(12);
    footerLayout.addRule(14);
    footerLayout.setMargins(0, (int)(12.0F * AppState.sysScale), 0, (int)(12.0F * AppState.sysScale));
    addView(this.footerButton, footerLayout);
    
    this.adapter = new SceneState(activity, this.listView);
    this.listView.setAdapter(this.adapter);
    this.listView.setVerticalScrollBarEnabled(false);
    this.listView.setDividerHeight(0);
    
    // The bottom padding equals the button's 42 plus its 12 top and 12 bottom margins, 66 in all,
    // so the last row can scroll clear of the button.
    this.listView.setPadding(0, 0, 0, (int)(66.0F * AppState.sysScale));
    
    this.footerButton.setTextColor(getResources().getColorStateList(R.color.thm_store_footer_color));
    this.footerButton.setBackgroundResource(R.drawable.thm_store_footer_bkg);
    this.footerButton.setText(ImeCellManActivity.getAssetMessage()[20]);
    this.footerButton.setOnClickListener(this);
  }
  
  public void clean()
  {
    this.adapter.setCells(null, false);
  }
  
  public final void onClick(View v)
  {
    if (v == this.footerButton) {
      // Refreshes AppState.netStat
      DeviceInfo.isOnline(getContext());
      // A zero or negative status counts as offline and shows an alert instead.
      if (AppState.netStat <= 0) {
        ImeCellManActivity.alertError(ImeCellManActivity.getAssetMessage()[3], ImeCellManActivity.getAssetMessage()[16]);
      } else {
        this.activity.initView(3, false);
      }
    }
  }
  
  public void update()
  {
    this.adapter.setCells(CellManager.getMergedCells(), false);
  }
}
