package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.layout.store.plugin.PluginDetailView;
import com.baidu.input.pub.AppState;
import com.baidu.input.plugin.PluginItem;
import com.baidu.input_epd.R;

/**
 * Popup panel showing a plugin's detail view.
 */
public class PluginDetailHint extends BasePopupPanel {
    private PluginDetailView pluginDetailView;

    public PluginDetailHint(EditorPopup editor, PluginItem item) {
        super(editor);

        inflatePlugin(editor, item);
    }

    public PluginDetailHint(EditorPopup editor, String pluginName) {
        super(editor);

        PluginItem item = new PluginItem(pluginName);
        inflatePlugin(editor, item);
    }

    private void inflatePlugin(EditorPopup editor, PluginItem item) {
        // Any views already in the shared popup container are removed before this plugin's detail
        // view is added.
        AppState.editor.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) AppState.appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pluginDetailView = (PluginDetailView) inflater.inflate(
                R.layout.plugin_detail, null);
        // The detail view is attached to AppState.editor, not drawn by this panel, which
        // is why onDraw is empty.
        pluginDetailView.init(AppState.editor, item, true,
                LaunchCallback.START_FROM_SOFTVIEW);

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        AppState.editor.addView(pluginDetailView, layoutParams);
    }

    /**
     * Count measure height.<br>
     * All the heights parameters will be set to 0.
     * 
     * @param resId
     *            Resource RES_ID
     * @return Max content height
     */
    @Override
    protected int measureHeight(int resId) {
        return 0;
    }

    /**
     * Allow or not allow user to show it.
     * 
     * @return True when can be shown
     */
    @Override
    public boolean canShow() {
        return true;
    }

    /**
     * Prepare windows late.
     */
    @Override
    protected void loadConfig() {

    }

    /**
     * Load resource for library.
     */
    @Override
    protected void loadResources() {

    }

    /**
     * Prepare resource and rect.
     */
    @Override
    protected void initBounds() {

    }

    /**
     * Release all resources.
     */
    @Override
    protected void releaseResources() {
        // This is the only cleanup; the inflated view stays in popupContainer until the next
        // inflatePlugin call clears it.
        pluginDetailView.onDismiss();
    }

    /**
     * Draw panel.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    }

    /**
     * Event handler. User touches down.
     * 
     * @param x
     *            Touch x
     * @param y
     *            Touch y
     */
    @Override
    protected void onTouchDown(int x, int y) {
    }

    /**
     * Event handler. User touches move.
     * 
     * @param x
     *            Touch x
     * @param y
     *            Touch y
     */
    @Override
    protected void onTouchMove(int x, int y) {

    }

    /**
     * Event handler. User touches up.
     * 
     * @param x
     *            Touch x
     * @param y
     *            Touch y
     */
    @Override
    protected void onTouchUp(int x, int y) {
    }
}
