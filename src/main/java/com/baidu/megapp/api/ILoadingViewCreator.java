package com.baidu.megapp.api;

import android.content.Context;
import android.view.View;

/**
 * Supplies the view a root proxy activity shows while a plugin loads.
 */
public interface ILoadingViewCreator {
    /**
     * The view is built in the given context.
     */
    View createLoadingView(Context context);
}
