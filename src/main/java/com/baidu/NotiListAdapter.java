/*
 * Binds the notification center's records to list rows and keeps a per-row selection array for a
 * check mode used for bulk deletion. NotiListView turns check mode on with setCheckMode, which
 * sizes the array to the current record count. Row taps and box changes then go through
 * setSelection, which recounts the selection and reports it to the listener, and delete removes
 * the marked records from the center. Outside check mode, a row tap schedules a ShowDetailTask
 * that opens the record in the activity.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class NotiListAdapter extends BaseAdapter implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    NotificationCenter data;
    Context mContext;
    private LayoutInflater mInflater;
    private boolean checkMode;
    /**
     * Holds one flag per record, indexed by list position; it is null outside check mode, so any
     * code that reads it must run in check mode.
     */
    private boolean[] checked;

    private SelectionListener selectionListener;

    public NotiListAdapter(Context context, NotificationCenter notificationCenter) {
        data = notificationCenter;
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, drawn with saturation 0 and paint alpha
     * 0x80, so the icon is grey at about half opacity; the input bitmap is not changed.
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap bmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmap);
        Paint paint = new Paint();
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(0.f);
        paint.setColorFilter(new ColorMatrixColorFilter(saturation));
        paint.setAlpha(0x80);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return bmap;
    }

    /**
     * Entering check mode always starts with every box cleared, and leaving it drops the array;
     * the listener is replaced in both cases.
     */
    public void setCheckMode(boolean check, SelectionListener listener) {
        checkMode = check;
        selectionListener = listener;
        if (check) {
            checked = new boolean[data.getCount()];
            setAllChecked(false);
        } else {
            checked = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Needs check mode, because checked must exist; it sets every flag without calling the
     * selection listener.
     */
    public void setAllChecked(boolean check) {
        for (int i = 0; i < checked.length; i++) {
            checked[i] = check;
        }
        notifyDataSetChanged();
    }

    public void delete() {
        if (data == null || checked == null) {
            return;
        }
        // Walks from the end so that each removal leaves the positions not yet visited unchanged;
        // for example, with 0 and 2 marked, 2 goes first and 0 still points at the right record.
        for (int i = data.getCount() - 1; i >= 0; i--) {
            if (checked[i]) {
                data.removeAt(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Records are fetched from the center by position instead, as getView and ShowDetailTask
        // do.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Reuses a recycled row when the list offers one, so everything below resets the row for
        // this position, including the alternating even and odd background.
        if (row == null) {
            row = mInflater.inflate(R.layout.noti_list_item, null);
        }
        CachedResource item = data.getItem(position);

        // 背景色
        if (position % 2 == 0) {
            row.setBackgroundResource(R.drawable.list_bkg_even);
        } else {
            row.setBackgroundResource(R.drawable.list_bkg_odd);
        }
        // row监听(会覆盖掉自定义的listener)
        row.setTag(position);
        // The position tag is how onClick finds the record; the row's listener is set again on
        // every bind.
        row.setOnClickListener(this);

        // 设置标题，时间，以及CheckBox Visibility
        // 标题 && 时间
        if (null != item) {
            TextView textView = (TextView) row.findViewById(R.id.noti_item_title);
            textView.setText(item.title);
            ((TextView) row.findViewById(R.id.noti_item_date))
                    .setText(new SimpleDateFormat(AppStrings.dateFormats[13]).format(new Date(item.timestamp)));

            int icon = 0;
            int iconRead = 0;
            ImageView iconView = (ImageView) row.findViewById(R.id.noti_item_icon);
            switch (item.type) {
                case 0x08://ciku
                case 0x09://ciku
                case 0x0a://ciku
                case 0x0b://ciku
                case 0x0c://ciku
                case 0x11:
                    icon = R.drawable.noti_ciku;
                    iconRead = R.drawable.noti_ciku_read;
                    break;
                case 0x12:
                case 0x13:
                    icon = R.drawable.noti_skin;
                    iconRead = R.drawable.noti_skin_read;
                    break;
                case 0x20:
                    icon = R.drawable.noti_event;
                    iconRead = R.drawable.noti_event_read;
                    break;
                default:
                    icon = R.drawable.noti_icon;
                    iconRead = R.drawable.noti_icon_read;
                    break;
            }

            // Unread rows get dark text and the colour icon. Read rows get grey text and either a
            // greyed copy of the colour icon, when the screen scale is 1.25 or less, or the
            // separate read icon above that scale.
            if (!item.read) {
                textView.setTextColor(0xFF424242);
                iconView.setImageResource(icon);
            } else {
                textView.setTextColor(0xFF9E9E9E);
                if (AppState.sysScale <= 1.25f) {
                    iconView.setImageBitmap(toGrayscale(BitmapFactory.decodeResource(mContext.getResources(), icon)));
                } else {
                    iconView.setImageResource(iconRead);
                }
            }

            // CheckBox 监听
            CheckBox box = (CheckBox) row.findViewById(R.id.noti_item_check);
            box.setTag(position);
            if (checkMode) {
                box.setVisibility(View.VISIBLE);
                // The box state comes from the array, so a recycled row shows this position's
                // selection.
                box.setChecked(checked[position]); //手工设置状态,如果用户能点
                box.setOnCheckedChangeListener(this);
            } else {
                box.setVisibility(View.GONE);
                box.setOnCheckedChangeListener(null);
            }

            // Row height is 66 multiplied by the screen scale; for example, a scale of 1.5 gives
            // 99 pixels.
            row.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, (int) (AppState.sysScale * 66)));
        }

        return row;
    }

    // CheckBox Listener
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag set in getView gives the position to update.
        int position = (Integer) buttonView.getTag();
        setSelection(position, isChecked);
    }

    // OnClick Listener
    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        if (checkMode) {
            // In check mode a row tap toggles its flag instead of opening the record.
            setSelection(position, !checked[position]);
        } else {
            // Opens the detail through a ShowDetailTask posted 20 ms later on the row, rather than
            // inside the click handler.
            v.postDelayed(new ShowDetailTask(this, position), 20);
        }
    }

    public void setSelection(int position, boolean select) {
        // Ignores calls outside check mode and positions beyond the array.
        if (checked == null || position < 0 || position >= checked.length) {
            return;
        }
        checked[position] = select;
        // Recounts every flag instead of keeping a running total, so the count is still right
        // after setAllChecked has changed flags without reporting.
        int count = 0;
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                count++;
            }
        }
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(count);
        }
        notifyDataSetChanged();
    }

}
