/*
 * Draws a popup menu of input-mode items above the keyboard and turns touches on it into mode
 * switches or a "more" action. It has a horizontal bar of up to four items, and for most first
 * item types it also has a two-item side area drawn with icons from an asset sheet. setItemTypes
 * and loadResources must run before loadConfig, which reads itemTypes[0..6] and fills arrays that
 * loadResources creates. onDraw computes the two rectangles lazily, and touch handlers map a point
 * to selectedIndex2. On release, handleClick acts on that index and the editor popup is dismissed.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;
import com.baidu.util.GraphicsLibrary;

/**
 * 候选菜单
 */
public final class CandidateMenuView extends BasePopupPanel {
    
	/**
	 * Static, so it is shared by every instance; only bit 0x10 is tested, by isRecommendMode, and
	 * it decides which side item is drawn as selected and which one a click acts on.
	 */
	public static byte flags = 0;// 0x10 表示推荐模式
	
    private NinePatch selectedFrame;//选中项的边框
	private NinePatch pressedFrame;//触摸到的候选背景外框
	private NinePatch unselectedFrame;//未选中项的边框
	
	private Bitmap selectedFrameBitmap;
    private Bitmap unselectedFrameBitmap;

	private Paint strokePaint;
    private Paint textPaint;
    private Paint bitmapPaint;

    private String rightLabel;//右侧项的文本
    private String leftLabel;//左侧项的文本
    private String[] itemLabels;

    private Bitmap iconSheet;
    private float frameScale;
	private int innerGap;

	private int[] colors;
    private byte[] itemTypes;
    /**
     * -1 means nothing is selected, 0 and 1 are the left and right side items, and 2 and up are
     * bar items; bar values also index itemTypes and itemLabels directly.
     */
    private int selectedIndex2 = -1;

    // 左右两项的宽度
    private int miniMapItemWidth;

    private int textSize;
    private int barHeight;

    private Rect barRect;
    private Rect miniMapRect;

    private int itemWidth2;
    private int itemCount2;

    public CandidateMenuView(EditorPopup e) {
        super(e);
    }

    // implements of BasePopupPanel
    @Override
    protected final int measureHeight(int w) {
        arrowUp = false;
        return 0;
    }

    @Override
    protected final void loadConfig() {
        selectedIndex2 = -1;
        barRect.setEmpty();
        // Item width is five quarters of the bar height; for example, a height of 53 gives
        // (53*5)>>2 = 66.
        barHeight = (int) (53.0F * AppState.selfScale); //候选条高度
        itemWidth2 = ((barHeight * 5) >> 2); //每个候选条宽度
        miniMapItemWidth = ((int) (AppState.candR - AppState.candL)) / 2;//左右条宽度
        
        //候选条文本
        for (int i = 0; i < 7; i++) {
        	// Only the low four bits of each type pick the label, and the loop needs itemTypes to
        	// hold at least seven entries.
        	byte modename = ModeState.toByte(itemTypes[i] & 0x0000000F);
            itemLabels[i] = AppStrings.modeLabels[modename];
        }
        
        colors[0] = 0xFF4F4F4F;
        colors[1] = 0xFF0D0D0D;
        if (PrefConfig.feature32Enabled) {//适配夜间模式
            colors[0] = GraphicsLibrary.changeToNightMode(0xFF4F4F4F);
            colors[1] = GraphicsLibrary.changeToNightMode(0xFF0D0D0D);
            colors[4] = GraphicsLibrary.changeToNightMode(0xFFFFFFFF);
        } else {//非夜间模式
            colors[0] = 0xFF4F4F4F;
            colors[1] = 0xFF0D0D0D;
            colors[4] = 0xFFFFFFFF;
        }
        
        // Types 4, 5 and 6 have no side area; onDraw uses the same test to skip drawMiniMap.
        if (itemTypes[0] != 4 && itemTypes[0] != 5 && itemTypes[0] != 6) {//需要绘制左右两项时
            byte pos;
            
            if (itemTypes[0] == 2) {
                leftLabel = itemLabels[0] + "-" + AppStrings.modeLabels[10];
                rightLabel = itemLabels[0] + "-" + AppStrings.modeLabels[11];
                pos = 71;
            } else {
                leftLabel = itemLabels[0] + "-" + AppStrings.modeLabels[8];
                rightLabel = itemLabels[0] + "-" + AppStrings.modeLabels[9];
                pos = 73;
            }
            
            // colors[2] and colors[3] colour the left and right labels, because drawItem uses
            // colors[2 + index], so this swap highlights whichever side is marked selected;
            // outside recommend mode the sheet index also moves up by one (71 to 72, or 73 to 74).
            if (!isRecommendMode()) {
                pos++;
                colors[2] = 0xFFFFFFFF;
                colors[3] = 0xFF64B4FF;
            } else {
                colors[2] = 0xFF64B4FF;
                colors[3] = 0xFFFFFFFF;
            }
         
            // load icon sheet
            iconSheet = BoardSkin.loadAssetBitmap(pos);
			frameScale = SysFileManager.getScale();
			
            // Night-mode conversion runs after the swap, so the two label colours stay swapped.
            if (PrefConfig.feature32Enabled) {//夜间模式
                colors[2] = GraphicsLibrary.changeToNightMode(colors[2]);
                colors[3] = GraphicsLibrary.changeToNightMode(colors[3]);
            }
        }
        
        // In night mode, 204 out of 255 makes the pressed frame and icons about 80% opaque.
        bitmapPaint.setAlpha(PrefConfig.feature32Enabled ? 204 : 255);//夜间模式透明度
    }

    @Override
    public boolean canShow() {
    	return true;
    }
    
    @Override
    protected final void onTouchDown(int x, int y) {
        updateSelection(x, y);
        editor.invalidate();
    }

    @Override
    protected final void onTouchMove(int x, int y) {
        updateSelection(x, y);
        editor.invalidate();
    }

    /**
     * The release point, not the press point, decides the action, and the popup is dismissed even
     * when nothing was hit.
     */
    @Override
    protected final void onTouchUp(int x, int y) {
        updateSelection(x, y);
        handleClick();
        AppState.editor.dismiss();
    }



    @Override
    protected final void loadResources() {
        strokePaint = new Paint();
        textPaint = new Paint();
        bitmapPaint = new Paint();

        AppState.markHandWritingReady();
        
        // The bar holds one slot fewer than the mode count, capped at four, and its last slot is
        // always "more"; a count of 3 gives 2 slots, and a count of 7 gives 6, capped to 4.
        itemCount2 = AppState.prefs.getModeCount() - 2 + 1;//候选表本应有的个数
        if (itemCount2 > 4)
			itemCount2 = 4;

        // init values
        itemLabels = new String[7];
        colors = new int[5];
        barRect = new Rect();
        miniMapRect = new Rect();

        Bitmap bitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.menu_pressed);//按下时的边框
        pressedFrame = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);

        // init paints
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setStrokeWidth(0.0F); //画笔宽度为0个像素
        
        // frame bitmaps
		selectedFrameBitmap = BitmapFactory.decodeResource(
				imeService.getResources(),
				R.drawable.seleted_frame);

		unselectedFrameBitmap = BitmapFactory.decodeResource(
				imeService.getResources(),
				R.drawable.unseleted_frame);
		
        selectedFrame = new NinePatch(selectedFrameBitmap, selectedFrameBitmap.getNinePatchChunk(), null);
        unselectedFrame = new NinePatch(unselectedFrameBitmap, unselectedFrameBitmap.getNinePatchChunk(), null);

        //候选的文字大小
        textSize = (int ) (22.0F * AppState.selfScale);
        // When the user token equals settingValues[73], the side-label text size drops from 22 to
        // 15 scaled units.
        if(AppStrings.settingValues[73].equals(AppState.userToken)) {
				textSize = (int) (15.0F * AppState.selfScale);
		}
    }

    @Override
    protected final void initBounds() {
        innerGap = (int)(4.0F * AppState.selfScale);
    }

    @Override
    protected final void releaseResources() {
        // Setting these to null means a later draw or touch needs loadResources and loadConfig to
        // run again first.
        colors = null;
        textPaint = null;
        strokePaint = null;
        bitmapPaint = null;
        iconSheet = null;
        itemLabels = null;
        barRect = null;
        miniMapRect = null;
        pressedFrame = null;
        selectedFrameBitmap = null;
		unselectedFrameBitmap = null;
		selectedFrame = null;
		unselectedFrame= null;
        CandidateView.useFlippedArrow = false;
    }

    public final void setItemTypes(byte[] types) {
        AppState.prefs.addCount((short) 114);

        // Storing a new array clears any old selection, so no stale index can reach it.
        selectedIndex2 = -1;
        itemTypes = types;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // calculate bounds
        if (barRect.isEmpty()) {
            int h, offset;
            // Centres the bar in the candidate span; with candL 0, candR 720, and four items of
            // 66, left is (720-264)>>1 = 228.
            int left = (int) ((AppState.candR - AppState.candL - itemCount2 * itemWidth2) >> 1);
            left = left + AppState.candL;
            
            // 让候选条覆盖下方箭头的位置
            if(left >= AppState.keyboardRect.centerX() - arrowBitmap.getWidth() / 2) {
            	left = AppState.keyboardRect.centerX()- itemWidth2 / 2;
            } else if(left + itemCount2 * itemWidth2 <= AppState.keyboardRect.centerX() + arrowBitmap.getWidth() / 2) {
            	left = AppState.keyboardRect.centerX() + itemWidth2 / 2 - itemWidth2 * itemCount2;
            }

            // h is the bar's bottom edge in panel coordinates, and offset = h - barHeight becomes
            // its top edge.
            if (AppState.sessionActive) {
                h = AppState.screenH - offsetY
                        - AppState.lastSoftH
                        - (AppState.candViewH - AppState.keyboardRect.top);
            } else {
                h = AppState.screenH - offsetY
                        - AppState.keyboardRect.top;
            }
            offset = h - barHeight;
            // left, top, right, bottom
            barRect.set(left, offset, left + itemWidth2 * itemCount2, offset + barHeight);
            // The side area starts at candL, is two side widths wide, and runs from just below the
            // keyboard region to the panel bottom.
            if (itemLabels != null) {
                offset = (int) (AppState.candL);
                if (AppState.sessionActive) {
                    if(AppState.keyboardRect.bottom < AppState.candViewH - AppState.candAreaH) {
                    	h = AppState.screenH - AppState.lastSoftH - offsetY - AppState.candAreaH;
                    } else {
                        h = AppState.screenH - offsetY - AppState.lastSoftH;
                    }
                } else {
                    h = AppState.screenH - offsetY - AppState.keyboardRect.bottom;
                }
                if (AppState.isPortrait && AppState.miniMapMode > 0) {
                    // In portrait with a mini map mode set, the area stops above MiniMapLayout
                    // instead of at the screen bottom.
                    miniMapRect = new Rect(offset, h,
                            offset + miniMapItemWidth * 2, AppState.screenH - offsetY - MiniMapLayout.getBottom());
                } else
                    miniMapRect = new Rect(offset, h,
                            offset + miniMapItemWidth * 2, AppState.screenH - offsetY);
            }
        }
        backgroundPatch.draw(canvas, barRect);//画候选条背景

        // Each inner item boundary gets a pair of one-pixel lines in colors[0] and colors[1], so
        // there are itemCount2 - 1 separators.
        int lineX = barRect.left + itemWidth2;
        int startY = barRect.top + paddings[1] + innerGap;
        int endY = barRect.bottom - innerGap - paddings[3];
        
        for (int i = 0; i < itemCount2 - 1; i++) {//画候选条之间的分割线
            strokePaint.setColor(colors[0]);
            canvas.drawLine(lineX, startY, lineX, endY, strokePaint);
            strokePaint.setColor(colors[1]);
            canvas.drawLine(lineX + 1, startY, lineX + 1, endY, strokePaint);
            lineX += itemWidth2;
        }
        
        //候选条下方的箭头
        canvas.drawBitmap(arrowBitmap, (AppState.keyboardRect.centerX() - arrowBitmap.getWidth() / 2),
        		(barRect.bottom - paddings[3]), null);

        // The rectangle starts one item width left of the bar, because the loop shifts it right
        // before drawing each item.
        Rect itemRect = new Rect(
                barRect.left - itemWidth2, barRect.top + paddings[1], barRect.left, barRect.bottom - paddings[3]);
        int labelSize = (int) (18.0F * AppState.selfScale);
        if(AppStrings.settingValues[73].equals(AppState.userToken)) {
				labelSize = (int) (14.0F * AppState.selfScale);
		}
        
        textPaint.setTextSize(labelSize);
        for (int i = 0; i < itemCount2; i++) {
            textPaint.setColor(colors[4]);
            itemRect.left += itemWidth2;
            itemRect.right += itemWidth2;
            // Bar slot i matches selectedIndex2 i + 2, and the pressed frame is inset by fontOS on
            // every side.
            if (selectedIndex2 == i + 2) {
                Rect tmpRect = new Rect(itemRect);
                tmpRect.left += AppState.fontOS;
                tmpRect.right -= AppState.fontOS;
                tmpRect.top += AppState.fontOS;
                tmpRect.bottom -= AppState.fontOS;
                pressedFrame.draw(canvas, tmpRect);
            }
            // draw item label
            canvas.drawText(
					(i == itemCount2 - 1)?imeService.getString(R.string.zy_cj_more):itemLabels[2 + i],
					itemRect.centerX(),
					(labelSize >> 1) + itemRect.centerY() - AppState.fontOS,
					textPaint);
        }

        // draw mini map
        if (itemTypes[0] != 4 && itemTypes[0] != 5 && itemTypes[0] != 6) {
            if (miniMapRect != null && !miniMapRect.isEmpty()) drawMiniMap(canvas);
        }
    }

    /**
     * Called only for bar slots other than "more"; the index chosen there selects both the slot
     * key and the target mode.
     */
    private void selectItem() {
        AppState.prefs.addCount((short) 118);
        AppState.prefs.addShort(2456);
        KeyMapper.setSlotKey(itemTypes[selectedIndex2]);
        imeService.imeSettings.switchMode(itemTypes[selectedIndex2]);
        imeService.inputController.dispatchAction(118);
        imeService.inputController.update();
    }

    private boolean isRecommendMode() {
        return ((flags & 0x10) == 0x10);
    }

    // check selected index
    private final void updateSelection(int x, int y) {
        selectedIndex2 = -1;
        // The bar is tested first, so it wins on overlap; with barRect.left 228 and width 66, x =
        // 368 gives 140/66 + 2 = 4, which is the third bar slot.
        if (barRect.contains(x, y))
            selectedIndex2 = ((x - barRect.left) / itemWidth2 + 2);
        else if (miniMapRect != null && miniMapRect.contains(x, y))
            selectedIndex2 = ((x - miniMapRect.left) / miniMapItemWidth);
    }

    private final void handleClick() {
        // Every hit is logged with its index plus one, and mode 48 first gets action 4 before the
        // selected action runs.
        if (selectedIndex2 > -1) {
            // log click
            AppState.logCikuByte(
                    (byte) 0x14, (byte) 1, (byte) (selectedIndex2 + 1));

            if (imeService.imeSettings.currentMode == 48) imeService.inputController.dispatchAction(4);
        }
        
        switch (selectedIndex2) {
            case 0://左侧项
                AppState.prefs.addCount((short) 116);
                // The left item acts only outside recommend mode, which is when drawItem marks it
                // unselected, so tapping the side already marked selected only updates counters.
                if (!isRecommendMode()) {
                	imeService.imeSettings.switchMode(itemTypes[0]);
                    imeService.inputController.dispatchAction(3);
                    imeService.inputController.update();
                }
                break;
            case 1://右侧项
                AppState.prefs.addCount((short) 118);
                AppState.prefs.addShort(2456);
                if (isRecommendMode()) {
                    imeService.imeSettings.switchMode(itemTypes[0]);
                    imeService.inputController.dispatchAction(3);
                    imeService.inputController.update();
                }
                break;
            default:
            	//候选条
                if (selectedIndex2 > -1 && selectedIndex2 < (itemCount2 + 2)) {
               
                	// Index itemCount2 + 1 is the last bar slot, the "more" item, and it launches
                	// an action instead of switching mode.
                	if(selectedIndex2 == (itemCount2 + 2 - 1)) {
						//更多按钮
						if (AppState.prefs != null) {
							AppState.prefs.addCount((short) 364);
						}

						ImeIntentFactory.launchAction(imeService,
								(byte) 34, null);
						if (settings.eventSink != null) {
							settings.eventSink.onKeyEvent((byte) 2,
									-1, 1);
						}
						
						CandidateView.resetTouchState();
						
					} else
					
                selectItem();
                }
                break;
        }
    }

    /**
     * mode 0 stacks the icon above the label in a centred column; any other mode puts icon and
     * label side by side with three equal gaps. The top half of iconSheet is used for the left
     * item and the bottom half for the right.
     */
    private final void drawItem(Canvas canvas, Rect itemRect, int index, byte mode) {
        String label;
        boolean selected;
        int labelSize;
        Rect region = new Rect();

        // mark selection region
        if (selectedIndex2 == index) {
            region.set(itemRect);
            region.left += AppState.fontOS;
            region.right -= AppState.fontOS;
            region.top += AppState.fontOS;
            region.bottom -= AppState.fontOS;
            pressedFrame.draw(canvas, region, bitmapPaint);
        }

        if (index == 0) {
            label = leftLabel;
            selected = isRecommendMode();
        } else {
            label = rightLabel;
            selected = !isRecommendMode();
        }

        if (selected) selectedFrame.draw(canvas, itemRect);
        else unselectedFrame.draw(canvas, itemRect);

        labelSize = (int) (48.0F * AppState.selfScale);
        int textWidth = 0;
        int iconSrcH = iconSheet.getHeight() >> 1;
        Rect srcRegion = new Rect(0, 0, iconSheet.getWidth(), iconSrcH);
        if (index != 0) {
            srcRegion.top += iconSrcH;
            srcRegion.bottom += iconSrcH;
        }

        // frameScale scales the icon's source size to its on-screen size.
        int iconRegionW = (int) (srcRegion.width() * frameScale);
        int iconRegionH = (int) (iconSrcH * frameScale);
        int gap, iconX, iconY;
        if (mode == 0) {
            gap = 0;
            iconY = itemRect.top
                    + (itemRect.height() - labelSize - textSize - gap >> 1);
            iconX = itemRect.centerX() - (iconRegionW >> 1);
        } else {
            iconY = itemRect.centerY() - (iconRegionH >> 1);
            textWidth = (int) textPaint.measureText(label);
            // The leftover width is split into a left gap, a gap between icon and text, and a
            // right gap; a width of 196 with a 60 icon and 76 of text gives gaps of 20.
            gap = (itemRect.width() - iconRegionW - textWidth) / 3;
            iconX = itemRect.left + gap;
        }

        region.set(iconX, iconY,
                   iconX + iconRegionW, iconRegionH + iconY);

        bitmapPaint.setFilterBitmap(true);
        canvas.drawBitmap(iconSheet, srcRegion, region, bitmapPaint);
        int textX, textY;
        if (mode == 0) {
            textX = itemRect.centerX();
            textY = iconY + labelSize + gap + textSize;
        } else {
            // Centre of the text: one gap past the icon's right edge plus half the text width,
            // since textPaint aligns text to the centre.
            textX = gap + (iconX + iconRegionW) + (textWidth >> 1);
            textY = itemRect.centerY() + (textSize >> 1);
        }
        
        textPaint.setColor(colors[2 + index]);
        canvas.drawText(label, textX,
				textY - AppState.fontOS,
				textPaint);
    }

    /**
     * Needs iconSheet from loadConfig; onDraw calls it only for item types that load it.
     */
    private final void drawMiniMap(Canvas canvas) {
        backgroundPatch.draw(canvas, miniMapRect);
        // draw split lines
        strokePaint.setColor(colors[0]);
        canvas.drawLine(miniMapRect.left + miniMapItemWidth, miniMapRect.top + paddings[1] - 1,
        		miniMapRect.left + miniMapItemWidth, miniMapRect.bottom - paddings[3] + 1, strokePaint);
        strokePaint.setColor(colors[1]);
        canvas.drawLine(miniMapRect.left + miniMapItemWidth + 1, miniMapRect.top + paddings[1] - 1,
        		miniMapRect.left + miniMapItemWidth + 1, miniMapRect.bottom - paddings[3] + 1, strokePaint);

        // Each item may use at most half the area's width and its full height, minus a fontOS
        // margin on both sides.
        int maxItemW = (miniMapRect.width() >> 1) - (AppState.fontOS << 1);
        int maxItemH = miniMapRect.height() - (AppState.fontOS << 1);
        // This overrides the bar label size set earlier in onDraw, so onDraw must reset the size
        // on each frame.
        textPaint.setTextSize(textSize);

        int labelSize = (int) (AppState.selfScale * 122.0F);

        int flag = 0;
        // check sizeW and sizeH
        if (labelSize > maxItemH) {
            labelSize = (int) (AppState.selfScale * 84.0F);
            if (labelSize <= maxItemH) {
                labelSize = maxItemH;
            } else {
                labelSize = (int) (AppState.selfScale * 48.0F);
                flag = 1;
            }
        }

        Rect itemRect = new Rect();
        itemRect.top = (miniMapRect.centerY() - (labelSize >> 1));
        itemRect.bottom = (itemRect.top + labelSize);

        // draw left
        int itemW = (int) (AppState.selfScale * 196.0F);
        // The compact layout uses a wider item, 196 units capped at half the area; the stacked
        // layout uses 122 units.
        if (flag == 1) {
            if (itemW > maxItemW) itemW = maxItemW;
        } else itemW = (int) (AppState.selfScale * 122.0F);

        // The left item is centred at the quarter point of the area; offsetting by half the width
        // then centres the right item at the three-quarter point.
        itemRect.left = (miniMapRect.left + (miniMapRect.width() >> 2)
                - (itemW >> 1));
        itemRect.right = (itemRect.left + itemW);

        drawItem(canvas, itemRect, 0,(byte) flag);
        itemRect.offset(miniMapRect.width() >> 1, 0);
        drawItem(canvas, itemRect, 1,(byte) flag);
    }
}
