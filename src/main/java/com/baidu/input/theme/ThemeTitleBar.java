/*
 * A title bar for the theme screen that switches between three modes: a search bar, a pair of
 * category tabs, or a back button with a title. Each mode setter hides the views that belong to
 * the other modes. Clicks and search actions are passed on to ImeThemeActivity, which decides what
 * to show next.
 */
package com.baidu.input.theme;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.layout.widget.SearchActionListener;
import com.baidu.input.layout.widget.SearchBar;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.R;

public class ThemeTitleBar extends LinearLayout
    implements android.view.View.OnClickListener, SearchActionListener
{

    public ThemeTitleBar(ImeThemeActivity imethemeactivity, AttributeSet attributeset)
    {
        // Inflates the title layout and wraps its search area in a SearchBar that reports to this
        // bar. It then wires the back button and both tabs to onClick.
        super(imethemeactivity, attributeset);
        activity = imethemeactivity;
        RelativeLayout relativelayout = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.thm_title, null);
        searchBar = new SearchBar((ViewGroup)relativelayout.findViewById(R.id.search));
        searchBar.setActionListener(this);
        backButton = relativelayout.findViewById(R.id.theme_back_button);
        title = (TextView)relativelayout.findViewById(R.id.theme_title);
        cateLayout = (LinearLayout)relativelayout.findViewById(R.id.theme_cate);
        type1Tab = relativelayout.findViewById(R.id.theme_type1);
        type2Tab = relativelayout.findViewById(R.id.theme_type2);
        type1Name = (TextView)relativelayout.findViewById(R.id.theme_type1_name);
        type2Name = (TextView)relativelayout.findViewById(R.id.theme_type2_name);
        type1Underline = relativelayout.findViewById(R.id.theme_type1_underline);
        type2Underline = relativelayout.findViewById(R.id.theme_type2_underline);
        backButton.setOnClickListener(this);
        type1Tab.setOnClickListener(this);
        type2Tab.setOnClickListener(this);
        addView(relativelayout);
    }

    private void clearSearchFocus()
    {
        // Removes focus from the text field inside the SearchBar container.
        searchBar.getContainer().findViewById(R.id.search_input).clearFocus();
    }

    private void showSearchBar()
    {
        cateLayout.setVisibility(8);
        backButton.setVisibility(8);
        title.setVisibility(8);
        searchBar.getContainer().setVisibility(0);
    }

    @Override
    public void onAction(SearchBar searchbar, int i)
    {
        // Maps SearchBar action codes to the activity: 1 starts a search, 3 shows results for the
        // query, 2 offers hints for the query, and 4 goes back. Other codes are ignored.
        switch(i)
        {
        case 1:
            activity.initSearch();
            return;

        case 3:
            activity.showSearch(searchbar.getQuery());
            return;

        case 2:
            activity.hintSearch(searchbar.getQuery());
            return;

        case 4:
            activity.goBack();
            return;
        }
    }

    public void setTabs(String s, String s1, int i)
    {
        // Shows the two tabs with the given names and hides the search bar, back button and title.
        backButton.setVisibility(8);
        title.setVisibility(8);
        cateLayout.setVisibility(0);
        type1Name.setText(s);
        type2Name.setText(s1);
        type1Underline.setVisibility(4);
        type2Underline.setVisibility(4);
        // A value of 2 underlines the first tab and 1 underlines the second; any other value
        // leaves both without an underline.
        if(i == 2)
            type1Underline.setVisibility(0);
        if(i == 1)
            type2Underline.setVisibility(0);
        searchBar.getContainer().setVisibility(8);
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.theme_back_button:
            // Back leaves the current view through changeView(false).
            activity.changeView(false);
            return;

        case R.id.theme_type1:
            // The first tab reports 1 to handleTabClick and the second reports 2.
            activity.handleTabClick(1);
            return;

        case R.id.theme_type2:
            activity.handleTabClick(2);
            return;
        }
    }

    public void quitSearch()
    {
        // Makes the search container visible again before SearchBar ends its search.
        searchBar.getContainer().setVisibility(0);
        searchBar.quitSearch();
    }

    public boolean requestInputFocus()
    {
        return searchBar.getContainer().findViewById(R.id.search_input).requestFocus();
    }

    public void setInput(String s)
    {
        // Switches to search mode and starts a search with the given text. It then opens the
        // keyboard and focuses the input.
        showSearchBar();
        searchBar.startSearch(s);
        searchBar.showKeyboard();
        requestInputFocus();
    }

    public void setTab(String s)
    {
        // Title mode hides the tabs and shows the back button and title. It then ends any search,
        // which leaves the search container visible.
        cateLayout.setVisibility(8);
        backButton.setVisibility(0);
        title.setVisibility(0);
        title.setText(s);
        quitSearch();
    }

    public void showSearch(String s)
    {
        // Shows the query the way setInput does, then hides the keyboard and clears focus so the
        // text is displayed without being edited.
        showSearchBar();
        setInput(s);
        searchBar.hideKeyboard();
        clearSearchFocus();
    }

    public void hideSearch()
    {
        // Hides only the search container; the other views keep their current visibility.
        searchBar.getContainer().setVisibility(8);
    }

    private ImeThemeActivity activity;
    private SearchBar searchBar;
    private View backButton;
    private TextView title;
    private LinearLayout cateLayout;
    private View type1Tab;
    private View type2Tab;
    private TextView type1Name;
    private TextView type2Name;
    private View type1Underline;
    private View type2Underline;
}
