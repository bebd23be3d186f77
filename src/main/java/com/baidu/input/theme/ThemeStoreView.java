/*
 * Shows an online, paged list of themes, either by category or by keyword search depending on
 * which factory built it. requestPage builds a query from baseUrl, a type tag, the page and the
 * keyword, shows a progress dialog and starts a TextResultHandler. Its result reaches toUI and is
 * posted as a StoreResultRunnable, which calls parseResponse and then updateTypeTabs on the UI
 * thread. parseResponse fills the adapter, commits the requested type and page from the response
 * header, and refreshes the type list. requestType and requestedPage hold the pending request;
 * currentType and currentPage change only when a header arrives.
 */
package com.baidu.input.theme;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.network.INetListener;
import com.baidu.input.network.TextResultHandler;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThemeStoreView extends ThemeDetailView
    implements android.content.DialogInterface.OnDismissListener, android.view.View.OnClickListener, INetListener
{

    /**
     * typeBar is created in init(), so it must already exist here. A search view hides the type
     * bar and a category view shows it; each mode reads its own base query string.
     */
    private ThemeStoreView(ImeThemeActivity imethemeactivity, boolean flag)
    {
        super(imethemeactivity);
        isSearch = flag;
        if(!flag)
        {
            typeBar.setVisibility(0);
            baseUrl = AppStrings.atm[20];
            return;
        } else
        {
            typeBar.setVisibility(8);
            baseUrl = AppStrings.atm[60];
            return;
        }
    }

    /**
     * Fetches page 1 only while nothing is loaded (currentPage 0) and the flag matches the mode. A
     * category view loads from update() with false, and a search view loads from setmKeyword with
     * true; any other pairing only refreshes columns and file states.
     */
    private void refresh(boolean flag)
    {
        adapter.setColumns(getColumnNum());
        adapter.refreshFileStates();
        if(currentPage == 0)
        {
            if(!isSearch && !flag)
                requestPage(currentType, 1, keyword);
            else
            if(isSearch && flag)
                requestPage(currentType, 1, keyword);
        }
        // Any open type popup is dismissed and dropped, so the next tap on the third tab builds a
        // new one.
        if(typePopup != null)
        {
            typePopup.dismiss();
            typePopup = null;
        }
    }

    /**
     * Text that is not a JSON object is ignored here, and StoreResultRunnable still dismisses the
     * progress dialog afterwards. Items are parsed before the header, so parseHeader compares
     * totalCount against the updated adapter count.
     */
    final void parseResponse(String s)
    {
        JSONObject jsonobject;
        try
        {
            jsonobject = new JSONObject(s);
        }
        catch(JSONException jsonexception)
        {
            return;
        }
        parseItems(jsonobject);
        parseHeader(jsonobject);
        parseTypes(jsonobject);
        // A first-page result scrolls the list back to the top; later pages keep the scroll
        // position.
        if(requestedPage == 1)
            themeListView.setSelection(0);
    }

    public static ThemeStoreView newSearch(ImeThemeActivity imethemeactivity)
    {
        return new ThemeStoreView(imethemeactivity, true);
    }

    public static ThemeStoreView newCategory(ImeThemeActivity imethemeactivity)
    {
        return new ThemeStoreView(imethemeactivity, false);
    }

    /**
     * Builds one ThemeFileUtil per listed theme and hands the batch to the adapter. Each file path
     * is the theme directory, the entry's file name and the theme suffix, the same directory that
     * ThemeManager's theme store uses. Description and icon path are prefixed with a string read
     * from the item group, and the icon path also inserts a second one.
     */
    private void parseItems(JSONObject jsonobject)
    {
        if(jsonobject != null)
        {
            JSONObject jsonobject1 = jsonobject.optJSONObject(ImeThemeActivity.themeParseData[12]);
            if(jsonobject1 != null)
            {
                String s = jsonobject1.optString(ImeThemeActivity.themeParseData[15]);
                String s1 = jsonobject1.optString(ImeThemeActivity.themeParseData[16]);
                JSONArray jsonarray = jsonobject1.optJSONArray(ImeThemeActivity.themeParseData[17]);
                if(jsonarray != null)
                {
                    String s2 = (new StringBuilder(AppStrings.atf[8])).append(AppStrings.atf[31]).toString();
                    String s3 = AppStrings.ati[11];
                    int i = jsonarray.length();
                    ArrayList<ThemeFileUtil> items = new ArrayList<ThemeFileUtil>(i);
                    for(int j = 0; j < i; j++)
                    {
                        JSONObject jsonobject2 = jsonarray.optJSONObject(j);
                        String s4 = jsonobject2.optString(ImeThemeActivity.themeParseData[18]);
                        String s5 = jsonobject2.optString(ImeThemeActivity.themeParseData[19]);
                        int k = jsonobject2.optInt(ImeThemeActivity.themeParseData[20]);
                        String s6 = jsonobject2.optString(ImeThemeActivity.themeParseData[21]);
                        String s7 = jsonobject2.optString(ImeThemeActivity.themeParseData[22]);
                        String s8 = jsonobject2.optString(ImeThemeActivity.themeParseData[23]);
                        // Entries whose size text carries no 'K' are skipped. The number before the
                        // last 'K' is scaled by 1000; for example, "12.5K" gives 12500.
                        if(s7.lastIndexOf('K') < 0)
                            continue;
                        String s9 = s7.substring(0, s7.lastIndexOf('K'));
                        int l = (int)(1000F * Float.parseFloat(s9));
                        String s10 = (new StringBuilder(String.valueOf(s2))).append(s8).append(s3).toString();
                        // An entry whose built path resolves outside the theme directory, such as
                        // a file name containing "../", is skipped.
                        if(!isInsideDir(s2, s10))
                            continue;
                        ThemeFileUtil afileutil = new ThemeFileUtil((byte)2);
                        afileutil.path = s10;
                        afileutil.extractDir = ThemeFileUtil.removeExtension(afileutil.path);
                        afileutil.thumbPath = ThemeFileUtil.getThumbPath(afileutil.path);
                        afileutil.name = s4;
                        afileutil.sizeLevel = ThemeFileUtil.getSizeLevel(afileutil.path);
                        afileutil.size = l;
                        afileutil.extractedSize = k;
                        afileutil.description = s + s6;
                        afileutil.iconPath = (new StringBuilder(String.valueOf(s))).append(s1).append(s5).toString();
                        items.add(afileutil);
                    }

                    ThemeFileUtil aals1[] = items.toArray(new ThemeFileUtil[items.size()]);
                    // The second argument is true for every page after the first. When the adapter
                    // reports 0 or fewer items, the list is hidden and the no-result hint is shown
                    // instead.
                    if(adapter.addItems(aals1, requestedPage != 1) <= 0)
                    {
                        themeListView.setVisibility(8);
                        errorHint.setVisibility(0);
                        return;
                    } else
                    {
                        themeListView.setVisibility(0);
                        errorHint.setVisibility(8);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The added trailing
     * separator stops a sibling with a longer name from matching: with dir /x/themes, the path
     * /x/themes2/a is rejected. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path)
    {
        try
        {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if(!base.endsWith(File.separator))
                base = base + File.separator;
            return target.startsWith(base);
        }
        catch(IOException ioexception)
        {
            return false;
        }
    }

    /**
     * Indices 0 to 2 of typeNames and typeTags hold the built-in types from init. Each key of the
     * type object becomes a tag and its value a name, stored from index 3 in the order names()
     * gives, so the two lists stay parallel. Because j rises from 0 and the lists start with at
     * least three entries, k never exceeds the size, so add(k) only appends.
     */
    private void parseTypes(JSONObject jsonobject)
    {
        if(jsonobject != null)
        {
            JSONObject jsonobject1 = jsonobject.optJSONObject(ImeThemeActivity.themeParseData[10]);
            if(jsonobject1 != null)
            {
                JSONArray jsonarray = jsonobject1.names();
                if(jsonarray != null)
                {
                    int i = jsonarray.length();
                    for(int j = 0; j < i; j++)
                    {
                        String s = jsonarray.optString(j);
                        String s1 = jsonobject1.optString(s);
                        int k = j + 3;
                        if(k < typeNames.size())
                        {
                            typeNames.set(k, s1);
                            typeTags.set(k, s);
                        } else
                        {
                            typeNames.add(k, s1);
                            typeTags.add(k, s);
                        }
                    }

                    // drop the types left over from a longer previous response
                    for(int l = typeNames.size() - 1; l >= i + 3; l--)
                    {
                        // With 4 server types the lists end at index 6, so a previous list of 9
                        // entries loses indices 8 and 7 here.
                        typeNames.remove(l);
                        typeTags.remove(l);
                    }

                }
            }
        }
    }

    /**
     * Only a response with a header object commits state: requestType becomes currentType and the
     * page number comes from the header. A total of 0 shows the recommendation text. The footer,
     * which requests the next page, stays visible only while totalCount exceeds the loaded count;
     * for example, 45 in total with 20 loaded keeps it shown.
     */
    private void parseHeader(JSONObject jsonobject)
    {
        if(jsonobject != null)
        {
            JSONObject jsonobject1 = jsonobject.optJSONObject(ImeThemeActivity.themeParseData[11]);
            if(jsonobject1 != null)
            {
                currentType = requestType;
                currentPage = jsonobject1.optInt(ImeThemeActivity.themeParseData[13]);
                totalCount = jsonobject1.optInt(ImeThemeActivity.themeParseData[14]);
                if(totalCount > 0)
                    recommendText.setVisibility(8);
                else
                    recommendText.setVisibility(0);
                if(totalCount <= adapter.getDataCount())
                    footerView.setVisibility(8);
                else
                    footerView.setVisibility(0);
            }
        }
    }

    /**
     * Underlines tab 1 for type 0 and tab 2 for type 1. Tab 3 is underlined for every other type,
     * including the third built-in one and all server-supplied types.
     */
    final void updateTypeTabs()
    {
        switch(currentType)
        {
        case 0:
            typeUnderline1.setVisibility(0);
            typeUnderline2.setVisibility(4);
            typeUnderline3.setVisibility(4);
            break;

        case 1:
            typeUnderline1.setVisibility(4);
            typeUnderline2.setVisibility(0);
            typeUnderline3.setVisibility(4);
            break;

        default:
            typeUnderline1.setVisibility(4);
            typeUnderline2.setVisibility(4);
            typeUnderline3.setVisibility(0);
            break;
        }
    }

    /**
     * For example, tag t and page 2 give baseUrl + t + "&page=2", and a search also appends
     * "&keywords=" with the URI-encoded keyword. A search with an empty or null keyword sends
     * nothing. typeTags.get(i) throws for an index outside the list, which is why setType checks
     * the range first.
     */
    public void requestPage(int i, int j, String s)
    {
        String s1 = (String)typeTags.get(i);
        String s2 = (new StringBuilder(String.valueOf(baseUrl))).append(s1).append("&page=").append(j).toString();
        if(isSearch)
        {
            if(TextUtils.isEmpty(s))
                return;
            s2 = (new StringBuilder(String.valueOf(s2))).append("&keywords=").append(android.net.Uri.encode(s)).toString();
        }
        ((ImeThemeActivity)getContext()).showProgressDialog((byte)30, true, this);
        // Result code 100 is the value StoreResultRunnable checks for.
        networkRequest = new TextResultHandler(this, (byte)100, s2);
        networkRequest.connect();
        // The pending type and page are recorded here and become current only when parseHeader
        // reads the response.
        requestType = i;
        requestedPage = j;
    }

    @Override
    protected void onDownloaded(ThemeFileUtil afileutil)
    {
        // Registers the downloaded theme with ThemeManager and queues it to be applied, then
        // notifies the adapter so the rows are redrawn.
        ThemeManager.addItem(afileutil);
        queueApply(afileutil, true);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onApplied(ThemeFileUtil afileutil)
    {
        ((ImeThemeActivity)getContext()).changeView(false);
    }

    protected void cancelRequest()
    {
        if(networkRequest != null)
        {
            networkRequest.cancelRunnable(true);
            // Clearing the field after cancelling makes a second call do nothing.
            networkRequest = null;
        }
    }

    @Override
    public final void clean()
    {
        // Releases the adapter, any popup and the thumbnail drawables of the visible rows. Only
        // LinearLayout rows are searched, and children without a thumbnail view are passed over.
        super.clean();
        adapter.clean();
        if(typePopup != null)
        {
            typePopup.dismiss();
            typePopup = null;
        }
        int i = themeListView.getChildCount();
        for(int j = 0; j < i; j++)
        {
            View view = themeListView.getChildAt(j);
            if(!(view instanceof LinearLayout))
                continue;
            LinearLayout linearlayout = (LinearLayout)view;
            int k = linearlayout.getChildCount();
            for(int l = 0; l < k; l++)
            {
                ImageView imageview = (ImageView)linearlayout.getChildAt(l).findViewById(R.id.store_thumbnail);
                if(imageview != null)
                    imageview.setImageDrawable(null);
            }

        }

        // Requests a collection after the drawables are cleared; the runtime may ignore the
        // request.
        System.gc();
    }

    @Override
    public final int getColumnNum()
    {
        // Shows one more column than the parent view.
        return 1 + super.getColumnNum();
    }

    @Override
    protected void init()
    {
        // Builds the layout from top to bottom: the type bar, then the store list with its error
        // hint, recommendation text, list and footer. The three underlines start hidden, and
        // updateTypeTabs shows the first one at the end.
        LinearLayout linearlayout = new LinearLayout(getContext());
        linearlayout.setOrientation(1);
        LayoutInflater layoutinflater = ((Activity)getContext()).getLayoutInflater();
        typeBar = layoutinflater.inflate(R.layout.thm_type, null);
        ((LinearLayout)typeBar.findViewById(R.id.theme_cate1)).setOnClickListener(this);
        ((LinearLayout)typeBar.findViewById(R.id.theme_cate2)).setOnClickListener(this);
        ((LinearLayout)typeBar.findViewById(R.id.theme_cate3)).setOnClickListener(this);
        typeUnderline1 = typeBar.findViewById(R.id.theme_cate1_underline);
        typeUnderline2 = typeBar.findViewById(R.id.theme_cate2_underline);
        typeUnderline3 = typeBar.findViewById(R.id.theme_cate3_underline);
        typeUnderline1.setVisibility(4);
        typeUnderline2.setVisibility(4);
        typeUnderline3.setVisibility(4);
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, -2);
        linearlayout.addView(typeBar, layoutparams);
        storeListLayout = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.cell_store_list, null);
        errorButton = (TextView)storeListLayout.findViewById(R.id.err_button);
        errorButton.setVisibility(8);
        errorHint = (TextView)storeListLayout.findViewById(R.id.err_hint);
        errorHint.setText(R.string.search_no_result);
        errorHint.setVisibility(8);
        recommendText = (TextView)storeListLayout.findViewById(R.id.err_recommend);
        recommendText.setVisibility(8);
        recommendText.setText(R.string.theme_recommend);
        themeListView = (ListView)storeListLayout.findViewById(R.id.list);
        themeListView.setScrollingCacheEnabled(false);
        ((RelativeLayout.LayoutParams)themeListView.getLayoutParams()).height = -1;
        // Padding of 8 and 10 density-independent pixels, converted to pixels with the screen
        // density.
        int i = (int)(8F * ImeThemeActivity.density);
        int j = (int)(10F * ImeThemeActivity.density);
        themeListView.setPadding(i, j, i, j);
        themeListView.setDividerHeight(0);
        themeListView.setVerticalScrollBarEnabled(false);
        themeListView.setBackgroundColor(-2236961);
        themeListView.setCacheColorHint(-2236961);
        themeListView.setFocusable(false);
        footerView = layoutinflater.inflate(R.layout.thm_store_footer, null);
        footerView.setVisibility(8);
        footerText = (TextView)footerView.findViewById(R.id.footer_text);
        footerText.setTextColor(getResources().getColorStateList(R.color.thm_store_footer_color));
        footerText.setBackgroundResource(R.drawable.thm_store_footer_bkg);
        footerText.setOnClickListener(this);
        themeListView.addFooterView(footerView);
        adapter = new StoreSkinAdapter(getContext(), this);
        themeListView.setAdapter(adapter);
        android.widget.LinearLayout.LayoutParams layoutparams1 = new android.widget.LinearLayout.LayoutParams(-1, -1);
        linearlayout.addView(storeListLayout, layoutparams1);
        addView(linearlayout, new android.widget.RelativeLayout.LayoutParams(-1, -1));
        setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -1));
        Resources resources = getContext().getResources();
        // Indices 0 to 2 receive the three built-in names and tags, kept parallel; parseTypes only
        // writes from index 3 on.
        typeNames = new ArrayList();
        typeNames.add(0, resources.getString(R.string.theme_type_name1));
        typeNames.add(1, resources.getString(R.string.theme_type_name2));
        typeNames.add(2, resources.getString(R.string.theme_type_name3));
        typeTags = new ArrayList();
        typeTags.add(0, resources.getString(R.string.theme_type_tag1));
        typeTags.add(1, resources.getString(R.string.theme_type_tag2));
        typeTags.add(2, resources.getString(R.string.theme_type_tag3));
        currentType = 0;
        currentPage = 0;
        updateTypeTabs();
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.footer_text:
            // Loads the page after the last one committed by a header.
            requestPage(currentType, 1 + currentPage, keyword);
            return;

        case R.id.store_Linear:
            // The row and its download button both carry the row position as an Integer tag; they
            // differ only in the flag passed to queueDownload.
            int j = ((Integer)view.getTag()).intValue();
            queueDownload(adapter.getSkinItem(j), true);
            return;

        case R.id.store_download_btn:
            int i = ((Integer)view.getTag()).intValue();
            queueDownload(adapter.getSkinItem(i), false);
            return;

        case R.id.theme_cate1:
            setType(0);
            return;

        case R.id.theme_cate2:
            setType(1);
            return;

        case R.id.theme_cate3:
            // Builds the popup for the further types. Its top is the visible window top plus the
            // parent's top plus the type bar's bottom, so it opens just below the bar. The x value
            // is the centre of the tapped tab, including its parent's left edge.
            android.graphics.Rect rect = new android.graphics.Rect();
            ((Activity)getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            windowTop = rect.top;
            int k = ((View)view.getParent()).getLeft() + view.getLeft() + view.getWidth() / 2;
            LinearLayout linearlayout = (LinearLayout)self.getParent();
            Context context = getContext();
            ThemeStoreView themestoreview = self;
            int l = windowTop;
            int i1 = linearlayout.getTop();
            int j1 = typeBar.getBottom();
            int k1 = currentType;
            List list = typeNames;
            typePopup = new ThemeTypePopup(context, themestoreview, l + i1 + j1, k1, list, k);
            // A new popup is built on each tap and shown over the list unless it already reports
            // showing.
            if(typePopup.showing)
                typePopup.dismiss();
            else
                typePopup.show(themeListView);
            return;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface)
    {
        // Dismissing the progress dialog cancels the running request.
        cancelRequest();
    }

    public void setType(int i)
    {
        // An out-of-range index or the type already shown is ignored. currentType changes only
        // when the response header arrives.
        if(i >= 0 && i < typeTags.size() && i != currentType)
            requestPage(i, 1, keyword);
    }

    public void setmKeyword(String s)
    {
        // Only a search view takes a keyword. Resetting page and type to 0 makes refresh(true)
        // request page 1 of the first type for the new keyword.
        if(isSearch)
        {
            keyword = s;
            currentPage = 0;
            currentType = 0;
            refresh(true);
        }
    }

    @Override
    public void toUI(int i, String s[])
    {
        super.toUI(i, s);
        // Network callback; View.post moves the handling of the result onto the UI thread.
        post(new StoreResultRunnable(this, i, s));
    }

    @Override
    public void update()
    {
        super.update();
        // Passing false means only a category view fetches here; a search view waits for a
        // keyword.
        refresh(false);
    }

    private TextResultHandler networkRequest;
    private ListView themeListView;
    private RelativeLayout storeListLayout;
    private StoreSkinAdapter adapter;
    private View typeBar;
    private TextView footerText;
    private View footerView;
    private View typeUnderline1;
    private View typeUnderline2;
    private View typeUnderline3;
    private List typeTags;
    private List typeNames;
    /**
     * Package-visible so StoreResultRunnable can reset the type and page when a response carries
     * no text.
     */
    int currentType;
    int currentPage;
    /**
     * Type and page of the last request sent; parseHeader commits them into currentType and
     * currentPage.
     */
    private int requestType;
    private int requestedPage;
    private ThemeTypePopup typePopup;
    private TextView errorButton;
    private TextView errorHint;
    private TextView recommendText;
    private int totalCount;
    private int windowTop;
    private final boolean isSearch;
    private final String baseUrl;
    /**
     * Used inside onClick as the popup's owner and to reach the parent layout.
     */
    private final ThemeStoreView self = this;
    private String keyword;
}
