/*
 * Shows a three-page swipeable introduction to the keyboard, with a row of dot hints marking the
 * current page and a button to leave it. onCreate first loads and scales the three page bitmaps,
 * then binds them to the image views inside the switch layout, then sizes the hint row from the
 * layout's child count, and finally records that the introduction has been shown. The bitmaps are
 * owned here and recycled in onDestroy. Back presses are swallowed, and the screen finishes itself
 * once it is stopped.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.input.layout.intro.SwitchLayout;
import com.baidu.input.layout.widget.HintSelectionView;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;

public class ImeIntroductionActivity extends Activity {
    private HintSelectionView hintView;
    private Bitmap[] pageBitmaps;
    private ImageView[] pageImages;
    private Button finishButton;
    int currentIndex;
    int pageCount;
    /**
     * Screen height divided by 1280. It scales the top padding of each page and, on a 640x960
     * screen, the bitmaps themselves.
     */
    private float screenScale = 0;
    private float pendingScale = 0.0F;
    /**
     * Zero means the page bitmaps are used at their decoded size.
     */
    private float bitmapScale = 0.0F;
    private SwitchLayout switchLayout;

    private final void initHints() {
        hintView = (HintSelectionView) findViewById(R.id.progress);
        // Dot size and spacing follow the system scale. For example, at sysScale 1.5 each dot is
        // 13 pixels square with 9 pixels between dots.
        int size = (int) (9.0F * AppState.sysScale);
        int gap = (int) (6.0F * AppState.sysScale);
        Rect bounds = new Rect(0, 0, size, size);

        Drawable selected = getResources().getDrawable(R.drawable.guide_hint_selected);
        // The unselected dot reuses the selected drawable. mutate gives it its own state, so
        // lowering its alpha does not also dim the selected dot.
        Drawable unselected = getResources().getDrawable(R.drawable.guide_hint_selected).mutate();
        unselected.setAlpha(101);

        hintView.setHint(selected, unselected,
                bounds, bounds,
                gap);
        hintView.setCount(pageCount);
        hintView.setSelection(0);
    }

    /**
     * Ignores indices outside 0..pageCount-1 and touches the hint view only when the page actually
     * changes.
     */
    final void setCurPoint(int index) {
        if ((index < 0) || (index > pageCount - 1)) {
            return;
        }
        if (currentIndex != index) {
            hintView.setSelection(index);
            currentIndex = index;
        }
    }


    private final void loadPagesAndScale() {
        pageBitmaps = new Bitmap[3];
        pageBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.intro_page0);
        pageBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.intro_page1);
        pageBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.intro_page2);

        // The shrink factor depends on the system scale: 0.6 up to 0.75, 0.7 up to 1.0 and 0.8 up
        // to 1.5. Above 1.5, bitmapScale stays 0 and no scaling happens.
        if (AppState.sysScale <= 0.75f) {
            bitmapScale = 0.6f;
        } else if (AppState.sysScale <= 1.0f) {
            bitmapScale = 0.7f;
        } else if (AppState.sysScale <= 1.5f) {
            bitmapScale = 0.8f;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        screenScale =(float)(height /1280.0); //relative to a screen 1280 pixels high

        // A 640x960 screen overrides the table above with the height ratio, 960 / 1280 = 0.75.
        if ((width == 640) && (height == 960)) {
            bitmapScale = screenScale;
        }

        if (bitmapScale > 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(bitmapScale, bitmapScale);
            for (int i = 0; i < 3; ++i) {
                Bitmap bitmap = pageBitmaps[i];
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Each page is replaced by a scaled copy, and the decoded original is recycled
                // right after to free its pixels.
                pageBitmaps[i] = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                bitmap.recycle();
            }
        }
    }

    private final void recyclePages() {
        // Each slot and then the array are nulled after recycling, so a second call does nothing.
        if (pageBitmaps != null) {
            for (int i = 0; i < pageBitmaps.length; ++i) {
                if (pageBitmaps[i] != null) {
                    pageBitmaps[i].recycle();
                    pageBitmaps[i] = null;
                }
            }
            pageBitmaps = null;
        }
    }

    private final void initPages() {
        switchLayout = (SwitchLayout) findViewById(R.id.switchLayoutID);
        // pageCount comes from the layout's children and sizes the hint row built later in
        // initHints.
        pageCount = switchLayout.getChildCount();
        currentIndex = 0;
        switchLayout.setOnViewChangeListener(new IntroPageChangeListener(this));

        finishButton = (Button) findViewById(R.id.finish);
        finishButton.setOnClickListener(new IntroSkipListener(this));

        pageImages = new ImageView[3];
        pageImages[0] = (ImageView) findViewById(R.id.img0);
        // Relies on pageBitmaps already being filled by loadPagesAndScale, which onCreate runs
        // first.
        pageImages[0].setImageBitmap(pageBitmaps[0]);
        pageImages[1] = (ImageView) findViewById(R.id.img1);
        pageImages[1].setImageBitmap(pageBitmaps[1]);
        pageImages[2] = (ImageView) findViewById(R.id.img2);
        pageImages[2].setImageBitmap(pageBitmaps[2]);

        for (int i= 0; i < pageImages.length; i++){
            // Top padding scales with screen height: 70 pixels on a 1280-high screen and 52 on a
            // 960-high one.
            pageImages[i].setPadding(0, (int)(screenScale*70), 0, 0);
        }
    }

    private final void markIntroShown() {
        if(AppState.prefs != null) {
            // ImeMainConfigActivity opens this introduction only while flag 2484 is unset, so
            // setting it here makes the introduction a one-time screen.
            AppState.prefs.setFlag(2484, true);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // System parameters such as AppState.sysScale must be read before the bitmaps and hints
        // are sized from them.
        DeviceInfo.getSysParam(getResources());

        setContentView(R.layout.introduction);
        // The order matters: initPages uses the bitmaps and screenScale set by loadPagesAndScale,
        // and initHints uses the pageCount set by initPages.
        loadPagesAndScale();
        initPages();
        initHints();
        markIntroShown();
    }

    public void onDestroy() {
        super.onDestroy();

        // Frees the page bitmaps; the image views are released along with the layout's children
        // below.
        recyclePages();
        hintView = null;
        finishButton = null;

        if(pageImages != null) {
            for(int i = 0; i < pageImages.length; i++) {
                pageImages[i] = null;
            }
        }

        pageImages = null;

        if(switchLayout != null) {
            switchLayout.removeAllViews();
        }
        switchLayout = null;

        System.gc();
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the introduction can be left only through its own controls.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onStop() {
        super.onStop();
        // Leaving the screen by any route ends it instead of keeping it in the back stack.
        if (!isFinishing()) {
            finish();
        }
    }
}
