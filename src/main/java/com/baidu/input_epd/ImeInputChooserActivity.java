/*
 * Lets the user pick exactly two input types to enable, or browse installed types that can be
 * uninstalled, with every view built in code. onCreate reads per-type flags from AppState.prefs
 * into typeStates. buildContent then draws either the selection list (mode 0) or the uninstall
 * list (mode 1) and fills typeRows with one row per shown type. Rows and InputTypeManager report
 * back through inform; exactly two selected rows enables Save, and saveSelection writes the choice
 * into prefs before KeyMapper.refreshKeys. Mode switches and redraws go through refreshView, which
 * posts a Message to mHandler instead of rebuilding inline.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.ModeState;
import com.baidu.KeyMapper;
import com.baidu.input.ime.inputtype.InformCallback;
import com.baidu.input.ime.inputtype.InputTypeManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.PrefStore;

import java.lang.reflect.Array;

public final class ImeInputChooserActivity extends Activity implements
		InformCallback {
	/**
	 * Message code that refreshView posts for a redraw; inform(1) and the Back key use it, and
	 * setMode passes the same value as a literal.
	 */
	private static final byte ANIMATION = 1;
	/**
	 * Set from the string resource on every onCreate; being static, it is shared by all instances.
	 */
	public static String imeName;

	LinearLayout rootLayout;
	/**
	 * 0 shows the selection list with Save and Cancel; any other value shows the uninstall list.
	 * buildTitleBar and buildContent branch on it, and onKeyDown treats Back in mode 1 as a return
	 * to mode 0.
	 */
	private int mode;

	private LinearLayout firstTypeList;
	private LinearLayout secondTypeList;
	/**
	 * countSelected, saveSelection and applyTypeSelection all read isSelected from these rows, so
	 * a row's check state is what gets counted and saved.
	 */
	private com.baidu.input.ime.inputtype.InputTypeRow[] typeRows;

	private RelativeLayout moreRow;

	private String[] typeNames;
	private String[] subTypeNames;
	/**
	 * Per type: [0] whether it starts selected (bit 0x10 of its pref), [1] true when bit 0 of that
	 * pref is clear, [2] whether it is installed. Allocated once by loadTypeStates.
	 */
	private boolean[][] typeStates;

	private String saveLabel, cancelLabel, moreTypesLabel;
	private String backLabel, keymapLabel;
	private String title;

	private TextView selectHintView;
	private RelativeLayout hintBar;
	private LinearLayout guideLayout;
	private TextView hintTextView, amountTextView, unitTextView;

	/**
	 * Set only when mode 1 content is built and cleared by showUninstallAnimation, so the reveal
	 * runs at most once per build.
	 */
	private boolean pendingAnimation;

	private LinearLayout uninstallPlane;

	private Button saveButton;
	private Button cancelButton;

	/**
	 * Receives what refreshView posts; message.what carries the request code.
	 */
	private Handler mHandler = new ChooserMessageHandler(this);

	/**
	 * Taken from the isLand extra; moves the pref block from 128 to 134 and the screen-state block
	 * from 156 to 160.
	 */
	private boolean landscape = false;

	/**
	 * Passing false closes without writing prefs; with true, saveSelection still writes nothing
	 * unless exactly two rows are selected.
	 */
	final void finishWithSave(boolean bool) {
		if (bool) {
			saveSelection();
		}
		finish();
	}

	/**
	 * Builds the mode 1 footer: a horizontal hint line (an icon plus three text views that
	 * showUninstallAnimation fills later) above a plane strip made of a line and an icon. Both
	 * parts start INVISIBLE so showUninstallAnimation can detect the first reveal by checking
	 * visibility.
	 */
	private final View buildGuideView(Context aContext) {
		LinearLayout guideView = new LinearLayout(aContext);
		guideView.setOrientation(LinearLayout.VERTICAL);
		guideLayout = new LinearLayout(aContext);
		guideLayout.setVisibility(View.INVISIBLE);
		guideLayout.setOrientation(LinearLayout.HORIZONTAL);

		// One params object is shared by the icon, the three text views and guideLayout itself, so
		// all of them sit bottom-aligned and centred, and changing it moves all of them.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		ImageView guideHint = new ImageView(aContext);
		guideHint.setImageResource(R.drawable.ipt_guide_icon);
		// Sizes are design values multiplied by AppState.sysScale and truncated; at sysScale 1.5
		// this padding is 4 on the right and 10 at the bottom.
		guideHint.setPadding(0, 0, (int) (3 * AppState.sysScale),
				(int) (7 * AppState.sysScale));
		guideLayout.addView(guideHint, params);
		hintTextView = new TextView(aContext);
		hintTextView.setTextSize(14);
		hintTextView.setTextColor(0xFF424242);
		guideLayout.addView(hintTextView, params);
		amountTextView = new TextView(aContext);
		amountTextView.setTextSize(20);
		amountTextView.setTextColor(0xFF4392DB);
		guideLayout.addView(amountTextView, params);
		unitTextView = new TextView(aContext);
		unitTextView.setTextSize(14);
		unitTextView.setTextColor(0xFF424242);
		guideLayout.addView(unitTextView, params);
		guideView.addView(guideLayout, params);

		uninstallPlane = new LinearLayout(aContext);
		uninstallPlane.setVisibility(View.INVISIBLE);
		// Negative top padding shifts the plane's content up by two scaled pixels.
		uninstallPlane.setPadding(0,
				(int) (-2 * AppState.sysScale), 0, 0);
		uninstallPlane.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout aline = new LinearLayout(aContext);
		aline.setBackgroundResource(R.drawable.input_chooser_plane_line);

		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				(int) (AppState.sysScale * 188),
				(int) (AppState.sysScale * 2));
		lineParams.gravity = Gravity.CENTER_VERTICAL;
		uninstallPlane.addView(aline, lineParams);

		ImageView icon = new ImageView(aContext);
		icon.setPadding((int) (AppState.sysScale), 0, 0, 0);
		icon.setImageResource(R.drawable.input_chooser_plane);
		LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		uninstallPlane.addView(icon, ivparams);
		// gravity is set after addView, but the icon holds this same params object, so the
		// centring applies to the icon and also to uninstallPlane, which is added with it next.
		ivparams.gravity = Gravity.CENTER;
		guideView.addView(uninstallPlane, ivparams);

		return guideView;
	}

	// Stores the flags of the types at idx and idx + 1 and records the selected ones in selectedSlots.
	private final void applyTypeSelection(int offset, int idx, int[] selectedSlots, int slotCount) {
        // saveSelection calls this with idx 5, so primary is the slot for type 5 and nextSlot is
        // the slot for type 6. defaultKey and altKey are the PrefStore offsets for 5 and 6; each
        // is written with offset added, as 16 or 0.
        int primary = ModeState.toIndex(idx);
        int defaultKey = PrefStore.typeOffset(5);
        int altKey = PrefStore.typeOffset(6);

        // With no row in that slot nothing was shown for it, so both flags are cleared.
        if (typeRows[primary] == null) {
            AppState.prefs.setData(altKey + offset, 0);
            AppState.prefs.setData(defaultKey + offset, 0);
            return;
        }

        boolean isDefaultSlot = typeRows[primary].isSelected();

        // An unselected row leaves slotCount unchanged, so a selected follow-up row is recorded in
        // that same slot.
        if (!isDefaultSlot) {
            // The row's own id decides which flag it owns. Id 5 writes the default flag and then
            // checks the following slot for the alternate one; any other id is treated as the
            // alternate by itself.
            if (typeRows[primary].getInputTypeId() == 5) {
                AppState.prefs.setData(defaultKey + offset, 0);
                int nextSlot = ModeState.toIndex(idx + 1);
                if (typeRows[nextSlot] != null && typeRows[nextSlot].isSelected()) {
                    selectedSlots[slotCount] = 6;
                    AppState.prefs.setData(offset + altKey, 16);
                } else {
                    AppState.prefs.setData(offset + altKey, 0);
                }
            } else {
                AppState.prefs.setData(altKey + offset, 0);
                AppState.prefs.setData(defaultKey + offset, 0);
            }
        } else {
            // Example: a selected id-5 row followed by a selected row stores 5 and then 6 at
            // slotCount and slotCount+1, and sets both defaultKey+offset and altKey+offset to 16.
            if (typeRows[primary].getInputTypeId() == 5) {
                selectedSlots[slotCount] = 5;
                AppState.prefs.setData(defaultKey + offset, 16);
                slotCount++;
                int nextSlot = ModeState.toIndex(idx + 1);
                if (typeRows[nextSlot] != null && typeRows[nextSlot].isSelected()) {
                    selectedSlots[slotCount] = 6;
                    AppState.prefs.setData(altKey + offset, 16);
                } else {
                    AppState.prefs.setData(offset + altKey, 0);
                }
            } else {
                // A selected row of any other id takes the alternate flag and clears the default
                // one.
                selectedSlots[slotCount] = 6;
                AppState.prefs.setData(altKey + offset, 16);
                AppState.prefs.setData(defaultKey + offset, 0);
            }
        }
    }

    /**
     * The mode is stored before request code 1 is posted, so whatever handles that message sees
     * the new value.
     */
    final void setMode(int aMode) {
		mode = aMode;
		refreshView(1);
	}

	/**
	 * Runs only once per instance, because the typeNames check doubles as the ready flag that
	 * buildContent tests. Seven names come from typeLabels 0–6 and four sub-type names from 8–11,
	 * so typeLabels needs at least twelve entries; entry 7 is skipped.
	 */
	private final void loadLabels() {
		if (typeNames != null) {
			return;
		}
		typeNames = new String[7];
		subTypeNames = new String[4];
		System.arraycopy(AppStrings.typeLabels, 0, typeNames, 0, 7);
		System.arraycopy(AppStrings.typeLabels, 8, subTypeNames, 0, 4);

		saveLabel = getString(R.string.bt_save);
		cancelLabel = getString(R.string.bt_cancel);
		moreTypesLabel = getString(R.string.zy_cj_more_types);
		backLabel = getString(R.string.bt_back);
		keymapLabel = getString(R.string.choose2keymap);
	}

	/**
	 * Counts selected rows over all seven slots, skipping nulls; hasTwoSelected compares the
	 * result to 2.
	 */
	private int countSelected() {
		int types = 0;
		for (int i = 0; i < 7; ++i) {
			if ((typeRows[i] != null) && (typeRows[i].isSelected())) {
				++types;
			}
		}
		return types;
	}

	/**
	 * Appends a title bar 50 scaled pixels high to rootLayout. In mode 0 only, it also appends the
	 * 25-pixel hint bar whose views inform later recolours.
	 */
	private void buildTitleBar() {
		RelativeLayout titleBar = new RelativeLayout(this);
		int padding = 0;
		if (mode == 0) {
			titleBar.setBackgroundColor(0xFFf7f7f7);
		} else {
			titleBar.setBackgroundResource(R.drawable.input_title_bg);
		}
		padding = (int) (AppState.appScale * 7);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView titleView = new TextView(this);

		titleView.setTextColor(0xFF404040);
		titleView.setTextSize(19);
		titleBar.addView(titleView, layoutParams);

		if (mode == 0) {
			titleView.setText(title);
			boolean hasThird = false;
			// The uninstall button appears only if some type from 2 to 6 is installed; types 0 and
			// 1 never trigger it.
			for (int i = 2; i < 7; ++i) {
				if (typeStates[i][2]) {
					hasThird = true;
					break;
				}
			}
			if (hasThird) {
				Button uninstallButton = new Button(this);
				uninstallButton
						.setOnClickListener(new ChooserTabOneListener(this));
				uninstallButton.setTextSize(16);
				uninstallButton.setText(getString(R.string.bt_unins));
				uninstallButton.setTextColor(0xFF404040);
				uninstallButton
						.setBackgroundResource(R.drawable.share_btn_bg_selector);
				RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
						(int) (57 * AppState.appScale),
						(int) (35 * AppState.appScale));
				buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				buttonLayoutParams.rightMargin = padding;
				titleBar.addView(uninstallButton, buttonLayoutParams);
			}
		} else if (mode == 1) {
			// Mode 1 shows a fixed title and a left-aligned back button instead of the uninstall
			// button.
			titleView.setText(getString(R.string.uninstall_title));
			Button backButton = new Button(this);
			backButton.setOnClickListener(new ChooserTabZeroListener(this));
			backButton.setTextSize(16);
			backButton.setText(backLabel);
			backButton.setTextColor(0xFF404040);
			backButton.setBackgroundResource(R.drawable.share_btn_bg_selector);
			RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
					(int) (57 * AppState.appScale),
					(int) (35 * AppState.appScale));
			buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			buttonLayoutParams.leftMargin = padding;
			titleBar.addView(backButton, buttonLayoutParams);
		}

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				(int) (AppState.appScale * 50));
		rootLayout.addView(titleBar, titleParams);

		if (mode == 0) {
			// selectHintView and hintBar are created only here, so inform(2) depends on a mode 0
			// build having run.
			hintBar = new RelativeLayout(this);
			hintBar.setBackgroundResource(R.drawable.input_chooser_titleinfo_normal);
			selectHintView = new TextView(this);
			selectHintView.setText(R.string.zy_cj_select_two);
			selectHintView.setTextColor(0xFF808080);
			selectHintView.setTextSize(12);
			RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			hintBar.addView(selectHintView, buttonLayoutParams);
			RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, (int) (AppState.appScale * 25));
			rootLayout.addView(hintBar, barParams);
		}
	}

	/**
	 * Requires loadLabels and loadTypeStates to have run; without typeNames or rootLayout it
	 * returns after adding only the title bar. Row colours alternate through a running counter,
	 * offCal. The root background is set to the colour the next row would get, so the space below
	 * the list continues the stripes.
	 */
	final void buildContent() {
		buildTitleBar();
		// Stays 0, so mode 1 always leaves type 0 out of its list.
		int primary = 0;
		pendingAnimation = false;

		if ((typeNames == null) || (rootLayout == null)) {
			return;
		}

		ScrollView contentArea = new ScrollView(this);

		LinearLayout tableRoot = new LinearLayout(this);
		tableRoot.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rowLp.height = (int) (52 * AppState.sysScale);
		InputTypeManager.getInstance().getStates();

		if (mode == 0) {
			firstTypeList = new LinearLayout(this);
			firstTypeList.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			tableRoot.addView(firstTypeList, layoutParams);
			int offCal = 0;

			// The first list holds installed types 0–4. Type 2 also needs AppState.hasCoreFile();
			// without it, type 2 falls to the second list.
			for (int i = 0; i < 5; ++i) {
				if (typeStates[i][2] && ((i != 2) || AppState.hasCoreFile())) {
					String[] subNames = null;
					// Type 2 gets sub-names 2 and 3, type 4 gets none, and the rest get sub-names
					// 0 and 1. The two booleans passed are the type's [0] and [1] states.
					if (i != 4) {
						if (i == 2) {
							subNames = new String[2];
							subNames[0] = subTypeNames[2];
							subNames[1] = subTypeNames[3];
						} else {
							subNames = new String[2];
							subNames[0] = subTypeNames[0];
							subNames[1] = subTypeNames[1];
						}
					} else {
						subNames = null;
					}
					int idx = ModeState.toIndex(i);
					typeRows[idx] = new com.baidu.input.ime.inputtype.InputTypeRow(this, this, i,
							typeNames[i], subNames, typeStates[i][0], typeStates[i][1]);

					// Odd counter values get the grey stripe; for example, three rows come out
					// white, grey, white.
					typeRows[idx].setBackgroundColor(offCal++ % 2 == 1 ? 0xFFebebed : 0xFFf7f7f7);
					firstTypeList.addView(typeRows[idx], rowLp);
				}
			}

			// Fewer than five rows means some type from 0 to 4 is not usable, so a divider row and
			// a second list for those types follow. The divider also uses up one stripe colour.
			if (offCal < 5) {
				moreRow = new RelativeLayout(this);
				moreRow.setBackgroundResource(offCal++ % 2 == 1 ? R.drawable.input_guide_grey
								: R.drawable.input_guide_white);
				moreRow.setVisibility(View.VISIBLE);
				TextView moreView = new TextView(this);
				moreView.setText(R.string.zy_cj_uninstall);
				moreView.setTextColor(0xFF808080);
				moreView.setTextSize(12);
				RelativeLayout.LayoutParams moreLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				moreLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				moreRow.addView(moreView, moreLayoutParams);
				RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						(int) (AppState.appScale * 25));
				tableRoot.addView(moreRow, barParams);

				secondTypeList = new LinearLayout(this);
				secondTypeList.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams slayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				tableRoot.addView(secondTypeList, slayoutParams);

				// This is the exact negation of the first loop's test, so each type from 0 to 4
				// lands in exactly one of the two lists.
				for (int i = 0; i < 5; ++i) {
					boolean noCoreFile = (i == 2) && !AppState.hasCoreFile();
					if (!typeStates[i][2] || noCoreFile) {
						int idx = ModeState.toIndex(i);
						typeRows[idx] = new com.baidu.input.ime.inputtype.InputTypeRow(this, this, i,
								typeNames[i], typeStates[i][0], 1);

						typeRows[idx].setBackgroundColor((offCal++) % 2 == 1 ? 0xFFebebed : 0xFFf7f7f7);
						secondTypeList.addView(typeRows[idx], rowLp);
					}
				}
			}

			// Example: three installed rows (0–2), the divider (3) and two more rows (4, 5) leave
			// offCal at 6, which is even, so the root takes the white colour a seventh row would
			// have.
			if ((offCal & 1) == 1) {
				rootLayout.setBackgroundColor(0xFFebebed);
			} else {
				rootLayout.setBackgroundColor(0xFFf7f7f7);
			}

			// Weight 1 lets the content area take the height left between the bars. Reusing this
			// params object for both buttons gives them equal weights in the action bar.
			LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT,
					(int) (AppState.sysScale * 48));
			scrollParams.weight = 1;
			contentArea.addView(tableRoot);
			rootLayout.addView(contentArea, scrollParams);

			LinearLayout actionBar = new LinearLayout(this);
			actionBar.setOrientation(LinearLayout.HORIZONTAL);
			saveButton = new Button(this);
			saveButton.setOnClickListener(new ChooserEnableListener(this));
			saveButton.setText(saveLabel);
			saveButton.setTextSize(19);
			saveButton.setTextColor(getResources().getColorStateList(R.color.thm_store_footer_color));
			saveButton.setBackgroundResource(R.drawable.input_chooser_leftbtn_selector);
			cancelButton = new Button(this);
			cancelButton.setText(cancelLabel);
			cancelButton.setTextSize(19);
			cancelButton.setTextColor(getResources().getColorStateList(R.color.thm_store_footer_color));
			cancelButton.setBackgroundResource(R.drawable.input_chooser_rightbtn_selector);
			cancelButton.setOnClickListener(new ChooserDisableListener(this));
			actionBar.addView(saveButton, scrollParams);
			actionBar.addView(cancelButton, scrollParams);
			LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rootLayout.addView(actionBar, buttonParam);

			// Sets the hint colour and Save's enabled state for the initial selection before the
			// user touches anything.
			inform((byte) 2);
		} else {
			int offCal = 0;

			// Lists installed types other than 0 and 1, with type 2 only when the core file is
			// present. Stripe parity is the reverse of mode 0, and so is the root background test
			// below.
			for (int i = 0; i < 5; ++i) {
				if (typeStates[i][2]) {
					if ((primary != i) && (i != 1)
							&& ((i != 2)
									|| AppState.hasCoreFile())) {
						int idx = ModeState.toIndex(i);
						typeRows[idx] = new com.baidu.input.ime.inputtype.InputTypeRow(this, this, i,
								typeNames[i], typeStates[i][0], 2);

						typeRows[idx].setBackgroundColor(offCal++ % 2 == 0 ? 0xFFebebed : 0xFFf7f7f7);
						tableRoot.addView(typeRows[idx], rowLp);
					}
				}
			}

			if ((offCal & 1) == 0) {
				rootLayout.setBackgroundColor(0xFFebebed);
			} else {
				rootLayout.setBackgroundColor(0xFFf7f7f7);
			}

			// The guide view sits below the rows inside the scrolled content, 20 scaled pixels
			// down.
			View guideView = buildGuideView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = (int) (20 * AppState.sysScale);
			tableRoot.addView(guideView, layoutParams);

			contentArea
					.addView(tableRoot, new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));

			LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rootLayout.addView(contentArea, scrollParams);
			// Arms the one-shot reveal in showUninstallAnimation for this build.
			pendingAnimation = true;
		}

	}

	/**
	 * Reads the selection and bit-0 flags from prefs only once; later calls refresh just the
	 * installed column [2], so in-memory selections survive. Each type's pref sits at
	 * PrefStore.typeOffset(i) plus 128, or plus 134 in landscape. Example: a stored 0x11 gives [0]
	 * true and [1] false; 0x10 gives true and true.
	 */
	final void loadTypeStates() {
		AppState.markHandWritingReady();
		if (typeStates == null) {
			int[] dim = new int[2];
			dim[0] = 7;
			dim[1] = 3;
			// Produces a boolean[7][3] with every entry false.
			typeStates = (boolean[][]) Array.newInstance(boolean.class, dim);

			int base = 128;
			if (landscape) {
				base = 134;
			}
			for (byte i = 0; i < 7; ++i) {
				int biasedOffset = PrefStore.typeOffset(i) + base;
				if ((AppState.prefs
						.getData(biasedOffset)
						& 0x10) == 16) {
					typeStates[i][0] = true;
				} else {
					typeStates[i][0] = false;
				}

				if ((AppState.prefs
						.getData(biasedOffset)
						& 1) == 0) {
					typeStates[i][1] = true;
				} else {
					typeStates[i][1] = false;
				}
			}
		}

		for (byte i = 0; i < 7; ++i) {
			typeStates[i][2] = AppState.prefs.isTypeInstalled(i);
		}
	}

	/**
	 * Writes only when rows exist, prefs are loaded and exactly two rows are selected. Each type
	 * 0–4 is written at its number plus the base (128 or 134). A selected row gets 16 or 17
	 * depending on isStateOff; any other type keeps only its old bit 0, which clears 0x10. Types 5
	 * and 6 go to applyTypeSelection, then the screen-state block at 156 (160 in landscape) is set
	 * before saving and remapping keys.
	 */
	private final void saveSelection() {
		int biasedOffset = 128;
		int scrnStateOffset = 156;
		if (landscape) {
			biasedOffset = 134;
			scrnStateOffset = 160;
		}

		int[] slots = new int[2];
		if ((typeRows != null) && (AppState.prefs != null) && (hasTwoSelected())) {
			int typeEnabled = -1;
			int secondSlot = 0;
			int t;

			// Persist each type's selection state into prefs,
			// and collect the indices of the selected types.
			for (t = 0; t < 5; ++t) {
				int primarySlot = ModeState.toIndex(t);
				if ((typeRows[primarySlot] != null) && (typeRows[primarySlot].isSelected())) {
					slots[secondSlot] = t;
					typeEnabled = typeRows[primarySlot].isStateOff() ? 16 : 17;
					++secondSlot;
				} else {
					typeEnabled = (AppState.prefs.getData(t + biasedOffset) & 1);
				}

				AppState.prefs.setData(t
						+ biasedOffset, typeEnabled);
			}

			// After the loop t is 5, so this zeroes base+5 and passes 5 into applyTypeSelection.
			AppState.prefs.setData(t + biasedOffset, 0);

			applyTypeSelection(biasedOffset, t, slots, secondSlot);

			int alternateVal;
			int defaultPref;
			int alternatePref;
			
			// slots holds the chosen type numbers in loop order. Example: {1, 3} writes 16 and
			// uses slots[1], type 3, for the mode; {0, 2} writes 32 and uses type 0.
			if (slots[0] == 1) {
				alternatePref = 0;
				alternateVal = 16;
				defaultPref = 1;
			} else {
				alternatePref = 0;
				alternateVal = 32;
				defaultPref = 0;
			}

			AppState.prefs.setData(scrnStateOffset + alternatePref, alternateVal);

			// Bit 0 of the chosen type's freshly written value (1 for 17, 0 for 16) picks which
			// variant ModeState.codeToMode returns. The result is stored two entries past the
			// screen-state base.
			int slotState = (AppState.prefs
					.getData(biasedOffset + slots[defaultPref]) & 1);
			AppState.prefs.setData(scrnStateOffset + 2,
					ModeState.codeToMode(ModeState.toIndex(slots[defaultPref]), slotState == 1));

			AppState.prefs.save(true);
			KeyMapper.refreshKeys();
		}
	}

	/**
	 * Copies each row's current check into typeStates[i][0]. The next buildContent passes [0] into
	 * the new rows, so a rebuild starts from the user's checks rather than from prefs.
	 */
	private void syncStatesFromRows() {
		if (typeStates != null) {
			for (byte i = 0; i < 7; ++i) {
				typeStates[i][0] = false;
				if ((typeRows[i] != null) && typeRows[i].isSelected()) {
					typeStates[i][0] = true;
				}
			}
		}
	}

	/**
	 * Save is allowed only at exactly two; one or three selected rows both count as invalid.
	 */
	private boolean hasTwoSelected() {
		return countSelected() == 2;
	}

	@Override
	public final void inform(byte msgId) {
		if (msgId == 2) {
			syncStatesFromRows();
			if (hasTwoSelected()) {
				selectHintView.setTextColor(0xFF808080);
				hintBar.setBackgroundResource(R.drawable.input_chooser_titleinfo_normal);
				saveButton.setEnabled(true);
				saveButton.setTextColor(getResources().getColorStateList(R.color.thm_store_footer_color));
			} else {
				selectHintView.setTextColor(0xFFF43939);
				hintBar.setBackgroundResource(R.drawable.input_chooser_titleinfo_warn);
				saveButton.setEnabled(false);
				// The 0x44 alpha makes the disabled label mostly transparent.
				saveButton.setTextColor(0x44404040);
			}
		} else if (msgId == 1) {
			refreshView(ANIMATION);
		}
	}

	@Override
	protected final void onCreate(Bundle bundle) {
		// Order matters here. The theme is set before super.onCreate and the no-title feature
		// before setContentView. Labels, type states and typeRows are all prepared before
		// buildContent, which reads them.
		if (AppState.launchState >= 11) {
			setTheme(android.R.style.Theme_Holo_Light);
		}
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		imeName = getResources().getString(R.string.shuru);
		Intent startIntent = getIntent();
		// Both extras are optional: isLand defaults to false, and a missing title leaves the mode
		// 0 title text null.
		landscape = startIntent.getBooleanExtra("isLand", false);
		title = startIntent.getStringExtra("title");
		loadLabels();
		loadTypeStates();
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		InputTypeManager.getInstance().initStates();
		InputTypeManager.getInstance().setListener(this);
		// Indexed through ModeState.toIndex; rows that are never built stay null and count as
		// unselected.
		typeRows = new com.baidu.input.ime.inputtype.InputTypeRow[7];
		mode = 0;
		buildContent();
		if (AppState.prefs != null) {
			AppState.prefs.setData(2483, 1);
		}
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		setContentView(rootLayout, rootParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in the uninstall list returns to the selection list and consumes the key; in mode 0
		// it falls through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mode == 1)) {
			mode = 0;
			refreshView(ANIMATION);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishes as soon as the chooser is no longer visible, and leaving this way does not call
		// saveSelection.
		finish();
	}

	/**
	 * Posts a message with what set to msgId to mHandler, so the work happens later in that
	 * handler rather than during the caller's event; Message.obtain takes a message from the
	 * shared pool.
	 */
	public final void refreshView(int msgId) {
		Message message = Message.obtain();
		message.what = msgId;
		mHandler.sendMessage(message);
	}

	/**
	 * Does nothing unless a mode 1 build armed pendingAnimation and the current mode is 1.
	 * intentId 2, 3 or 4 chooses the hint text and figures; any other value reveals the guide line
	 * with its text views empty.
	 */
	public final void showUninstallAnimation(int intentId) {
		if (!pendingAnimation) {
			return;
		}
		pendingAnimation = false;

		if (mode == 1) {
			// The INVISIBLE checks stop a second reveal from restarting the animation or
			// overwriting the text.
			if ((uninstallPlane != null)
					&& (uninstallPlane.getVisibility() == View.INVISIBLE)) {
				uninstallPlane.setVisibility(View.VISIBLE);
				Animation aniTrans = AnimationUtils.loadAnimation(this,
						R.anim.plane_tranlate);
				uninstallPlane.startAnimation(aniTrans);
			}
			if ((guideLayout != null)
					&& (guideLayout.getVisibility() == View.INVISIBLE)) {
				guideLayout.setVisibility(View.VISIBLE);
				String key = getString(R.string.bt_unins);
				String success = getString(R.string.success);
				switch (intentId) {
				case 2:
					hintTextView.setText(getString(R.string.hw) + key + success
							+ getString(R.string.uninstall_hint1));
					amountTextView.setText("3M");
					unitTextView.setText(R.string.space);
					break;
				case 3:
					hintTextView.setText(getString(R.string.wb) + key + success
							+ getString(R.string.uninstall_hint2));
					amountTextView.setText("12");
					unitTextView.setText("%");
					break;
				case 4:
					hintTextView.setText(getString(R.string.bh) + key + success
							+ getString(R.string.uninstall_hint2));
					amountTextView.setText("10");
					unitTextView.setText("%");
					break;
				}
			}
		}
	}
}
