/*
 * List adapter for the search screen that shows history entries first, then suggestions, and a
 * footer row only when there are no suggestions but some history. getItemViewType decides the kind
 * of each position from the two list sizes, and getItem and getView follow that kind. Each history
 * or suggestion row keeps a SearchItemHolder whose arrow button reports clicks back to the
 * activity.
 */
package com.baidu.input_epd;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List适配器
 */
class SearchListAdapter extends BaseAdapter {
    final ImeSearchActivity activity;
    private final LayoutInflater inflater;

    /**
     * 候选词列表
     */
    private List suggestList;
    /**
     * 搜索历史记录集合
     */
    private List historyList;

    /**
     * 构造方法.
     * @param parent 所属的搜索界面
     * @param history 历史记录
     * @param suggest 候选词
     */
    public SearchListAdapter(
            ImeSearchActivity parent, List history, List suggest) {
        this.activity = parent;
        this.historyList = history;
        this.suggestList = suggest;
        inflater = LayoutInflater.from(parent);
    }

    /**
     * 如果候选词列表为空，而且历史记录不为空，那么应当显示footer
     * @return 是否显示footer
     */
    private boolean shouldShowFooter() {
        // For example, 2 history items and 0 suggestions give true. When both lists are empty the
        // result is false, so an empty adapter shows nothing.
        return (suggestList.size() == 0) && (historyList.size() > 0);
    }

    /**
     * 获得列表长度.
     * @return 列表长度
     */
    public int getCount() {
        // With 2 history items and 3 suggestions the count is 5. With 2 history items and no
        // suggestions it is 3, and the last row is the footer.
        return shouldShowFooter() ? historyList.size() + suggestList.size() + 1
                : historyList.size() + suggestList.size();
    }

    /**
     * 根据指定位置获取元素.
     * @param position 位置
     * @return 元素对象
     */
    @Override
    public Object getItem(int position) {
        // Suggestion positions are shifted by the history size, so with 2 history items position 3
        // maps to suggestList index 1. The footer position returns null.
        return (getItemViewType(position) == 0) ?
                historyList.get(position) :
                ((1 == getItemViewType(position)) ?
                suggestList.get(position - historyList.size()) : null);
    }

    /**
     * 获取元素Id.
     * @param position 元素的位置
     * @return 传入的position
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // History positions come first. The footer test also needs shouldShowFooter, because
        // without it the last suggestion row would be treated as the footer.
        if (position < historyList.size())
            return 0;
        else if (position == (getCount() - 1) && shouldShowFooter())
            return 2;

        return 1;
    }

    /**
     * 提取元素的View.
     * @param position 元素所在位置
     * @param convertView 老的View
     * @param parent 父亲View
     * @return 提取完成后的View
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Footer rows skip the holder entirely, so only history and suggestion rows carry the
        // arrow listener.
        int type = getItemViewType(position);
        if ((type == 0) || (1 == type)) {
            SearchItemHolder holder;
            View view;
            final String text = String.valueOf(getItem(position));
            // A new view gets one holder and one click listener. The listener reads the holder's
            // fields at click time, so rebinding them below is enough when the view is reused.
            if (null == convertView) {
                if (type == 0)
                    view = inflater.inflate(R.layout.search_history_list_item, null);
                else if (1 == type)
                    view = inflater.inflate(R.layout.search_suggest_list_item, null);
                else
                    view = null;
                holder = new SearchItemHolder(this);
                holder.textView = (TextView) view.findViewById(R.id.text);
                holder.upButton = view.findViewById(R.id.upBtn);

                holder.upButton.setOnClickListener(new SearchItemClickListener(this, holder));
                view.setTag(holder);
            } else {
                // Reuse assumes convertView has the same view type, which the list ensures because
                // getViewTypeCount and getItemViewType report the three kinds.
                view = convertView;
                holder = (SearchItemHolder) view.getTag();
            }

            holder.textView.setText(text);
            holder.type = type;
            holder.itemText = text;
            return view;
        } else {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.search_footer_list_item, null);

            return convertView;
        }
    }

    /**
     * 获取View类型.
     * @return View类型数
     */
    public int getViewTypeCount() {
        // This must cover types 0, 1 and 2, which getItemViewType returns.
        return 3;
    }
}
