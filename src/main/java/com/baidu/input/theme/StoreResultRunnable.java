/*
 * Applies a finished store request to a ThemeStoreView on the UI thread. Only result code 100 is
 * handled. With no text it shows a toast, leaves the store and resets type and page to 0.
 * Otherwise it parses the first text.
 */
package com.baidu.input.theme;

import android.widget.Toast;

import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.ImeThemeActivity;

class StoreResultRunnable implements Runnable
{

    StoreResultRunnable(ThemeStoreView themestoreview, int i, String as[])
    {
        store = themestoreview;
        resultCode = i;
        results = as;
    }

    @Override
    public void run()
    {
        if(resultCode == 100)
            if(results == null || results.length == 0)
            {
                ((ImeThemeActivity)store.getContext()).dismissProgress();
                Toast.makeText(store.getContext(), AppStrings.ath[40], 0).show();
                ((ImeThemeActivity)store.getContext()).changeView(false);
                store.currentType = 0;
                store.currentPage = 0;
            } else
            {
                // Parsing before updateTypeTabs lets the tabs follow the type that the response
                // header commits.
                store.parseResponse(results[0]);
                store.updateTypeTabs();
                ((ImeThemeActivity)store.getContext()).dismissProgress();
            }
    }

    final ThemeStoreView store;
    final int resultCode;
    final String results[];
}
