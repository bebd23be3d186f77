/*
 * Turns CellListItem rows into list item views for a GridAdapter. createItemView inflates a row
 * and caches its subviews in a CellViewHolder stored as the view's tag. bindItem fills that holder
 * and chooses by item type between a clickable link row with an arrow and a row with a download
 * button. It highlights the keyword in names and labels. onItemBound then paints alternating
 * backgrounds by row index.
 */
package com.baidu;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input_epd.R;

public class CellListRenderer extends GridItemSource {

    private String keyword;

    public CellListRenderer(Context context, String keyword) {
        super(context);
        this.keyword = keyword;
    }

    /**
     * Colors each non-overlapping occurrence of keyword, searching again from the end of each
     * match. For text "abcab" and keyword "ab", spans cover 0-2 and 3-5. Null text, or a null or
     * empty keyword, returns the text unchanged.
     */
    private CharSequence highlightKeyword(String text) {
        if (text == null || keyword == null || keyword.length() == 0) {
            return text;
        }
        int length = keyword.length();
        SpannableString span = new SpannableString(text);
        int index = text.indexOf(keyword);
        while (index >= 0) {
            span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.list_pressed)), index,
                    index + length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            index = text.indexOf(keyword, index + length);
        }
        return span;
    }

    @Override
    public void bindItem(View convertView, ResourceItem item) {
        CellListItem cell = (CellListItem) item;
        // Only type 2 items act as their own click listener. Other rows clear any listener left on
        // a recycled view.
        convertView.setOnClickListener(cell.type == 2 ? cell : null);
        convertView.setClickable(cell.type == 2);
        // The tag must be a CellViewHolder, so the view has to come from createItemView.
        CellViewHolder holder = (CellViewHolder) convertView.getTag();
        holder.nameView.setText(highlightKeyword(cell.name));
        String count = mContext.getResources().getString(R.string.cell_words_count, cell.count);
        holder.countView.setText(count);
        String label;
        // Separator characters in the label are replaced with spaces; a null or empty label is
        // used as is.
        if (TextUtils.isEmpty(cell.label)) {
            label = cell.label;
        } else {
            label = cell.label.replaceAll("[,|\ufffd\ufffd]", " ");
        }
        // Type 2 rows are links: an arrow and the label, no count. Type 4 rows show the count line
        // and the label. Any other type shows only the second count text as its description.
        if (cell.type == 2) {
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);
            holder.descView.setText(highlightKeyword(label));
        } else {
            holder.arrowView.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            if (cell.type == 4) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.descView.setText(highlightKeyword(label));
            } else {
                holder.countView.setVisibility(View.GONE);
                String countText = mContext.getResources().getString(R.string.cell_words_count2, cell.count);
                holder.descView.setText(countText);
            }
        }
        // A pending task of kind 3 forces button state 2. Otherwise item state 3 maps to 1 and
        // every other state to 0.
        if (cell.getTask((byte) 3) != null) {
            holder.downloadButton.setState(2);
        } else {
            holder.downloadButton.setState(cell.state != 3 ? 0 : 1);
        }
        holder.downloadButton.setOnClickListener(cell);
        holder.downloadButton.setTag(cell);
        // Stores the bound button on the item; with recycled views it refers to whichever row last
        // showed this item.
        cell.userData = holder.downloadButton;
    }

    @Override
    public void onItemBound(View view, int index) {
        if (view.isClickable()) {
            int id = index % 2 == 0 ? R.drawable.list_bkg_even : R.drawable.list_bkg_odd;
            view.setBackgroundResource(id);
        } else {
            int id = index % 2 == 0 ? R.color.list_even : R.color.list_odd;
            view.setBackgroundColor(mContext.getResources().getColor(id));
        }
    }

    /**
     * Item sizing plays no part in this list: the setters ignore their input and the getters
     * report 0.
     */
    @Override
    public void setItemWidth(int width) {
    }

    @Override
    public void setItemHeight(int height) {
    }

    @Override
    public int getItemWidth() {
        return 0;
    }

    @Override
    public int getItemHeight() {
        return 0;
    }

    @Override
    public View createItemView() {
        View view = mInflater.inflate(R.layout.cell_store_item, new FrameLayout(mContext));
        CellViewHolder holder = new CellViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.countView = (TextView) view.findViewById(R.id.size);
        holder.descView = (TextView) view.findViewById(R.id.desc);
        holder.downloadButton = (DownloadButton) view.findViewById(R.id.button);
        holder.arrowView = (ImageView) view.findViewById(R.id.arrow);
        view.setTag(holder);
        return view;
    }
}
