/*
 * Lays out hot words as rows of tappable cells whose widths follow each word's measured length.
 * setData builds one HotWordTextView per word and flags a relayout. The next onMeasure calls
 * layoutRows, which turns each word into a span of width units, lets balanceRows swap words to
 * pack rows, and fixes the cell widths; onLayout then places the rows. Row limits depend on
 * orientation, and a configuration change restores the original texts and repeats the pass.
 */
package com.baidu.input.search;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.input_epd.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchHotWordsView extends ViewGroup {

	OnHotWordClickListener listener;
	private int itemHeight = 0;
	private int itemGap = 0;
	private int edgePadding = 0;
	/**
	 * Pixel width of the R.string.bt_yes text, found lazily; spans are counted in this unit.
	 */
	private int unitWidth = 0;
	/**
	 * Span limit and cell limit per row: 12 and 3 in portrait, 16 and 4 in landscape.
	 */
	private int maxRowWidth = 12;
	private int maxWordsPerRow = 3;
	private String[] hotWords;
	private HotWordTextView[] wordViews;
	private List rows;
	private Paint measurePaint;
	private boolean needsLayout = false;
	private Context mContext;

	public SearchHotWordsView(Context context) {
		super(context);
		mContext = context;
		updateMetrics();
	}

	public SearchHotWordsView(Context context, AttributeSet atts) {
		super(context, atts);
		mContext = context;
		updateMetrics();
	}
	
	// Analyze lengths of hot words, and evenly arrage it in rows.
	// Words can be switched to achieve this.
	private void balanceRows(int[] words) {
		// Keeps a running span total; when a word overflows the row, the first later word that
		// still fits is swapped in, texts included, and the row restarts. E.g. limit 12, spans
		// [5,5,4,2]: at i=2 the total 14 overflows, the span-2 word fits in 10, so spans become
		// [5,5,2,4].
		int wordsOfRow = 0;
		int currentRowNum = 0;
		for (int i = 0; i < words.length; i++) {
			currentRowNum += words[i];
			wordsOfRow++;
			if (wordsOfRow > maxWordsPerRow) { // 不能加入同一列.
				wordsOfRow = 0;
				currentRowNum = 0;
				continue;
			}
			if (currentRowNum > this.maxRowWidth) {
				currentRowNum -= words[i];
				for (int j = i + 1; j < words.length; j++) {
					int tail_gap = currentRowNum + words[j];
					if (tail_gap <= this.maxRowWidth) {
						int tmp = words[i];
						words[i] = words[j];
						words[j] = tmp;
						CharSequence tmpText = wordViews[i].getText();
						wordViews[i].setText(wordViews[j].getText());
						wordViews[j].setText(tmpText);
						break;
					}
				}
				currentRowNum = 0;
				// the word at i is checked again as the start of a new row
				i--;
			}
		}
	}

	/**
	 * Rounds a word's pixel width up to 2 to 8 units: with unitWidth 40, a 100-pixel word lies
	 * between 80 and 120, so it spans 3; anything over 7 units spans 8.
	 */
	private int getWordSpan(String text) {
		if (this.unitWidth == 0) {
			this.unitWidth = measureWordWidth(mContext.getResources().getString(R.string.bt_yes));
		}
		int width = this.measureWordWidth(text);
		return width <= unitWidth * 2 ? 2
				: (width > unitWidth * 2 && width <= unitWidth * 3 ? 3
						: (width > unitWidth * 3 && width <= unitWidth * 4 ? 4
								: (width > unitWidth * 4 && width <= unitWidth * 5 ? 5
										: (width > unitWidth * 5
												&& width <= unitWidth * 6 ? 6
												: (width > unitWidth * 6
														&& width <= unitWidth * 7 ? 7
														: 8)))));
	}

	/**
	 * Uses the Paint of a throwaway cell, so measurements match the cells' text size.
	 */
	private int measureWordWidth(String text) {
		if (this.measurePaint == null) {
			HotWordTextView view = new HotWordTextView(this, this.mContext);
			view.setText(mContext.getResources().getString(R.string.bt_yes));
			this.measurePaint = view.getPaint();
		}
		return (int) this.measurePaint.measureText(text);
	}

	private void layoutRows(int parentWidth) {
		if (this.hotWords.length == 0) {
			return;
		}
		// Spans follow hotWords order; balanceRows then reorders them together with the view
		// texts, so words[j] matches wordViews[j].
		int[] words = new int[this.hotWords.length];
		for (int i = 0; i < words.length; i++) {
			words[i] = getWordSpan(this.hotWords[i]);
		}
		balanceRows(words);
		if (rows == null) {
			rows = new ArrayList();
		} else {
			rows.clear();
		}
		int availableRowWidth = parentWidth - edgePadding * 2;
		int wordsOfRow = 0;
		int rowWidth = 0;
		int currentRowNum = 1;
		int wordToLayout = 0;
		for (int i = 0; i < words.length; i++) {
			wordsOfRow++;
			rowWidth += words[i];
			// A row closes when its span total passes the limit, when it has maxWordsPerRow cells,
			// or at the last word.
			if (rowWidth <= this.maxRowWidth && wordsOfRow != maxWordsPerRow  && i != words.length - 1) {
				continue;
			}
			int _i = i;
			// An overflowing word is taken out of this row; setting i to _i below makes the loop
			// start the next row with it.
			if (rowWidth > this.maxRowWidth) {
				_i = i - 1;
				rowWidth -= words[i];
			}
			List row = new ArrayList();
			int effectiveRowWidth = availableRowWidth - (_i - wordToLayout)
					* itemGap;
			// A short final row is not stretched: it gets its span plus 2 units per cell when that
			// fits, e.g. two words spanning 7 with unitWidth 40 get (4+7)*40 = 440 pixels.
			if (wordsOfRow < maxWordsPerRow && _i == words.length - 1) {
				int desiredWidth = (2 * wordsOfRow + rowWidth) * unitWidth;
				if (desiredWidth <= effectiveRowWidth) {
					effectiveRowWidth = desiredWidth;
				}
			}
			for (int j = wordToLayout; j <= _i; j++) {
				// Width is shared in proportion to span: a span-5 word in a 10-span row of 600
				// pixels gets 300.
				int wordWidth = words[j] * effectiveRowWidth / rowWidth;
				wordViews[j].setWidth(wordWidth);
				wordViews[j].setHeight(itemHeight);
				row.add(wordViews[j]);
			}
			rows.add(row);
			currentRowNum++;
			rowWidth = 0;
			wordsOfRow = 0;
			wordToLayout = _i + 1;
			// a word that overflowed the row starts the next one
			i = _i;
		}
	}

	/**
	 * E.g. at density 2 the gap is (int) 21.33 = 21, the height 64 and the padding 32.
	 */
	private void updateMetrics() {
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			maxRowWidth = 16;
			maxWordsPerRow = 4;
		} else {
			maxRowWidth = 12;
			maxWordsPerRow = 3;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		float factor = metrics.density;
		itemGap = (int) (32 / 3d * factor);
		itemHeight = (int)(32 * factor);
		edgePadding = (int)(16 * factor);
	}

	private void clearWords() {
		hotWords = null;
		wordViews = null;
		if (rows != null) {
			rows.clear();
			rows = null;
		}
	}

	/**
	 * Undoes the text swaps of balanceRows so the next layout starts again from hotWords order.
	 */
	private void refreshWordTexts() {
		if (wordViews != null) {
			for (int i = 0; i < wordViews.length; i++) {
				wordViews[i].setText(hotWords[i]);
			}
		}
	}

	private void setHotWords(String[] words) {
		this.hotWords = words;
		if (wordViews == null) {
			wordViews = new HotWordTextView[words.length];
		}
		for (int i = 0; i < hotWords.length; i++) {
			HotWordTextView view = new HotWordTextView(this, this.mContext);
			wordViews[i] = view;
			if (hotWords[i] != null) {
				view.setText(hotWords[i]);
			}
			view.setOnClickListener(new HotWordClickListener(this,view));
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		needsLayout = true;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			maxRowWidth = 16;
			maxWordsPerRow = 4;
		} else {
			maxRowWidth = 12;
			maxWordsPerRow = 3;
		}
		refreshWordTexts();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (rows == null || rows.isEmpty()) {
			return;
		}
		int xPos = edgePadding, yPos = edgePadding;
		Iterator rowIt = rows.iterator();
		while (rowIt.hasNext()) {
			List row = (List) rowIt.next();
			Iterator wordIt = row.iterator();
			while (wordIt.hasNext()) {
				HotWordTextView view = (HotWordTextView) wordIt.next();
				int width = view.getMeasuredWidth();
				int right = xPos + width;
				int bottom = yPos + itemHeight;
				view.layout(xPos, yPos, right, bottom);
				xPos = right + itemGap;
			}
			xPos = edgePadding;
			// Every cell in a row ends at yPos + itemHeight, so the first cell's bottom is the
			// row's bottom.
			yPos = ((HotWordTextView) row.get(0)).getBottom() + itemGap;
		}
	}

	@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
			int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
			// Rows are rebuilt only when setData or a configuration change has set the flag.
			if (needsLayout) {
					layoutRows(parentWidth);
					needsLayout = false;
				}
			if (rows != null && !rows.isEmpty()) {
				Iterator rowIt = rows.iterator();
				while (rowIt.hasNext()) {
					List row = (List) rowIt.next();
					Iterator wordIt = row.iterator();
					while (wordIt.hasNext()) {
						HotWordTextView view = (HotWordTextView) wordIt.next();
						int width = MeasureSpec.getSize(view.getWidth());
						int height = MeasureSpec.getSize(view.getHeight());
						view.measure(width, height);
					}
				}
			}
			this.setMeasuredDimension(parentWidth, parentHeight);
		}
	
	/**
	 * Removes the old views, adds new ones in data order and requests a relayout; data must not be
	 * null.
	 */
	public void setData(String[] data) {
		clearWords();
		removeAllViews();
		setHotWords(data);
		for (int i = 0; i < data.length; i++) {
			this.addView(wordViews[i]);
		}
		needsLayout = true;
		requestLayout();
	}
	
	public void setSearchHotWordsListener(OnHotWordClickListener listener) {
		this.listener = listener;
	}
}
