/*
 * Hosts up to six optional child views (title bar, explore view, tool bar, toast, frame menu and
 * pop menu) and sizes and places each by fixed rules instead of layout params. Each setter stores
 * a view and adds it as a child. onMeasure then sizes the visible ones. onLayout reads those
 * measured sizes to stack the title bar and explore view from the top, pin the tool bar to the
 * bottom with the toast just above it, and place the menus. A view that is null or not VISIBLE is
 * neither measured nor laid out.
 */
package com.baidu.browser.explorer.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.DisplayUtils;
import com.baidu.LayoutUtils;

//frame 窗口，负责框架各View的测量和布局
public class BdFrameWindow extends ViewGroup {
    /**
     * Each field refers to the view last passed to its setter; a null field is skipped in both
     * measuring and layout.
     */
    private View frameMenu;
    private View popMenu;
    private View titleBar;
    private View toastView;
    private View toolBar;
    private View exploreView;
    private Context mContext;

    public BdFrameWindow(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        mContext = paramContext;
        // A fully transparent background, so only the children paint.
        setBackgroundColor(0x0);
    }

    public BdFrameWindow(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        mContext = paramContext;
        setBackgroundColor(0x0);
    }

    public BdFrameWindow(Context paramContext) {
        super(paramContext);
        mContext = paramContext;
        setBackgroundColor(0x0);
    }

    /**
     * True only for a non-null view whose visibility is 0, which is View.VISIBLE. INVISIBLE and
     * GONE views both count as hidden here, so they get no measure or layout pass.
     */
    private boolean isViewVisible(View paramView) {
        boolean bool = false;
        if (paramView != null) {
            int i = paramView.getVisibility();
            if (i == 0) {
                bool = true;
            }
        }
        return bool;
    }

    /* ************************************************************************ */
    /*  onLayout&onMeasure                                                      */
    /* ************************************************************************ */
    @Override
    protected void onLayout(boolean paramBoolean, int left, int top, int right, int bottom) {
        // 获取当前容器的实际宽高
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();

        // 子View位置初始化
        int titleBarTop = 0;
        int frameMenuTop = 0;

        // titleBar处于顶部
        if (isViewVisible(titleBar)) {
            int titleBarLeft = LayoutUtils.getChildLeft(parentWidth, titleBar);
            // The title bar sits at y 0 with its measured size. The horizontal offset comes from
            // LayoutUtils.getChildLeft for the parent width.
            titleBar.layout(titleBarLeft, 0, titleBarLeft
                    + titleBar.getMeasuredWidth(), 0
                    + titleBar.getMeasuredHeight());

            // windowview内装载了的titlebar，所以需要计算的titlebar的高度
            titleBarTop = titleBarTop + titleBar.getMeasuredHeight();
            // Both offsets equal the title bar height. With the title bar hidden they stay 0, so
            // the explore view and frame menu start at the top edge.
            frameMenuTop = titleBar.getMeasuredHeight();
        }

        // explorerview 在titlebar下面
        if (isViewVisible(exploreView)) {
            int exploreViewLeft = LayoutUtils.getChildLeft(parentWidth, exploreView);
            // The explore view's top is the title bar's bottom, and its height is the one
            // onMeasure gave it.
            exploreView.layout(exploreViewLeft, titleBarTop, exploreViewLeft
                    + exploreView.getMeasuredWidth(), titleBarTop
                    + exploreView.getMeasuredHeight());
        }

        // toolbar 处于底部，与toast相对应
        if (isViewVisible(toolBar)) {
            int toolBarLeft = LayoutUtils.getChildLeft(parentWidth, toolBar);
            // Bottom-aligned. For example, a parent height of 1920 and a measured tool bar height
            // of 130 give a top of 1790 and a bottom of 1920.
            int toolBarTop = parentHeight - toolBar.getMeasuredHeight();
            toolBar.layout(toolBarLeft, toolBarTop, toolBarLeft
                    + toolBar.getMeasuredWidth(), toolBarTop
                    + toolBar.getMeasuredHeight());
        }

        // toast在底部，与toolbar相对应
        if (isViewVisible(toastView)) {
            int toastViewLeft = LayoutUtils.getChildLeft(parentWidth, toastView);
            int toastViewTop = parentHeight - toastView.getMeasuredHeight();

            if (isViewVisible(toolBar)) {
                // The toast stacks directly above a visible tool bar. With a parent of 1920, a
                // toast of 100 and a tool bar of 130, the toast spans 1690 to 1790; without the
                // tool bar it spans 1820 to 1920.
                toastViewTop = toastViewTop - toolBar.getMeasuredHeight();
            }

            toastView.layout(toastViewLeft, toastViewTop, toastViewLeft
                    + toastView.getMeasuredWidth(), toastViewTop
                    + toastView.getMeasuredHeight());
        }

        // 将frameMenu定位在titleBar的下面
        if (isViewVisible(frameMenu)) {
            // 定位frameMenu的位置,并设置大小 
            int frameMenuLeft = LayoutUtils.getChildLeft(parentWidth, frameMenu);
            // The frame menu starts below the title bar, using the frameMenuTop set earlier,
            // rather than at 0.
            frameMenu.layout(frameMenuLeft, frameMenuTop, frameMenuLeft
                    + frameMenu.getMeasuredWidth(), frameMenuTop
                    + frameMenu.getMeasuredHeight());
        }

        // 将popMenu定位在顶部
        if (isViewVisible(popMenu)) {
            // 定位popMenu的位置,并设置大小
            int popMenuLeft = LayoutUtils.getChildLeft(parentWidth, popMenu);
            // The pop menu is placed at the top edge regardless of the title bar. Which child
            // draws over which follows the order the views were added, not this layout order.
            popMenu.layout(popMenuLeft, 0, popMenuLeft
                    + popMenu.getMeasuredWidth(), 0
                    + popMenu.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int paramInt1, int paramInt2) {
        // 父容器尺寸 
        int parentWidth = View.MeasureSpec.getSize(paramInt1);
        // The container always takes the sizes carried by the parent's specs as its own exact
        // size, ignoring the spec modes.
        int parentHeight = View.MeasureSpec.getSize(paramInt2);

        // 设定container大小 
        setMeasuredDimension(parentWidth, parentHeight);

        // 子View测量 
        if (isViewVisible(titleBar)) {
            titleBar.measure(paramInt1, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
        }

        int toolBarHeight = 0;

        if (isViewVisible(toolBar)) {
            // The tool bar height is a fixed 43.33 dp converted to pixels, independent of the
            // parent spec. It stays 0 when the tool bar is hidden, so the subtraction below leaves
            // the full height.
            toolBarHeight = DisplayUtils.dipToPix(mContext, 43.33f);

            toolBar.measure(paramInt1, View.MeasureSpec.makeMeasureSpec(toolBarHeight, View.MeasureSpec.EXACTLY));
        }

        if (isViewVisible(exploreView)) {
            int widthspec1 = View.MeasureSpec.makeMeasureSpec(parentWidth - DisplayUtils.intDipToPix(mContext, 0), View.MeasureSpec.EXACTLY);
            // The explore view fills the height left above the tool bar. For example, a parent of
            // 1920 with a 130 px tool bar gives an exact height of 1790.
            int heightspec1 = View.MeasureSpec.makeMeasureSpec(parentHeight - toolBarHeight, View.MeasureSpec.EXACTLY);
            exploreView.measure(widthspec1, heightspec1);
        }

        if (isViewVisible(toastView)) {
            // The toast is measured with the parent's own specs unchanged, so its size follows its
            // own onMeasure within the full container.
            toastView.measure(paramInt1, paramInt2);
        }

        if (isViewVisible(frameMenu)) {
            // Menus get the full height minus a visible tool bar's measured height, so they end
            // where the tool bar begins. Their width uses the parent's width spec.
            int frameMenuHight = parentHeight;
            if (isViewVisible(toolBar)) {
                frameMenuHight = frameMenuHight - toolBar.getMeasuredHeight();
            }
            frameMenuHight = frameMenuHight - 0;
            frameMenu.measure(paramInt1, View.MeasureSpec.makeMeasureSpec(frameMenuHight, View.MeasureSpec.EXACTLY));
        }

        if (isViewVisible(popMenu)) {
            int popMenuHight = parentHeight;

            if (isViewVisible(toolBar)) {
                popMenuHight = popMenuHight - toolBar.getMeasuredHeight();
            }
            popMenu.measure(paramInt1, View.MeasureSpec.makeMeasureSpec(popMenuHight, View.MeasureSpec.EXACTLY));
        }
    }

    /* ************************************************************************ */
    /*  add function                                                            */
    /* ************************************************************************ */
    protected void setExploreView(View exploreView) {
        // Each setter stores the view and, when it is non-null, adds it as a child, and the order
        // of these calls sets the drawing order. Passing null only empties the slot, so measure
        // and layout then skip it.
        this.exploreView = exploreView;
        if (null != this.exploreView) {
            addView(this.exploreView);
        }
    }

    protected void setPopMenu(View popMenu) {
        this.popMenu = popMenu;
        if (null != this.popMenu) {
            addView(this.popMenu);
        }
    }

    protected void setFrameMenu(View paramMenu) {
        this.frameMenu = paramMenu;
        if (null != this.frameMenu) {
            addView(this.frameMenu);
        }
    }

    protected void setToastView(View toastView) {
        this.toastView = toastView;
        if (null != this.toastView) {
            addView(this.toastView);
        }
    }

    protected void setTitleBar(View titleBar) {
        this.titleBar = titleBar;
        if (null != this.titleBar) {
            addView(this.titleBar);
        }
    }

    protected void setToolBar(View toolBar) {
        this.toolBar = toolBar;
        if (null != this.toolBar) {
            addView(this.toolBar);
        }
    }

}
