/*
 * Shows a horizontal strip of emoji labels drawn as cached bitmaps, and lets the user drag one
 * label to a new slot or onto a delete bar. Turning center touch on starts a drag. The next
 * drawWithOffset lifts the pressed label out of labels, and drawPreview floats it under the
 * finger. onScrollMove moves it, scrolls the strip at the edges and shifts the labels in between
 * through reorderLabel. Turning center touch off drops the label into its current slot and saves
 * the order, and endDrag reports whether the finger ended on the delete bar; the last slot is left
 * out of reordering and saving.
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.text.TextUtils;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

import java.util.HashMap;

class EmojiLabelBar extends CandidateList
{
	/**
	 * Label most recently lifted by pickUpLabel; being static, it is shared by every instance and
	 * cleared by reset and clean.
	 */
	public static String lastLabel = null;
	
	/**
	 * Latch so each drag vibrates only once; it is cleared when center touch is turned off and in
	 * clean.
	 */
	private boolean vibrated;
	
	private Vibrator vibrator;	
	
	/**
	 * Floating rectangle of the dragged label, copied from pressedRect on the first preview draw
	 * and then offset by each drag move; null when no drag is shown.
	 */
	Rect pickRect;
	
	/**
	 * Label held by the current drag; its slot in labels is blanked to "" while it is held.
	 */
	String selectedLabel;

	/**
	 * Slot index of the held label, moved along by reorderLabel and used by dropLabel to put the
	 * label back.
	 */
	int selectedIndex3;

	/**
	 * Maps label text to its bitmap; loadBitmaps fills it and also maps "+" to the extra icon.
	 */
	HashMap bitmapCache;
	
	private Bitmap deleteIcon;
	
	private Bitmap deleteIconBg;
	
	/**
	 * Delete bar across the top of the board, built lazily by ensureBar and dropped by endDrag and
	 * reset.
	 */
	private Rect barRect;

	/**
	 * Builds a five-cell layout from rect and starts disabled, without center touch; loadBitmaps
	 * then reads AppState.emojiManager, so that must already be set.
	 */
	public EmojiLabelBar(Rect rect)
	{
		initLayout(rect);
		setLayout(state);
		enabled = false;
		setCenterTouch(false);
		loadBitmaps();
		
	}
	
	private final void drawPreview(Canvas canvas)
    {
        // The pick rectangle is copied from the pressed cell only once per drag, so later offsets
        // accumulate on that copy.
        if(this.pickRect == null && this.centerTouch)
        {
            this.pickRect = new Rect(this.pressedRect);
        }
        if(this.pickRect != null)
        {
            this.vibrateOnce();
            this.paint.setColor(-1912602624);
            canvas.drawRect(this.pickRect, this.paint);
            Bitmap bitmap = (Bitmap)this.bitmapCache.get(this.selectedLabel);
            if(bitmap != null)
            {
                Resources resources = BoardTouchPanel.imeContext.service.getResources();
                BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                float areaWidth = (float)this.pickRect.width();
                float areaHeight = (float)this.pickRect.height();
                // This only ever shrinks: a 120x60 bitmap in a 60x60 pick rect gives max(2, 1) = 2
                // and scale 0.5, so a 60x30 image is drawn 15 pixels below the top to center it; a
                // bitmap that already fits keeps its size.
                float scale = Math.max((float)width / areaWidth, (float)height / areaHeight);
                if(scale > 1.0F)
                {
                    scale = 1.0F / scale;
                }
                else
                {
                    scale = 1.0F;
                }
                width = (int)((float)width * scale);
                height = (int)((float)height * scale);
                int left = (this.pickRect.left + (((int)areaWidth - width) >> 1));
                int top = (this.pickRect.top + (((int)areaHeight - height) >> 1));
                drawable.setBounds(new Rect(left, top, left + width, top + height));
                drawable.draw(canvas);
            }
        }
    }
	
	private final void drawDeleteZone(Canvas canvas)
    {
        if(TextUtils.isEmpty(this.selectedLabel))
        {
            return;
        }
        // Only labels longer than one character show the delete bar while dragging, so the
        // one-character "+" never does.
        if(this.selectedLabel.length() > 1 && this.pickRect != null && this.centerTouch)
        {
            this.ensureBar();
            if(this.barRect != null)
            {
                float areaHeight;
                float areaWidth;
                this.paint.setColor(-1090519040);
                canvas.drawRect(this.barRect, this.paint);
                int left = this.barRect.left;
                int right = this.barRect.right;
                Resources resources = BoardTouchPanel.imeContext.service.getResources();
                // The bar background is drawn only while the floating label overlaps the bar; it
                // spans the bar width from y 0 to the height of the background bitmap.
                if(this.deleteIconBg != null && (new Rect(this.barRect)).intersect(this.pickRect))
                {
                    int bgBottom = this.deleteIconBg.getHeight() + 0;
                    BitmapDrawable bgDrawable = new BitmapDrawable(resources, this.deleteIconBg);
                    Rect bgRect = new Rect(left, 0, right, bgBottom);
                    bgDrawable.setBounds(bgRect);
                    bgDrawable.draw(canvas);
                }
                if(this.deleteIcon != null)
                {
                    BitmapDrawable iconDrawable = new BitmapDrawable(resources, this.deleteIcon);
                    int iconWidth = this.deleteIcon.getWidth();
                    int iconHeight = this.deleteIcon.getHeight();
                    areaWidth = (float)this.barRect.width();
                    areaHeight = (float)this.barRect.height();
                    // The same fit-inside rule as the preview applies here: the icon shrinks to
                    // fit the bar but never grows, and it is centered in the bar.
                    float scale = Math.max((float)iconWidth / areaWidth, (float)iconHeight / areaHeight);
                    if(scale > 1.0F)
                    {
                        scale = 1.0F / scale;
                    }
                    else
                    {
                        scale = 1.0F;
                    }
                    iconWidth = (int)((float)iconWidth * scale);
                    iconHeight = (int)((float)iconHeight * scale);
                    int iconLeft = (this.barRect.left + (((int)areaWidth - iconWidth) >> 1));
                    int iconTop = (this.barRect.top + (((int)areaHeight - iconHeight) >> 1));
                    Rect iconRect = new Rect(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
                    iconDrawable.setBounds(iconRect);
                    iconDrawable.draw(canvas);
                }
            }
        }
    }

	/**
	 * Lays out five equal cells across rect at its full height, so a 500 by 80 rect gives 100 by
	 * 80 cells starting at rect.left, rect.top; a null or empty rect leaves state as it was.
	 */
	private final void initLayout(Rect rect)
	{
		if (rect == null || rect.isEmpty()) 
			return;
		state = new KeyLayout();
		state.rowCount = 5;
		state.spacing = 1;
		state.keySize[0] = rect.width() / state.rowCount;
		state.keySize[1] = rect.height();
		state.hardkeyType = 0;
		state.keyOffset[0] = rect.left;
		state.keyOffset[1] = rect.top;
		state.keyMargins[0] = 0;
		state.keyMargins[1] = 0;
		state.keyMargins[2] = 0;
		state.keyMargins[3] = 0;
		state.width = 0;
		state.height = 0;
	}
	
	/**
	 * Vibrates for 30 ms once per drag; if no vibrator can be obtained the latch stays clear, so
	 * each later preview draw tries again.
	 */
	private final void vibrateOnce()
	{
		if (!vibrated)
		{
			if (vibrator == null && AppState.appContext != null)
			{
				vibrator = (Vibrator) AppState.appContext
						.getSystemService("vibrator");
			}
			if (vibrator != null)
			{
				vibrated = true;
				vibrator.vibrate(30L);
			}
		}
	}
	
	/**
	 * Runs on every draw but acts only when a drag has started and nothing is held yet;
	 * clearPressed runs even when the pressed index is out of range.
	 */
	private final void pickUpLabel()
	{
		if (centerTouch && TextUtils.isEmpty(selectedLabel))
		{
			int i = getPressedIndex();
			if (i > -1 && i < labels.length)
			{
				selectedIndex3 = i;
				selectedLabel = labels[i];
				lastLabel = selectedLabel;
				labels[i] = "";
			}
			clearPressed();
		}
	}
	
	/**
	 * Puts the held label into the slot that reorderLabel last moved it to, persists the new order
	 * through saveOrder, then selects that slot.
	 */
	private final void dropLabel()
	{
		if (!TextUtils.isEmpty(selectedLabel) && selectedIndex3 > -1
				&& selectedIndex3 < labels.length)
		{
			labels[selectedIndex3] = selectedLabel;
			selectedLabel = null;
			saveOrder();
			setSelectedIndex(selectedIndex3);
		}
	}
	/**
	 * Finds the slot under the center of the part of the pick rect inside the list bounds, moves
	 * the blank held slot there and shifts the labels in between one step toward the old slot.
	 * With [A, "", C, D, +], held index 1 and target 3, C and D move left to give [A, C, D, "",
	 * +], and selectedIndex3 becomes 3. Targets past labels.length - 2 are ignored, so the last
	 * slot is never displaced.
	 */
	private final void reorderLabel()
	{
		if (centerTouch && pickRect != null)
		{
			Rect overlap = new Rect(bounds);
			if (overlap.intersect(pickRect))
			{
				int i;
				int centerX = overlap.centerX();
				int centerY = overlap.centerY();
				int target = getIndexAt(centerX, centerY);
				if (target >= 0 && target <= labels.length - 2)
				{
					// shift the labels between the old and the new slot
					if (target > selectedIndex3)
					{
						for(i = selectedIndex3; i < target; ++i)
						{
							labels[i] = labels[i + 1];
						}
					}
					else
					{
						for(i = selectedIndex3;  i > target; --i)
						{
							labels[i] = labels[i - 1];
						}
					}
					labels[target] = "";
					selectedIndex3 = target;
				}
			}
		}
	}
	
	/**
	 * Rebuilds emojiKeys from labels in display order, leaving out the last slot, and writes each
	 * label's cached bitmap at the same index in emojiIcons before saving the list.
	 */
	private final void saveOrder(){
		if (AppState.emojiManager != null) {
			AppState.emojiManager.emojiKeys.clear();
			
			for (int i = 0; i < labels.length - 1; i++)
			{
				String label = labels[i];
				Bitmap bitmap = (Bitmap) bitmapCache.get(label);
				AppState.emojiManager.emojiKeys.add(label);
				AppState.emojiManager.emojiIcons.set(i, bitmap);
			}
			AppState.emojiManager.saveEmojiList();
		}
	}
	 
	/**
	 * The bar spans the board from boardL to boardR and a quarter of the board height from the
	 * top, so boardH 800 gives a bar 200 high; in portrait with the mini map shown, the mini map
	 * bottom is subtracted from the height first.
	 */
	private final void ensureBar()
	{
		if (barRect == null)
		{
			int height = AppState.boardH;
			this.barRect = new Rect();			
			this.barRect.left = AppState.boardL;
			barRect.right = AppState.boardR;
			barRect.top = 0;
			
			if (AppState.isPortrait && AppState.miniMapMode > 0){
				height = AppState.boardH - MiniMapLayout.getBottom();
			}
			
			barRect.bottom = (height >> 2) + barRect.top;
		}
	}
	/**
	 * While dragging, this moves the pick rect by the finger delta instead of scrolling the list.
	 * It scrolls the list one cell at a time only while the pick rect overlaps the list and sticks
	 * out past its left or right edge.
	 */
	@Override
	public void onScrollMove(int fromX, int fromY, int toX,
			int toY) {
		if(!this.centerTouch || this.pickRect == null) {
			super.onScrollMove(fromX, fromY, toX, toY);
			return;
		}
		this.pickRect.offset(toX - fromX, toY - fromY);
		Rect dragRect = new Rect(this.pickRect);
		if(dragRect.intersect(this.bounds)) {
			// dragging past an edge scrolls the list by one cell
			if((this.pickRect.left < this.bounds.left) || (this.pickRect.right > this.bounds.right)) {
				// minOffset is the most negative scroll allowed: with cellWidth 100, 10 labels and
				// a 500-wide list it is -500, and scrolling happens only while scrollOffset lies
				// in [-500, 0].
				int minOffset = -(this.cellWidth * this.labels.length - this.bounds.width());
				if((this.scrollOffset <= 0) && (this.scrollOffset >= minOffset)) {
					int startX = this.touchX;
					int startY = this.touchY;
					
					// Past the left edge the step is +cellWidth, and past the right edge it is
					// -cellWidth; the clamps below keep scrollOffset + step inside [minOffset, 0],
					// so an offset of -50 with a step of 100 becomes a step of 50.
					int step = this.cellWidth;
					if(this.pickRect.left > this.bounds.left) {
						step = -this.cellWidth;
					}
					
					if(this.scrollOffset + step > 0) {
						step = -this.scrollOffset;
					}
					if(this.scrollOffset + step < minOffset)
						step = minOffset - this.scrollOffset;
					// The scroll is passed to the base class as a synthetic horizontal move that
					// starts at the current touch point.
					super.onScrollMove(startX, startY, startX + step, startY);
					this.touchMoved = false;
				}
			}
			// Reordering runs on every drag move in which the pick rect still overlaps the list
			// bounds, whether or not the list scrolled.
			reorderLabel();
		}
	}

	/**
	 * The label is lifted before the list is drawn, so its blank slot shows at once; the preview
	 * and delete bar are drawn after the list and after canvas.restore(), so they sit on top of
	 * it.
	 */
	@Override
	public void drawWithOffset(Canvas canvas, int offset) {
		pickUpLabel();
		super.drawWithOffset(canvas, offset);
		canvas.restore();
		drawPreview(canvas);
		drawDeleteZone(canvas);
	}

	@Override
	protected void drawLabel(Canvas canvas, CandidateItem item, int index) {
		String label = item.label;
		if ((label == null) || (label.length() <= 0))
			return;
		Bitmap bitmap = (Bitmap) this.bitmapCache.get(label);
		if (bitmap == null)
			return;
		BitmapDrawable drawable = new BitmapDrawable(BoardTouchPanel.imeContext.service.getResources(),
				bitmap);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float cellW = this.cellWidth;
		float cellH = this.cellHeight;
		// Fits the bitmap into the cell width and 80% of the cell height; small bitmaps are
		// enlarged in steps. A 40x40 bitmap in an 80x100 cell gives max(0.5, 0.5) = 0.5, which is
		// below 0.7, so it is drawn at 1.2 times, 48x48, before the app scale factor.
		float scale = Math.max(width / cellW, height / (0.8F * cellH));

		if (scale > 1.0F)
			scale = 1.0F / scale;
		else if (scale < 0.7F)
			scale = 1.2F;
		else if (scale < 0.8F)
			scale = 1.1F;
		else if (scale < 0.9F)
			scale = 1.05F;
		else{
			scale = 1.0F;
		}
		// The step scale is multiplied by AppState.selfScale / AppState.appScale, and the image is
		// then centered in the cell.
		scale *= AppState.selfScale / AppState.appScale;
		width = (int) (width * scale);
		height = (int) (height * scale);
		int left = item.rect.left + (((int) cellW - width) >> 1);
		int top = item.rect.top + (((int) cellH - height) >> 1);
		Rect drawRect = new Rect(left, top, left + width, top + height);
		drawable.setBounds(drawRect);
		drawable.draw(canvas);
	}

	@Override
	protected void drawCellBackground(Canvas canvas, boolean selected, CandidateItem item, int index) {
		// Only a selected cell with a non-empty label gets EmojiPanel.selectedPatch, so the blank
		// slot of a held label shows no highlight.
		if ((!TextUtils.isEmpty(item.label)) && (selected) && (item != null) && (EmojiPanel.selectedPatch != null))
			EmojiPanel.selectedPatch.draw(canvas, item.rect);
	}

	@Override
	public boolean isStickScrollBarNeeded() {return false;
	}

	/**
	 * Releases the cache and icons and clears all drag state; loadBitmaps must run again before
	 * labels are drawn, because drawLabel reads bitmapCache.
	 */
	public final void clean()
	{
		lastLabel = null;
		bitmapCache = null;
		selectedLabel = null;
		pickRect = null;
		barRect = null;
		deleteIcon = null;
		deleteIconBg = null;
		vibrator = null;
		centerTouch = false;
		vibrated = false;
	}
	/**
	 * Any pressed index below the last slot counts as valid, so only a press on the last slot is
	 * rejected.
	 */
	@Override
	public boolean isValuesValid() {
		int i = getPressedIndex();
		return i < labels.length - 1;
	}
	
	/**
	 * Keys and icons in emojiManager are parallel lists matched by index, and emojiIcons needs one
	 * more entry than emojiKeys for the "+" cell; a repeated key keeps the bitmap of its last
	 * occurrence.
	 */
	public final void loadBitmaps()
	{
		bitmapCache = new HashMap();
		int i = 0;
		for (; i < AppState.emojiManager.emojiKeys.size(); i += 1)
		{
			String label = (String) AppState.emojiManager.emojiKeys.get(i);
			Bitmap bitmap = (Bitmap) AppState.emojiManager.emojiIcons.get(i);
			bitmapCache.put(label, bitmap);
		}
		// the icon after the last label belongs to the "+" cell
		Bitmap addBitmap = (Bitmap) AppState.emojiManager.emojiIcons.get(i);
		bitmapCache.put("+", addBitmap);
		deleteIcon = BitmapFactory.decodeResource(AppState.appContext
				.getResources(), R.drawable.emoji_pks_del);
		deleteIconBg = BitmapFactory.decodeResource(AppState.appContext
				.getResources(), R.drawable.emoji_pks_del_bg);
	}
	
	/**
	 * Reports whether the last recorded move point lies inside the delete bar, then forgets the
	 * point and the bar so the next drag rebuilds it; it returns false when no bar was built.
	 */
	public final boolean endDrag()
	{
		
		boolean res = false;
		if (barRect != null)
		{			
			if(barRect.contains(lastMoveX, lastMoveY)){
				res = true;
			}
		}
		lastMoveX = lastMoveY = -1;
		barRect = null;
		return res;
	}
	
	public final KeyLayout getLayout()
	{
		return state;
	}
	
	/**
	 * During a drag, this keeps the selection on the held slot and records the point that endDrag
	 * checks.
	 */
	@Override
	public void onTouchMove(int x, int y)
	{
		if (centerTouch)
		{
			setSelectedIndex(selectedIndex3);
			lastMoveX = x;
			lastMoveY = y;
		}
		else
		{
			super.onTouchMove(x, y);
		}
	}
	
	/**
	 * Switching off ends the drag: the preview goes away, the held label is dropped back and the
	 * vibration latch re-arms. Switching on clears the selection before the next draw lifts a
	 * label.
	 */
	@Override
	public void setCenterTouch(boolean center)
	{
		super.setCenterTouch(center);
		if (!center)
		{
			pickRect = null;
			dropLabel();
			vibrated = false;
		}
		else
		{
			clearSelection();
		}
	}
	
	@Override
    public void reset()
    {
        super.reset();
        selectedLabel = null;
        pickRect = null;
        barRect = null;
        lastLabel = null;
    }
}
