/*
 * Draws a tip panel for a board panel of keyType 13, and the board skin under a panel of keyType
 * 12. For type 13, onInitExtra finds the keys that meet a probe rectangle at the top-left of the
 * screen, keeps their union as the popup rectangle and derives a tip color from the skin.
 * getKeyLayoutHeight later draws that key's skin slot into a given rectangle and returns the
 * color, and getPopupRect exposes the rectangle.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.pub.AppState;
import com.baidu.util.GraphicsLibrary;

public final class TipLayer extends BoardTouchPanel
{
    /**
     * Color returned by getKeyLayoutHeight and set on the paint after drawing; it is -1 under a
     * theme override.
     */
    private int tipColor;
    private Rect tipRect;
    /**
     * Skin slot id of the last matched key's background; 0 means there is no tip to draw.
     */
    private int tipCandidateId;

    public TipLayer(byte type)
    {
        super(type);
    }

    /**
     * Returns a color, not a height: 0 for a type 13 panel without a tip, tipColor in every other
     * case.
     */
    @Override
    public final int getKeyLayoutHeight(Canvas canvas, Paint paint, Rect rect, boolean flag)
    {
        switch(keyType)
        {
        case 12: // '\f'
            if(BoardSkin.boardH > 0)
            {
                canvas.save();
                Rect boardRect = layoutInfo.bounds;
                // The board skin is drawn shifted down by candBackH and clipped to the layout
                // bounds shifted by the same amount.
                canvas.clipRect(boardRect.left, boardRect.top + AppState.candBackH, boardRect.right, boardRect.bottom + AppState.candBackH);
                BoardSkin.drawAt(canvas, paint, boardRect.top + AppState.candBackH, (byte)3);
                canvas.restore();
            }
            break;

        case 13: // '\r'
            if(tipCandidateId != 0)
            {
                canvas.save();
                canvas.clipRect(rect);
                KeyLabel keylabel = BoardSkin.skinData.getSlot(tipCandidateId);
                if(keylabel != null)
                {
                    if(BoardSkin.boardH > 0)
                        BoardSkin.drawAt(canvas, paint, rect.top - tipRect.top, (byte)3);
                    if(BoardSkin.themeMode > 1 && BoardSkin.skinTheme.hasFlag(0x100000))
                    {
                        BoardSkin.drawKeyBackground(canvas, paint, rect, keylabel, flag);
                        // In this themed branch tipColor is reset, and it becomes a theme inset
                        // chosen by flag only when flag 0x200000 is set; otherwise it stays 0.
                        tipColor = 0;
                        if(BoardSkin.skinTheme.hasFlag(0x200000))
                            tipColor = flag ? BoardSkin.skinTheme.bottomInset : BoardSkin.skinTheme.rightInset;
                    } else
                    {
                        keylabel.drawState(canvas, paint, rect, flag, BoardSkin.themeMode != 0 ? (byte)1 : 0);
                    }
                }
                canvas.restore();
                paint.setColor(tipColor);
                break;
            } else
            {
                return 0;
            }
        }
        return tipColor;
    }

    @Override
    protected final void onInitExtra()
    {
        switch(keyType)
        {
        case 13: // '\r'
            if(keys != null)
            {
                tipCandidateId = tipColor = 0;
                int theme = 0;
                // The probe is a quarter of the screen wide and dialogFont tall at the origin.
                // Every key that has a value or states and meets the probe adds its bounds to
                // rect1; the last such key supplies the background id, and the last one with
                // sprites supplies the theme slot.
                Rect rect = new Rect(0, 0, AppState.screenW >> 2, AppState.dialogFont);
                Rect rect1 = new Rect();                
                for(int k=1; k<=keyCount; k++)
                {
                    if(keys[k] != null && (keys[k].defaultValue != 0 || keys[k].hasStates) && 
                    		Rect.intersects(rect, keys[k].bounds))
                    {
                        tipCandidateId = keys[k].backgroundId;
                        if(keys[k].spriteIds != null) {
                            theme = keys[k].spriteIds[0];
                        }
                        rect1.union(keys[k].bounds);
                    }
                }

                // rect1 starts empty, so the first union takes that key's bounds; with no match,
                // tipRect is empty and tipCandidateId stays 0.
                tipRect = new Rect(rect1);
                if(theme > 0)
                {
                    KeyLabel keylabel = BoardSkin.skinData.getSlot(theme);
                    if(keylabel != null)
                    {
                        if(AppState.themeOverride)
                            tipColor = -1;
                        else
                        if(keylabel.normalImageIndex == 0)
                        {
                            tipColor = keylabel.normalColor;
                        } else
                        {
                            // A slot backed by an image uses the average color of the whole layer
                            // bitmap.
                            Bitmap bitmap = BoardSkin.skinData.getLayer(keylabel.normalImageIndex).bitmap;
                            tipColor = GraphicsLibrary.getAvgClr(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
                        }
                        if(PrefConfig.feature32Enabled)
                            tipColor = GraphicsLibrary.changeToNightMode(tipColor);
                    }
                }
            }
            break;

        default:
            return;
        }
    }

    /**
     * Only a type 13 panel has a popup rectangle, and tipRect stays null until onInitExtra has run
     * for it.
     */
    @Override
    public final Rect getPopupRect()
    {
        return keyType != 13 ? null : tipRect;
    }
}
