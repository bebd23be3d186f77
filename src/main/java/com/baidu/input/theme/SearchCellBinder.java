package com.baidu.input.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.input_epd.R;

/**
 * Each list item view binder.
 */
class SearchCellBinder {
    /**
     * The type: 1 for history items, 2 for suggestion items.
     */
    public int type = 1;

    protected LayoutInflater mInflater;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public SearchCellBinder(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Bind cell.
     *
     * @param cellView Cell view.
     * @param string The string.
     * @param listener The OnClick listener.
     */
    public void bindCell(View cellView, String string, View.OnClickListener listener) {
        // cellView must come from createCellView, which sets the holder tag read here.
        CellViewHolder viewHolder = (CellViewHolder) cellView.getTag();
        viewHolder.textView.setText(string);
        viewHolder.textView.setOnClickListener(listener);
        // Type 1 (history) gets a clock icon at the start; any other type gets no icon.
        viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
                (type == 1) ? R.drawable.history_clock : 0, 0, 0, 0);
    }

    /**
     * After the new data binding.
     *
     * @param cellView Cell view.
     * @param position Each cell position.
     */
    public void onBindItem(View cellView, int position) {

    }

    /**
     * Fixed cell width.
     */
    public int getColumnWidth() {
        // 0 means no fixed size; the adapter then splits each row and page by weight.
        return 0;
    }

    /**
     * Fixed cell height.
     */
    public int getRowHeight() {
        return 0;
    }

    /**
     * Create cell view.
     */
    public View createCellView() {
        // Inflated without a parent because the adapter adds it to a row itself.
        View cellView = mInflater.inflate(R.layout.cell_search_item, null);
        CellViewHolder viewHolder = new CellViewHolder();
        viewHolder.textView = (TextView) cellView.findViewById(R.id.name);
        cellView.setTag(viewHolder);
        return cellView;
    }

    /**
     * Set the item type.
     *
     * @param type The item type.
     */
    public void setType(int type) {
        this.type = type;
    }
}
