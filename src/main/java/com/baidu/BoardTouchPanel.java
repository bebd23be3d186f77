/*
 * Hit-tests touches against a soft keyboard's key rectangles, turns the chosen key and any slide
 * direction into a key event, and draws the keys over a pre-rendered background bitmap. The
 * constructor maps the keyboard type to a skin slot, and loadLayout takes the keys, sub-keys and
 * layouts from that slot. init must run next: touch handlers and draw all do nothing until it sets
 * the initialized flag. onTouchDown, onTouchMove and onTouchUp share static touch coordinates and
 * two last-key slots. They fill the static keyEvent through findNearestKey, pickSlideDirection and
 * fillKeyResult, and on release copy it into keyEventOut; bindState must attach the service
 * objects first.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import com.baidu.input.ime.editor.EditorDataStore;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeService_EPD;

/**
 * Subclasses add behaviour through the empty or constant hooks: isSlideStart, onSwipe, onDragKey,
 * drawOverlay, onInitExtra, onRelease, onCandidateSelected, getPopupRect and getKeyLayoutHeight.
 */
public class BoardTouchPanel {
	
    // 默认构造（保留给子类）
	protected BoardTouchPanel() {
		// This path never calls loadLayout, so the layout fields stay null until a subclass loads
		// them, and init reads layoutInfo. keyType 14 makes setListItems pass hiddenMode false.
		// keyIndex 21 makes loadLayout drop the top bar and makes draw skip the candidate overlay.
		this.initialized = false;
		this.keyType = 14;
		this.keyIndex = 21;
	}
	
    // 主构造器：根据键盘类型初始化
	public BoardTouchPanel(byte keyboardType) {
		this.keyType = keyboardType;
		this.initialized = false;
        // 将键盘类型映射为内部索引
		switch (keyboardType) {
		// Types 15 to 20 are remapped to slots 14 to 19, with 18 going to 19 and 19 going to 17.
		// Type 0 goes to slot 20, and any other type uses its own value. For example, type 18
		// gives keyIndex 19.
		case 0:
			this.keyIndex = 20;
			// imeState is a static field set by bindState, so bindState must run before a type 0
			// panel is built.
			BoardSkin.setSkin(this.keyIndex, imeState.label);
			break;
		case 15:
			this.keyIndex = 14;
			break;
		case 16:
			this.keyIndex = 15;
			break;
		case 17:
			this.keyIndex = 16;
			break;
		case 18:
			this.keyIndex = 19;
			break;
		case 19:
			this.keyIndex = 17;
			break;
		case 20:
			this.keyIndex = 18;
			break;
		default:
			this.keyIndex = keyboardType;
		}
		// Slot 20, the type 0 slot, is the only one not switched on here.
		if (this.keyIndex != 20) {
			BoardSkin.setSkinEnabled(this.keyIndex, true);
		}
		loadLayout();
		// hitRect is static and shared by all panels, so only the first constructor to run
		// allocates it.
		if (hitRect == null) {
			hitRect = new Rect();
		}
	}
	
    // 查找最近的按键（核心命中检测逻辑）
	private final void findNearestKey(boolean isRelease) {
        // 以触摸点为中心构建命中矩形
		hitRect.left = touchX - moveTolerance;
		hitRect.top = touchY - moveTolerance;
		hitRect.right = touchX + moveTolerance;
		hitRect.bottom = touchY + moveTolerance;
		// Each key is scored by the area its clip rectangle shares with a square around the touch
		// point, whose sides lie moveTolerance from the point. The largest overlap wins, and 0
		// stays when nothing intersects. Scanning runs from keyCount down to 1, so index 0 is
		// never a key. On a tie the higher index is kept, because only a strictly larger area
		// replaces the best. Example: tolerance 10 gives a 20x20 square; a key covering 12 of its
		// columns scores 240 and beats a neighbour covering 8 (160).
		int bestKeyIndex = 0;
		int bestOverlap = 0;
        // 遍历所有按键
		for (int i = keyCount; i > 0; i--) {
			// Keys whose default value is 983093 are never hit. draw also leaves them without a
			// press highlight.
			if (keys[i] != null && keys[i].defaultValue != 983093) {
				// The key's rectangle is copied into keyDrawRect so that the hot-letter resizing
				// and intersect below leave clipRect untouched. keyDrawRect is created in init, so
				// init must come first.
				keyDrawRect.set(keys[i].clipRect);
                // 热键模式调整点击区域
				if (hotLetterEnabled && hotLetterFlags != null) {
					// Only keys with default values 97 to 122 (a to z) index hotLetterFlags. Flag
					// 0 shrinks the target by fontOS on each side, 2 grows it by fontOS, 3 grows
					// it by fontOS+1, and 1 or any other level leaves it unchanged. With fontOS 3
					// and a 40x40 key: flag 0 gives 34x34, flag 2 gives 46x46, flag 3 gives 48x48.
					int keyCode = keys[i].defaultValue - 97;
					if (keyCode >= 0 && keyCode < 26) {
						switch (hotLetterFlags[keyCode]) {
						case 0:
							keyDrawRect.left += AppState.fontOS;
							keyDrawRect.right -= AppState.fontOS;
							keyDrawRect.top += AppState.fontOS;
							keyDrawRect.bottom -= AppState.fontOS;
							break;
						case 2:
							keyDrawRect.left -= AppState.fontOS;
							keyDrawRect.right += AppState.fontOS;
							keyDrawRect.top -= AppState.fontOS;
							keyDrawRect.bottom += AppState.fontOS;
							break;
						case 3:
							keyDrawRect.left -= AppState.fontOS + 1;
							keyDrawRect.right += AppState.fontOS + 1;
							keyDrawRect.top -= AppState.fontOS + 1;
							keyDrawRect.bottom += AppState.fontOS + 1;
						default:
						}
					}
				}
                // 计算与命中矩形的重叠面积
				if (keyDrawRect.intersect(hitRect)) {
					// intersect has already shrunk keyDrawRect to the shared part, so width times
					// height is the overlap area.
					int area = keyDrawRect.width() * keyDrawRect.height();
					if (area > bestOverlap) {
						bestOverlap = area;
						bestKeyIndex = i;
					}
				}
			}
		}
		currentKey = (short) bestKeyIndex;
        // 确定上一个按键
		int prevKey = 0;
		if (slideMode) {
			// In slide mode the key from the previous pass is read before the slots are
			// overwritten: lastKeyB when slideDirection is 1, otherwise lastKeyA.
			prevKey = slideDirection == 1 ? lastKeyB : lastKeyA;
		}
        // 更新按键历史
		if (isRelease) {
			// On release, if the released key is in slot A, slot B's key moves into A, and B is
			// cleared on every release. In slide mode a press updates the slot that slideDirection
			// picks. Otherwise only slot A tracks the key.
			if (currentKey == lastKeyA) {
				lastKeyA = lastKeyB;
			}
			lastKeyB = 0;
		} else if (slideMode) {
			if (slideDirection == 1) {
				lastKeyA = currentKey;
			} else {
				lastKeyB = currentKey;
			}
		} else {
			lastKeyA = currentKey;
		}
        // 记录当前按键区域
		if (bestKeyIndex > 0 && bestKeyIndex <= keyCount) {
			// Only a real hit publishes a new copy of the key's bounds to AppState.keyboardRect
			// and marks it as not yet handled.
			AppState.keyboardRect = new Rect(keys[currentKey].bounds);
			AppState.keyRectHandled = false;
		}
		// The sub-key is cleared so that prepareKeyEvent works it out again for the new key.
		subKeyIndex = 0;
        // 构建键盘事件
		prepareKeyEvent();
		// start and end carry the raw touch point, x in start and y in end.
		keyEvent.start = touchX;
		keyEvent.end = touchY;
        // 滑动模式下根据上一按键设置状态标志
		if (slideMode && prevKey > 0 && keys[prevKey] != null) {
			if ((keys[prevKey].defaultValue == 983050)
					|| (keys[prevKey].defaultValue == 983051)) {
				keyEvent.state |= 0x2;
			}
		}

	}
	
    // 填充按键结果
	private final void fillKeyResult(short keyIndex, byte direction) {
		// Fills keyEvent for a key and a direction; prepareKeyEvent and the default of
		// pickSlideDirection both pass 2. When a sub-key is active, its data replaces the key's
		// for the charset, the status load and the value, but the pending test below reads the
		// main key's alignValue.
		keyEvent.keyCode = keyIndex;
		keyEvent.mode = direction;
		keyEvent.count = 0;
        // 构建字符集
		char[] charset;
		if (subKeyIndex > 0) {
			charset = subKeys[subKeyIndex].buildCharSet(true);
		} else {
			// Indices 0 and 15 to 18 of the built charset are read below, so it must hold at least
			// 19 entries.
			charset = keys[keyIndex].buildCharSet(true);
		}
		ElementData active = subKeyIndex > 0 ? subKeys[subKeyIndex] : keys[keyIndex];
		AppState.keyStatus.load(active, charset[15]);
		// The event becomes pending only when all of these hold: shift is on, the direction is 2,
		// the main key's alignValue is positive, and either charset[17] is positive or charset[16]
		// is positive while charset[18] is not. Its keyState is then the alignValue rather than a
		// character.
		boolean isUpOrCross = shiftEnabled & (direction == 2);
		isUpOrCross &= (charset[17] > 0)
				|| ((charset[16] > 0) && (charset[18] <= 0));
		keyEvent.pending = (keys[keyIndex].alignValue > 0) & isUpOrCross;
		if (keyEvent.pending) {
            // 弹出候选提示
			if (subKeyIndex > 0) {
				keyEvent.keyState = subKeys[subKeyIndex].alignValue;
			} else {
				keyEvent.keyState = keys[keyIndex].alignValue;
			}
		} else {
            // 特殊模式处理：双拼数字键
			if (AppState.spDigitMapping && isHotLetterMode
					&& inputState.layoutVariant == 1
					&& shiftEnabled && direction == 2) {
				// A digit in charset[0] (48 to 57) becomes index 0 to 9, so '7' (55) gives 7. With
				// configFlags[4] set, either the sheng or the yun flag makes it pending; otherwise
				// only sheng does. A pending digit returns early with keyState set to the digit's
				// character, skipping the text and count steps. init builds these arrays under the
				// same three conditions tested above.
				if (charset[0] >= 48 && charset[0] <= 57) {
					int digit = charset[0] - 48;
					if (AppState.configFlags[4]) {
						if (digitShengFlags[digit] || digitYunFlags[digit]) {
							keyEvent.pending = true;
						}
					} else if (digitShengFlags[digit]) {
						keyEvent.pending = true;
					}
					if (keyEvent.pending) {
						keyEvent.keyState = charset[0];
						return;
					}
				}
			}
            // 正常处理：获取字符值
			ElementData keyData;
			if (subKeyIndex > 0) {
				keyData = subKeys[subKeyIndex];
			} else {
				keyData = keys[keyIndex];
			}
			// Outside the pending case, keyState is the active element's value for the chosen
			// direction.
			keyEvent.keyState = keyData.getValue(direction);
            // 处理特殊值（特殊键/自定义输入）
			int specialMode = keyEvent.keyState & 0xFF0000;
			// If bits 0xFF0000 equal 0x10000 or 0x20000, a text string for the direction is
			// fetched. Otherwise, with swipe on and a direction other than 2, the uppercase values
			// 65 to 90 get bit 0x80000. For example, 'B' (66) becomes 524354.
			if ((specialMode == 65536) || (specialMode == 131072)) {
				keyEvent.text = keyData.textForState(direction);
			} else if (swipeEnabled && (keyEvent.mode != 2)) {
				if ((keyEvent.keyState >= 65) && (keyEvent.keyState <= 90)) {
					keyEvent.keyState |= 524288;
				}
			}
            // 特定模式下记录键值
			if (inputState.currentMode == 34) {
				// count was zeroed at the start, so only mode 34 carries the key value in it.
				keyEvent.count = keyEvent.keyState;
			}
		}
	}
	
    // 更新热键字母标志
	public static final void refreshHotLetters(String text) {
		// The core refills hotLetterFlags in place. Slot 26, which draw uses for the apostrophe
		// key (39), is forced to level 1 unless shuangpin is on. Nothing happens while the array
		// is null.
		if (hotLetterFlags != null) {
			AppState.core.PlGetHotLetter(hotLetterFlags);
			if (!PrefConfig.shuangpin) {
				hotLetterFlags[26] = 1;
			}
		}
	}
	
    // 绑定输入服务状态
	public static final void bindState(ImeService_EPD imeService) {
		// The service objects go into statics shared by every panel. keyEvent and keyEventOut are
		// references to the controller's own candKey and keyEvent, so anything written to them
		// here is what the controller reads.
		inputState = imeService.imeSettings;
		imeState = imeService.sessionState;
		imeContext = imeService.inputController;
		predictor = ImeService_EPD.inputCore;
		keyEvent = imeContext.candKey;
		keyEventOut = imeContext.keyEvent;
	}
	
    // 重置热键字母标志
	public static final void resetHotLetters() {
		if (hotLetterFlags != null) {
			// All 27 flags are set to level 1, which findNearestKey leaves unresized, and the
			// dirty mark is cleared.
			byte i = 0;
			while (i < 27) {
				hotLetterFlags[i] = 1;
				i = (byte) (i + 1);
			}
		}
		hotLetterDirty = false;
	}
	
    // 选择滑动方向
	private final void pickSlideDirection() {
		// keyRect is the key's own clipRect object, not a copy, so the quarter-height trim below
		// is written into it.
		Rect keyRect = keys[currentKey].clipRect;
		keyEvent.keyCode = currentKey;
        // 判断触摸点是否在按键内
		boolean outsideKey = true;
		if (keyRect.contains(touchX, touchY)) {
			outsideKey = false;
            // 特殊：处理底部按键的重叠区域
			if (keyRect.bottom + 8 > layoutInfo.bounds
					.height()) {
				// For a key whose bottom lies within 8 pixels of the layout height, the lowest
				// quarter is cut away, and a touch in that band counts as outside the key. A
				// 60-pixel-high key loses 15 pixels.
				keyRect.bottom -= keyRect.height() >> 2;
				if (!keyRect.contains(touchX, touchY)) {
					outsideKey = true;
				}
			}
		}
		// Direction 2 means a press with no clear slide. It stays when the touch is inside the key
		// or has not travelled far enough.
		int direction = 2;
		if (outsideKey) {
            // 计算滑动角度和距离
			int angle = (keyRect.height() << 8) / keyRect.width();
			int slope;
			if (touchX == keyRect.centerX()) {
				slope = Math.abs((touchY - keyRect.centerY()) << 8);
			} else {
				slope = Math.abs(((touchY - keyRect.centerY()) << 8)
						/ (touchX - keyRect.centerX()));
			}
            // 判断滑动方向（上下左右）
			if (touchX < keyRect.centerX()) {
				// Horizontal case: on the left, the touch must lie more than half a key width left
				// of downX to give 1; on the right, more than half a width right of downX to give
				// 3. Vertical case: more than half a key height below downY gives 4, more than
				// half a height above gives 0, and anything else stays 2.
				if (slope <= angle) {
					if (touchX + (keyRect.width() >> 1) < downX) {
						direction = 1;
					} else {
						direction = 2;
					}
				} else if (touchY > (keyRect.height() >> 1) + downY) {
					direction = 4;
				} else if (touchY + (keyRect.height() >> 1) < downY) {
					direction = 0;
				} else
					direction = 2;
			} else if (slope <= angle) {
				if (downX + (keyRect.width() >> 1) < touchX) {
					direction = 3;
				} else
					direction = 2;
			} else if (touchY > (keyRect.height() >> 1) + downY) {
				direction = 4;
			} else if (touchY + (keyRect.height() >> 1) < downY) {
				direction = 0;
			} else
				direction = 2;
		}
		fillKeyResult(currentKey, (byte) direction);
	}
	
    // 采样按键颜色
	public final void sampleKeyColor(byte type) {
		// Type 3 samples the background bitmap at the centre of the first key, scanning down from
		// keyCount, whose default value is 116. The result goes into centerPixel, which draw
		// passes to hot-letter sprites. Other types leave centerPixel alone, and bgBitmap must be
		// loaded first.
		if (keys != null) {
			for (short i = keyCount; i > 0; i--) {
				if (keys[i] == null)
					continue;
				switch (type) {
				case 3:
					if (keys[i].defaultValue == 116) {
						int centerX = keys[i].bounds.centerX();
						int centerY = keys[i].bounds.centerY();
						centerPixel = bgBitmap.getPixel(centerX, centerY);
						return;
					}
				default:
				}
			}
		}
	}
	
    // 触摸抬起事件
	public final void onTouchUp(int x, int y) {
		if (initialized) {
			// A fast horizontal fling is taken as a page swipe only when sliding is enabled, more
			// than one move sample was counted and the input is plain. Slide mode zeroes
			// moveCount, so it never gets here.
			boolean hasScrolled = false;
            // 滑动输入检测
			if ((PrefConfig.slidingSetting > 0) && (moveCount > 1)
					&& inputState.isPlainInput()) {
				moveCount = 0;
				int deltaY = Math.abs(downY - y);
				int deltaX = Math.abs(downX - x);
				// The gesture must be mostly horizontal, with deltaX at least twice deltaY.
				if (deltaX >= (deltaY << 1)) {
					int threshold = 0;
					// Shift binds looser than * and /, so the time limit is 271 shifted left by
					// (excess*8/screenW). Example: screenW 480 and an excess of 120 give 120*8/480
					// = 2, so the limit is 271<<2 = 1084 ms, and the release must come sooner than
					// that after the press. At or below moveScrollSize the limit is 0, so nothing
					// qualifies.
					if (deltaX > AppState.moveScrollSize) {
						threshold = 271 << (deltaX - AppState.moveScrollSize)
								* 8 / AppState.screenW;
					}
					if (System.currentTimeMillis() - downTime < threshold) {
						AppState.prefs.addCount((short) 140);
                        // 滑动左右方向处理
						if (downX > x) {
							// A leftward fling sets imeState.count to -1 and a rightward one to
							// +1. The key code is 116 when slidingSetting is 2, after KeyMapper
							// switches slots, and 119 otherwise. The down point moves to the
							// release point.
							int key = 116;
							if (PrefConfig.slidingSetting == 2) {
								key = KeyMapper.isActiveSlot(1) ? 2 : 1;
								KeyMapper.tryActivate(key);
								key = 116;
							} else {
								key = 119;
							}
							keyEventOut.setKeyState(key);
							imeState.count = -1;
							downX = x;
							downY = y;
							hasScrolled = true;
							AppState.touchHandled = true;
						} else if (downX < x) {
							int key = 116;
							if (PrefConfig.slidingSetting == 2) {
								key = KeyMapper.isActiveSlot(1) ? 2 : 1;
								KeyMapper.tryActivate(key);
								key = 116;
							} else {
								key = 119;
							}
							keyEventOut.setKeyState(key);
							imeState.count = 1;
							downX = x;
							downY = y;
							hasScrolled = true;
							AppState.touchHandled = true;
						}
					}
				}
			}
			touchX = x;
			touchY = y;
			// After a page swipe, the selection and keyEvent are cleared and everything else is
			// skipped, including the final zeroing of the coordinates and the candidateTouching
			// flag.
			if (hasScrolled) {
				clearKeySelection();
                // 清除候选选中
				if (candidateList2 != null) {
					candidateList2.clearPressed();
				}
				keyEvent.reset();
			} else {
                // 非滑动输入，处理按键事件
				if (!AppState.touchHandled) {
                    // 候选列表交互
					if (keyEvent.keyState == 0 && candidateTouching) {
						// This is the candidate-list path: no key event is pending and the press
						// began on the list. Without any move sample, lastSlideTime falls back to
						// downTime, so computeScroll receives the whole press duration.
						clearKeySelection();
						if (lastSlideTime == 0L) {
							lastSlideTime = downTime;
						}
						int oldIndex = candidateList2.getSelectedIndex();
                        // 处理候选滑动
						candidateList2.onTouchMove(x, y);
						candidateList2.computeScroll(System
								.currentTimeMillis() - lastSlideTime);
						if (candidateList2.isScrolling()) {
							imeState.setModifier((byte) 3, true);
						}
						if (candidateList2.isTouchMoved()) {
                            // 触摸移动后重置选中
							candidateList2.setSelectedIndex(oldIndex);
						} else {
							candidateList2.setCenterTouch(false);
                            // 检查选中是否变化
							int newIndex = candidateList2.getSelectedIndex();
							boolean selectionChanged = oldIndex != newIndex;
							boolean moved = isWithinMoveRange(x, y);
							boolean onList = isOnCandidateList(x, y);
							int action = candidateList2.handleSelection(newIndex,
									onList, keyEvent, moved);
                            // 处理不同选择结果
							switch (action) {
							// Actions 2 and 3 report a selection only when the index changed.
							// Action 4 puts 125 into keyEvent, and any other action does nothing.
							case 2:
							case 3:
								if (selectionChanged) {
									onCandidateSelected(newIndex);
								}
								break;
							case 4:
								keyEvent.setKeyState(125);
							default:
							}
						}
					} else {
                        // 按键处理：滑动模式与普通模式
						if (slideMode) {
							// Slide mode hit-tests again at the release point with isRelease set,
							// which updates the slot history. A set 0x2 bit then toggles bit 0x1.
							findNearestKey(true);
							if (currentKey <= 0) {
								keyEvent.reset();
							}
							if ((keyEvent.state & 0x2) != 0) {
								keyEvent.state ^= 1;
							}
						} else {
							clearKeySelection();
						}
                        // 验证按键有效性
						if (keyEvent.keyState != 0) {
                            // 特殊模式键值检查
							if (AppState.spDigitMapping && isHotLetterMode
									&& inputState.layoutVariant == 1
									&& keyEvent.keyState >= 97
									&& keyEvent.keyState <= 122
									&& keyEvent.mode != 2) {
								// With digit mapping active, a lowercase letter (97 to 122)
								// produced by any direction other than 2 is dropped.
								keyEvent.reset();
							}
                            // 滑动模式下的按键组合检查
							if (slideMode) {
								// In slide mode, the release is dropped if its own value is 983050
								// or 983051. It is also dropped if either it or a held key in slot
								// A, whose value is not one of those two, has any bit in 0xF0000.
								if ((keyEvent.keyState != 983050)
										&& (keyEvent.keyState != 983051)) {
									if ((lastKeyA > 0)
											&& (keys[lastKeyA] != null)
											&& (keys[lastKeyA].defaultValue != 983050)
											&& (keys[lastKeyA].defaultValue != 983051)) {
										if (((keyEvent.keyState & 0xF0000) != 0)
												|| ((keys[lastKeyA].defaultValue & 0xF0000) != 0)) {
											keyEvent.reset();
										}
									}
								} else {
									keyEvent.reset();
								}
							}
						}
					}
                    // 输出键盘事件
					if ((keyEvent.keyState != 0)
							&& ((slideMode) || ((keyEvent.state & 0x2) == 0))) {
						// The event goes out by copying it into keyEventOut. Hot-letter mode adds
						// preedit codes built from the key, and the value 983066 flips
						// configFlags[5] through updateCoreConfig instead of calling the swipe
						// hook.
						keyEventOut.copyFrom(keyEvent);
						if (isHotLetterMode) {
							keyEventOut.preedit = predictor.buildCodes(
									keyEventOut.pending,
									keys[keyEventOut.keyCode],
									keyEventOut.keyState);
						}
						if (keyEventOut.keyState == 983066) {
							AppState.updateCoreConfig(
									true ^ AppState.configFlags[5],
									inputState.isHardkeyDefault());
						} else if (swipeEnabled) {
							onSwipe(x, y);
						}
					}
					// In slide mode the key still held in slot A becomes current, and keyEvent is
					// rebuilt for it, keeping bit 0x2 from the event just sent. The preview then
					// anchors on that key.
					if (slideMode) {
						currentKey = lastKeyA;
						prepareKeyEvent();
						if ((keyEventOut.state & 0x2) != 0) {
							keyEvent.state |= 0x2;
						}
						if ((imeState.hasCandidates) && (currentKey > 0)
								&& (keyEvent.keyState != 0)) {
							slideX = keys[currentKey].bounds.centerX();
							slideY = keys[currentKey].bounds.top;
						}
					}
					onRelease();
				} else {
					// A touch already claimed elsewhere only drops the key selection and skips
					// onRelease.
					clearKeySelection();
				}
                // 状态更新
				inputState.updateSoftState();
				// keyEvent is kept only while slot A still holds a key.
				if (lastKeyA == 0) {
					keyEvent.reset();
				}
				if (candidateList2 != null) {
					candidateList2.clearPressed();
				}
				touchX = 0;
				touchY = 0;
				downX = 0;
				downY = 0;
				candidateTouching = false;
				sliding = false;
			}
		}
	}
	
    // 检查滑动距离是否超过阈值
	public final boolean isDragBeyondThreshold(int x, int y) {
		// True when vertical travel from the down point beats horizontal travel by more than
		// fontOS. With dy 20, dx 5 and fontOS 10, 15 > 10 gives true.
		return (Math.abs(y - downY) - Math.abs(x - downX) > AppState.fontOS);
	}
	
    // 检查移动是否在允许范围内
	public final boolean isWithinMoveRange(int x, int y) {
		// Both axes must stay strictly under moveTolerance, so a touch exactly tolerance pixels
		// away counts as moved.
		return (Math.abs(x - downX) < moveTolerance)
				&& (Math.abs(y - downY) < moveTolerance);
	}
	
    // 判断滑动开始（可被子类重写）
	public boolean isSlideStart(int x, int y) {
		// The base panel never starts a key slide, so sliding stays false unless a subclass
		// overrides this.
		return false;
	}
	
    // 滑动事件处理（子类可重写）
	protected void onSwipe(int x, int y) {
	}
	
    // 检查触摸是否在候选列表内
	public final boolean isOnCandidateList(int x, int y) {
		// The ternary applies after both tests: the point is checked only when the list exists and
		// hardkeyType is below 2. Types 2 and 3 are never hit and never drawn.
		return (candidateList2 != null)
				&& (candidateInfo.hardkeyType < 2) ? candidateList2.isInside(
				x, y) : false;
	}
	
    // 映射按键（虚拟键与物理键映射）
	protected final void mapKeys(int accelCode, int keyIndex) {
		// The accelerator first maps to itself. Then each of the key's default, normal, focused,
		// disabled and pressed values that is an ASCII letter or digit is passed to PlSetKeyMap in
		// that order.
		AppState.core.PlSetKeyMap(accelCode, (char) accelCode);
		if (isAlphaNumeric((char) keys[keyIndex].defaultValue)) {
			AppState.core.PlSetKeyMap(accelCode,
					(char) keys[keyIndex].defaultValue);
			if ((inputState.modeGroup == 32)
					&& (inputState.layoutVariant == 1)
					&& ((char) keys[keyIndex].defaultValue == '\'')) {
				AppState.core.PlSetKeyMap(keys[keyIndex].defaultValue,
						(char) accelCode);
			}
		}
		if (isAlphaNumeric((char) keys[keyIndex].normalValue)) {
			AppState.core.PlSetKeyMap(accelCode,
					(char) keys[keyIndex].normalValue);
		}
		if (isAlphaNumeric((char) keys[keyIndex].focusedValue)) {
			AppState.core.PlSetKeyMap(accelCode,
					(char) keys[keyIndex].focusedValue);
		}
		if (isAlphaNumeric((char) keys[keyIndex].disabledValue)) {
			AppState.core.PlSetKeyMap(accelCode,
					(char) keys[keyIndex].disabledValue);
		}
		if (isAlphaNumeric((char) keys[keyIndex].pressedValue)) {
			AppState.core.PlSetKeyMap(accelCode,
					(char) keys[keyIndex].pressedValue);
		}
	}
	
    // 获取键盘布局高度（可被子类重写）
	public int getKeyLayoutHeight(Canvas canvas, Paint paint, Rect rect,
			boolean p4) {
		// The base panel reports 0 and ignores its arguments.
		return 0;
	}
	
    // 绘制键盘（核心绘制逻辑）
	public void draw(Canvas canvas, Paint paint, int offsetX) {
		// Drawing needs the initialized flag, a layout and a live background bitmap. The order is
		// the skin layer, the candidate overlay (not for slots 19, 20 or 21), the bitmap, the
		// subclass overlay, and then the per-key layers within a clip.
		if (initialized && (layoutInfo != null) && (bgBitmap != null)
				&& (!bgBitmap.isRecycled())) {
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setAlpha(255);
			boolean skinDrawn = BoardSkin.skins[keyIndex] != null;
			if (skinDrawn) {
				BoardSkin.skins[keyIndex].drawTo(canvas, paint, offsetX, 0);
				if (skinDrawn && (keyIndex != 19) && (keyIndex != 21)
						&& (keyIndex != 20)) {
					AppState.imeService.candView.candPainter.drawOverlay(canvas, paint, 0);
				}
			}
			canvas.drawBitmap(bgBitmap, offsetX, 0.0F, paint);
			drawOverlay(canvas, offsetX);
			int height = layoutInfo.bounds.height();
			// REPLACE drops any earlier clip, so keys draw only between boardL and boardR, over
			// the full layout height.
			canvas.clipRect(AppState.boardL + offsetX, 0.0F,
					AppState.boardR + offsetX, height, Region.Op.REPLACE);
			boolean nineSplitSkin = false;
			// Keys go through BoardSkin.drawSubKey only when themeMode is above 1 and the theme
			// has flag 3145728; otherwise each key draws itself.
			if (BoardSkin.themeMode > 1) {
				nineSplitSkin = BoardSkin.skinTheme
						.hasFlag(3145728);
			}
			// Keys are walked from keyCount down to 1, the same range the hit test uses.
			for (int i = keyCount; i > 0; i--) {
				ElementData key = keys[i];
				if (key != null) {
					// On a segmented key, lookupCode picks a sub-key only when it lies in 1 to
					// lineSpacing. The sub-key first takes the key's bounds. If drawSubKey fails
					// for the sub-key, the main key is drawn with level 4.
					if (key.hasSegments) {
						short subIdx = key.lookupCode();
						if ((subIdx > 0) && (subIdx <= layoutInfo.lineSpacing)) {
							ElementData subKey = subKeys[subIdx];
							subKey.copyBoundsFrom(key);
							if (nineSplitSkin) {
								if (!BoardSkin.drawSubKey(canvas, paint, false,
										offsetX, keyDrawRect, false, subKey, 0, 0)) {
									BoardSkin.drawSubKey(canvas, paint, false,
											offsetX, keyDrawRect, false, key, 4,
											0);
								}
							} else {
								subKey.drawBackground(canvas, paint, false,
										offsetX, keyDrawRect, false);
							}
						} else if (nineSplitSkin) {
							BoardSkin.drawSubKey(canvas, paint, false, offsetX,
									keyDrawRect, false, key, 0, 0);
						} else {
							key.drawBackground(canvas, paint, false, offsetX,
									keyDrawRect, false);
						}
					} else if (hotLetterEnabled && (hotLetterFlags != null)) {
						// The apostrophe (39) uses flag 26 and a to z use flags 0 to 25. Every
						// other key keeps level -1 and gets no sprite.
						int keyCode = key.defaultValue;
						byte hotLevel = -1;
						if (keyCode == 39) {
							hotLevel = hotLetterFlags[26];
						} else if ((keyCode >= 97) && (keyCode <= 122)) {
							keyCode -= 97;
							hotLevel = hotLetterFlags[keyCode];
						}
						if (hotLevel >= 0) {
							if (nineSplitSkin) {
								BoardSkin.drawSubKey(canvas, paint, false,
										offsetX, keyDrawRect, false, key,
										hotLevel, centerPixel);
							} else {
								key.drawSprites(canvas, paint, keyDrawRect,
										offsetX, hotLevel, centerPixel);
							}
						}
					}
					// Keys in either last-key slot get a pressed layer drawn at offset 0, not
					// offsetX, with the same sub-key rules. Values 983093 and 983095 get none.
					if (PrefConfig.showPress
							&& ((i == lastKeyA) || (i == lastKeyB))) {
						int keyCode = key.defaultValue;
						if ((keyCode != 983093) && (keyCode != 983095)) {
							if (key.hasSegments) {
								short subIdx = key.lookupCode();
								if ((subIdx > 0)
										&& (subIdx <= layoutInfo.lineSpacing)) {
									ElementData subKey = subKeys[subIdx];
									subKey.copyBoundsFrom(key);
									if (nineSplitSkin) {
										BoardSkin.drawSubKey(canvas, paint,
												true, 0, keyDrawRect, false,
												subKey, 0, 0);
									} else {
										subKey.drawBackground(canvas, paint, true,
												0, keyDrawRect, false);
									}
								} else if (nineSplitSkin) {
									BoardSkin.drawSubKey(canvas, paint, true, 0,
											keyDrawRect, false, key, 0, 0);
								} else {
									key.drawBackground(canvas, paint, true, 0,
											keyDrawRect, false);
								}
							} else if (nineSplitSkin) {
								BoardSkin.drawSubKey(canvas, paint, true, 0,
										keyDrawRect, false, key, 0, 0);
							} else {
								key.drawBackground(canvas, paint, true, 0,
										keyDrawRect, false);
							}
							if (PrefConfig.spaceVoice) {
							}
						}
					}
				}
			}
			// The candidate list is drawn last, on top of the keys.
			if ((candidateList2 != null)
					&& (candidateInfo.hardkeyType < 2)) {
				candidateList2.drawWithOffset(canvas, offsetX);
			}
		}
	}
	
    // 候选项选中回调（可被子类重写）
	public void onCandidateSelected(int index) {
	}
	
    // 根据键值查找按键索引
	public final int findKeyByCode(byte mode, int keyValue) {
		// The mode picks which value is compared: 0 normal, 1 pressed, 2 default, 3 focused, 4
		// disabled; any other mode compares with -1. The scan runs downward, so if two keys share
		// a value the higher index is returned. The result is -1 when nothing matches or keys is
		// null.
		int result = -1;
		if (keys != null) {
			for (short i = keyCount; i > 0; i = (short) (i - 1)) {
				if (keys[i] != null) {
					int value;
					switch (mode) {
					case 0:
						value = keys[i].normalValue;
						break;
					case 1:
						value = keys[i].pressedValue;
						break;
					case 2:
						value = keys[i].defaultValue;
						break;
					case 3:
						value = keys[i].focusedValue;
						break;
					case 4:
						value = keys[i].disabledValue;
						break;
					default:
						value = -1;
					}
					if (keyValue == value) {
						result = i;
						break;
					}
				}
			}
		}
		return result;
	}
	
    // 拖动事件处理（子类可重写）
	protected void onDragKey(int startX, int startY, int endX, int endY) {
	}
	
    // 资源释放
	public void clean() {
		// initialized is cleared first so touch handlers and draw stop at once. subKeys, keyMap
		// and every static field are kept, so loadLayout and init must run again before use.
		initialized = false;
		layoutInfo = null;
		candidateInfo = null;
		extraConfig = null;
		boardSkin = null;
		boardData = null;
		keys = null;
		releaseBitmap();
		candidateList2 = null;
		candidateList = null;
		candidateListAlt = null;
		candidateScroller = null;
		currentKey = 0;
	}
	
    // 绘制覆盖层（子类可重写）
	protected void drawOverlay(Canvas canvas, int offsetX) {
	}
	
    // 判断是否为字母数字
	protected boolean isAlphaNumeric(char c) {
		// Only the ASCII ranges a to z, A to Z and 0 to 9 count.
		if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))
				|| ((c >= '0') && (c <= '9'))) {
			return true;
		}
		return false;
	}
	
    // 初始化键盘
	public void init() {
		// The order matters: the later steps read imeState.kind and the skin slot set up earlier,
		// and initialized becomes true only at the end.
		BoardSkin.scaleOffsets(keyIndex);
		clearKeySelection();
		// Hot letters are used only on keyboard type 11, and only when the keyMask preference is
		// on.
		hotLetterEnabled = PrefConfig.keyMask
				&& (keyType == 11);
		swipeEnabled = false;
		candidateList = null;
		candidateListAlt = null;
		candidateTouching = false;
		sliding = false;
		// Shift survives only while the input state reports something pending.
		if (!inputState.hasPending()) {
			shiftEnabled = false;
		}
		AppState.boardH = (short) layoutInfo.bounds.height();
		// The drag trail colour is the theme's frameCount when themeMode is above 1 and flag 64 is
		// set. Otherwise it is the skin slot's normal colour, and 0 when there is no slot.
		if (PrefConfig.showDragLine) {
			keyboardId = 0;
			KeyLabel keyLabel = BoardSkin.skinData.getSlot(layoutInfo.originY);
			if (keyLabel != null) {
				if ((BoardSkin.themeMode > 1)
						&& BoardSkin.skinTheme.hasFlag(64)) {
					keyboardId = BoardSkin.skinTheme.frameCount;
				} else {
					keyboardId = keyLabel.normalColor;
				}
			}
			BoardView.initTrail(keyboardId);
		}
		imeState.updateFromInfo(boardData);
		// The popup scroller is built once and reused. posType 0 gives a grid panel. Types 1 and 3
		// give a list panel built with false for modeIndex 1 or 2 and a button grid otherwise. Any
		// other type does the same but with true.
		if (extraConfig == null) {
			imeState.popupReady = false;
		} else {
			imeState.popupReady = true;
            // 根据候选类型创建不同的滚动视图
			if (candidateScroller == null) {
				switch (extraConfig.posType) {
				case 0:
					candidateScroller = new CandidateGridPanel();
					break;
				case 1:
				case 3:
					if ((inputState.modeIndex == 2)
							|| (inputState.modeIndex == 1)) {
						candidateScroller = new ButtonListPanel(false);
					} else {
						candidateScroller = new ButtonGridPanel();
					}
					break;
				default:
					if ((inputState.modeIndex == 2)
							|| (inputState.modeIndex == 1)) {
						candidateScroller = new ButtonListPanel(true);
					} else {
						candidateScroller = new ButtonGridPanel();
					}
				}
			}
			AppState.candGap = BoardSkin.skins[keyIndex].clipWidth;
			candidateScroller.setLayout(extraConfig);
		}
        // 处理候选项信息
		if (candidateInfo == null) {
			imeState.kind = 0;
			imeState.locked = false;
		} else {
            // 检查自定义词库
			String[] customList = EditorDataStore.loadEntry((byte) inputState.modeGroup);
			// A custom list fills both labels and values when it has more than one entry, or a
			// single entry that is not blank. For example, [" "] falls back to the layout's
			// captions and subCaptions.
			if ((customList != null)
					&& (((customList.length == 1) && !customList[0].trim().equals(""))
					|| (customList.length > 1))) {
				candidateListAlt = customList;
				candidateList = customList;
			} else {
				candidateList = candidateInfo.captions;
				candidateListAlt = candidateInfo.subCaptions;
			}
			// The candidate list object is created once. Its height, read after setLayout, goes
			// into imeState.code.
			if (candidateList2 == null) {
				candidateList2 = new CandidateList();
			}
			candidateList2.setLayout(candidateInfo);
			imeState.code = (short) candidateList2.height;
			candidateList2.reset();
            // 配置候选列表类型
			switch (candidateInfo.hardkeyType) {
			// hardkeyType 0 to 3 gives kind 1, 1, 2, 2 and locked true, false, true, false. Any
			// other value leaves both as they were.
			case 0:
				imeState.kind = 1;
				imeState.locked = true;
				break;
			case 1:
				imeState.kind = 1;
				imeState.locked = false;
				break;
			case 2:
				imeState.kind = 2;
				imeState.locked = true;
				break;
			case 3:
				imeState.kind = 2;
				imeState.locked = false;
				break;
			}
		}
        // 配置边键
		if (boardSkin == null) {
			// The sticky side bar is shown only when the skin supplies one, and that skin also
			// becomes the global layout defaults.
			imeState.stickyShown = false;
		} else {
			imeState.stickyShown = true;
			AppState.layoutDefaults = boardSkin;
		}
		// While imeState has something pending, any stale touch coordinates are cleared.
		if (imeState.pending) {
			touchX = 0;
			touchY = 0;
			downX = 0;
			downY = 0;
		}
		slideMode = false;
		slideDirection = 0;
		// keyDrawRect is allocated here, which is why findNearestKey and draw need init to have
		// run.
		keyDrawRect = new Rect();
		AppState.configFlags[7] = false;
		AppState.configFlags[8] = false;
		moveTolerance = AppState.moveAdjustSize;
		// Hot-letter mode needs current mode 33, shuangpin, and nothing pending.
		isHotLetterMode = (inputState.currentMode == 33)
				&& PrefConfig.shuangpin && !inputState.hasPending();
        // 初始化双拼数字键映射
		if (((digitShengFlags == null) || AppState.spMapChanged) && AppState.spDigitMapping
				&& isHotLetterMode
				&& inputState.layoutVariant == 1) {
			// The digit flags are rebuilt when missing or when the shuangpin map changed, under
			// the same conditions fillKeyResult tests before reading them. Each character 48 to 57
			// is queried for sheng and yun, with a 128-byte scratch buffer; a positive result sets
			// the flag.
			AppState.spMapChanged = false;
			byte[] mapBuffer = new byte[128];
			digitShengFlags = new boolean[10];
			digitYunFlags = new boolean[10];
			for (int i = 48; i < 58; i++) {
				if (AppState.core.PlGetSPMapSheng((byte) i, mapBuffer) > 0) {
					digitShengFlags[i - 48] = true;
				}
				if (AppState.core.PlGetSPMapYun((byte) i, mapBuffer) > 0) {
					digitYunFlags[i - 48] = true;
				}
			}
		}
		// A positive resolved mode sets the skin's board height, and mode 2 with kind 2 also takes
		// a positive offset height as the candidate y offset.
		byte mode = BoardSkin.resolveMode(keyIndex);
		if (mode > 0) {
			BoardSkin.skins[keyIndex].setBoardHeight(mode, AppState.boardH);
		}
		if ((mode == 2) && (imeState.kind == 2)) {
			int offset = BoardSkin.skins[keyIndex].getOffsetHeight(true);
			if (offset > 0) {
				BoardSkin.candOffsetY = offset;
			}
		}
		// The background is re-rendered only when the skin says the current bitmap can be rebuilt.
		if ((BoardSkin.skins != null)
				&& BoardSkin.skins[keyIndex].canReuseBuffer(bgBitmap)) {
			bgBitmap = BoardSkin.skins[keyIndex]
					.renderBoard(hotLetterEnabled);
		}
		inputState.modeLocked = false;
		onInitExtra();
		// Set last, so onInitExtra runs before touch and draw become active.
		initialized = true;
	}
	
    // 触摸移动事件
	public final void onTouchMove(int x, int y, int historySize) {
		if (initialized) {
			// A touch claimed elsewhere cancels any key selection on every move.
			if (AppState.touchHandled) {
				clearKeySelection();
				keyEvent.reset();
			} else {
				// moveCount counts samples, including batched history, and stops growing once it
				// reaches 10000. It can pass that by historySize+1. Slide mode keeps it at 0.
				if (slideMode) {
					moveCount = 0;
				} else if (moveCount < 10000) {
					moveCount += 1;
					moveCount += historySize;
				}
                // 候选列表滑动
				if (candidateTouching) {
					// A drag on the candidate list scrolls from the previous point, cancels any
					// key and hides the preview. The two timestamps shift so that onTouchUp
					// measures scrolling from the previous sample.
					candidateList2.onScrollMove(touchX, touchY, x, y);
					touchX = x;
					touchY = y;
					keyEvent.reset();
					if (currentKey > 0) {
						currentKey = 0;
						imeState.visible = false;
					}
					lastSlideTime = prevMoveTime;
					prevMoveTime = System.currentTimeMillis();
				} else if (sliding) {
                    // 连续按键滑动检测
					if (((Math.abs(y - touchY) - Math.abs(x - touchX)) > AppState.fontOS)
							|| (inputState.currentMode == 50)) {
						// A subclass slide hands the step to onDragKey when vertical travel since
						// the last sample beats horizontal by more than fontOS, or in mode 50. Any
						// key is then cancelled.
						onDragKey(touchX, touchY, x, y);
						keyEvent.reset();
						if (currentKey > 0) {
							currentKey = 0;
							imeState.visible = false;
						}
					}
					touchX = x;
					touchY = y;
				} else {
					touchX = x;
					touchY = y;
                    // 检查是否需要进入滑动模式
					boolean needFindNearest = false;
					// A held key with states picks a slide direction when the mode is unlocked or
					// the key's value has bits in 0xFF0000, and imeState.done is false. Otherwise
					// the hit test runs again so the key follows the finger.
					if ((!slideMode) && (currentKey > 0)
							&& keys[currentKey].hasStates) {
						if (!inputState.modeLocked
								|| ((keys[currentKey].defaultValue & 0xFF0000) != 0)) {
							if (!imeState.done) {
								pickSlideDirection();
							}
						} else {
							needFindNearest = true;
						}
					} else {
						needFindNearest = true;
					}
                    // 查找最近按键
					if (needFindNearest) {
						findNearestKey(false);
						if (currentKey <= 0) {
							keyEvent.reset();
						}
					}
					// The preview anchors on the key's centre. Direction 0 places it one key
					// height above the finger; other directions place it at the key's top.
					if ((currentKey > 0) && (keyEvent.keyState != 0)) {
						slideX = keys[currentKey].bounds.centerX();
						if (keyEvent.mode == 0) {
							slideY = y - keys[currentKey].bounds.height();
						} else {
							slideY = keys[currentKey].bounds.top;
						}
					}
				}
			}
		}
	}
	
    // 释放位图资源
	public final void releaseBitmap() {
		// Only the reference is dropped; draw and init both handle a null bitmap.
		bgBitmap = null;
	}
	
    // 释放热键字母资源
	public final void releaseHotLetters() {
		// hotLetterFlags is static, so this turns hot letters off for every panel.
		// refreshHotLetters and resetHotLetters do nothing until the array is assigned again.
		hotLetterEnabled = false;
		hotLetterDirty = false;
		hotLetterFlags = null;
	}
	
    // 重置触摸状态
	public final void resetTouchState() {
		// Both the candidate event and the output event are cleared, along with all stored
		// coordinates.
		clearKeySelection();
		touchX = 0;
		touchY = 0;
		downX = 0;
		downY = 0;
		keyEvent.reset();
		keyEventOut.reset();
	}
	
    // 加载键盘布局
	public final void loadLayout() {
		// If the slot has no skin, nothing changes and the previous layout fields stay. keyCount
		// comes from the layout's alignment value and bounds every key scan.
		if ((BoardSkin.skins != null)
				&& (BoardSkin.skins[keyIndex] != null)) {
			layoutInfo = BoardSkin.skins[keyIndex].mainLayout;
			candidateInfo = BoardSkin.skins[keyIndex].popupLayout;
			boardSkin = BoardSkin.skins[keyIndex].sideBar;
			boardData = BoardSkin.skins[keyIndex].bottomBar;
			// Slot 21 never gets a top bar, so init turns popupReady off for it.
			if (keyIndex == 21) {
				extraConfig = null;
			} else {
				extraConfig = BoardSkin.skins[keyIndex].topBar;
			}
			keys = BoardSkin.skins[keyIndex].keys;
			subKeys = BoardSkin.skins[keyIndex].subKeys;
			keyMap = BoardSkin.skins[keyIndex].extraLayout;
			keyCount = layoutInfo.alignment;
		}
	}
	
    // 检查当前键是否可滑动
	public final boolean isSlidable() {
		// Reports whether the held key has slide states; false when no key is held.
		return currentKey > 0 ? keys[currentKey].hasStates : false;
	}
	
    // 初始化额外配置（子类可重写）
	protected void onInitExtra() {
	}
	
    // 获取弹出框区域（子类可重写）
	public Rect getPopupRect() {
		return null;
	}
	
    // 清除按键选中状态
	public final void clearKeySelection() {
		// The last-key slots are static, so clearing them affects every panel.
		currentKey = 0;
		lastKeyA = 0;
		lastKeyB = 0;
	}
	
    // 准备键盘事件数据
	protected void prepareKeyEvent() {
        // 查找子键
		if (currentKey > 0) {
			// A sub-key is looked up only when the layout has sub-keys (lineSpacing above 0) and
			// the key is segmented. An index past lineSpacing falls back to 0, the main key.
			if ((layoutInfo.lineSpacing > 0)
					&& keys[currentKey].hasSegments) {
				subKeyIndex = keys[currentKey].lookupCode();
				if (subKeyIndex > layoutInfo.lineSpacing) {
					subKeyIndex = 0;
				}
			}
			// When pendingState is 1, a key whose value is 983067 is dropped, so no result is
			// filled. A sub-key's nonzero default value takes precedence over the key's for this
			// check.
			if (inputState.pendingState == 1) {
				int keyValue;
				if ((subKeyIndex > 0) && (subKeys[subKeyIndex].defaultValue != 0)) {
					keyValue = subKeys[subKeyIndex].defaultValue;
				} else {
					keyValue = keys[currentKey].defaultValue;
				}
				if (keyValue == 983067) {
					currentKey = 0;
				}
			}
		}
        // 设置输入模式状态
		if (AppState.configFlags[1] || AppState.configFlags[2]) {
			// Bit 1 of state is set by configFlags 1 or 2, or by mode group 32 with
			// configFlags[14]. This happens before fillKeyResult, which leaves state alone.
			keyEvent.state = 1;
		} else if ((inputState.modeGroup == 32)
				&& AppState.configFlags[14]) {
			keyEvent.state = 1;
		} else {
			keyEvent.state = 0;
		}
		// The direction resets to 2 even when no key is held.
		keyEvent.mode = 2;
        // 填充按键结果
		if (currentKey > 0) {
			fillKeyResult(currentKey, (byte) 2);
		}
	}
	
    // 检查是否有待处理的输入
	public final boolean hasPendingInput() {
		// True while any key slot is occupied or the candidate list is being touched.
		return (lastKeyB != 0) || (lastKeyA != 0) || candidateTouching;
	}
	
    // 获取当前按键数据
	public final ElementData getCurrentKeyItem() {
		// Uses the same sub-key rule as draw. Returns null when no key is held.
		if (currentKey > 0) {
			if (keys[currentKey].hasSegments) {
				short subIdx = keys[currentKey].lookupCode();
				if ((subIdx > 0) && (subIdx <= layoutInfo.lineSpacing)) {
					return subKeys[subIdx];
				}
			}
			return keys[currentKey];
		}
		return null;
	}
	
    // 获取当前按键索引（子类可重写）
	protected int getCurrentKeyIndex() {
		return currentKey;
	}
	
    // 键盘释放回调（子类可重写）
	protected void onRelease() {
	}
	
    // 设置列表项
	public final void setListItems(String[] newCandidates) {
		if (candidateList2 != null) {
			if (newCandidates == null) {
				// A null argument restores the layout's own lists. hiddenMode is true only when
				// keyType is not 14 and the alternate list passes isValidLabels.
				boolean hiddenMode = keyType != 14;
				if (hiddenMode) {
					hiddenMode = CandidateList.isValidLabels(candidateListAlt);
				}
				candidateList2.setLabels(candidateList, hiddenMode);
				candidateList2.setValues(candidateListAlt, hiddenMode);
				candidateList2.mode = 0;
				candidateList2.reset();
			} else {
				candidateList2.setInputState(inputState, newCandidates);
			}
		}
	}
	
    // 触摸按下事件
	public final void onTouchDown(int x, int y) {
		// Records the down point and time, and clears the move count and the touch-handled flag,
		// before anything is hit-tested.
		if (initialized) {
			touchX = x;
			touchY = y;
			downX = x;
			downY = y;
			moveCount = 0;
			AppState.touchHandled = false;
			if (candidateScroller != null) {
				CandidateView.resetTouchState();
			}
			// In slide mode a press never goes to the candidate list, and the list is reset.
			if (slideMode) {
				candidateTouching = false;
				sliding = false;
				if (candidateList2 != null) {
					candidateList2.reset();
				}
			} else {
				candidateTouching = isOnCandidateList(x, y);
				sliding = isSlideStart(x, y);
			}
			// A press on the candidate list skips key lookup entirely.
			if (candidateTouching) {
				candidateList2.onPress(x, y);
			} else {
				findNearestKey(false);
			}
			if ((imeState.hasCandidates) && (currentKey > 0)
					&& (keyEvent.keyState != 0)) {
				slideX = keys[currentKey].bounds.centerX();
				slideY = keys[currentKey].bounds.top;
			}
			// Zeroing the two move times lets onTouchUp fall back to downTime when no move
			// arrives.
			downTime = System.currentTimeMillis();
			lastSlideTime = 0L;
			prevMoveTime = 0L;
		}
	}
	
	// 核心状态变量
	protected boolean initialized;        // 初始化标志
	
    // 布局信息
	public RegionInfo layoutInfo;  // 主布局信息
	/**
	 * Popup candidate layout; its hardkeyType decides the list's kind and whether the list is
	 * hit-tested and drawn.
	 */
	public KeyLayout candidateInfo; // 候选布局信息
	public LayoutNode extraConfig;    // 额外配置
	public LayoutDefaults boardSkin;
	public SkinConfig boardData;
	/**
	 * Valid key indices run from 1 to keyCount, and index 0 is unused.
	 */
	public ElementData[] keys;              // 主按键数组
	/**
	 * Valid sub-key indices run from 1 to layoutInfo.lineSpacing.
	 */
	public ElementData[] subKeys;           // 子按键数组
	public TextInfo keyMap;
	
    // 按键状态
	protected short keyCount;               // 按键总数
	protected byte keyIndex;                // 键盘索引
	public byte keyType;                // 键盘类型
	/**
	 * 0 means no key is held.
	 */
	public short currentKey;                // 当前按下的键
	/**
	 * 0 means the main key is used rather than a sub-key.
	 */
	private short subKeyIndex;               // 当前子键索引
	
    // 资源
	protected Bitmap bgBitmap;       // 背景位图

    // 按键事件
	public static KeyResult keyEvent;       // 候选按键事件
	/**
	 * Receives a copy of keyEvent when a release produces a key.
	 */
	public static KeyResult keyEventOut;      // 输出键盘事件
	
    // 滑动相关
	public boolean slideMode;              // 滑动模式标志
	public int slideDirection;                 // 滑动方向
	public int slideX;                // 滑动X坐标
	public int slideY;                // 滑动Y坐标

    // 触摸坐标
	private static int downY;              // 按下时Y坐标
	
    // 状态标志
	private static boolean[] digitShengFlags;     // 数字是否声母
	private static boolean[] digitYunFlags;       // 数字是否韵母
	protected static int centerPixel;             // 中心像素颜色
	/**
	 * Half the side of the hit square, and the limit isWithinMoveRange uses; set from
	 * moveAdjustSize in init.
	 */
	private static byte moveTolerance;             // 移动容差
	public static boolean hotLetterDirty;       // 热键字母是否变化
	
    // 计时器
	private long downTime;                 // 按下时间
	/**
	 * When 0 at release, onTouchUp substitutes downTime.
	 */
	private long lastSlideTime;            // 最后滑动时间
	private long prevMoveTime;             // 上一次移动时间
	
    // 状态机
	protected static PlaybackState imeState;
	protected static ModeState inputState;
	protected static CandidateManager predictor;
	protected static InputController imeContext;
	
    // 滑动计数
	private int moveCount;                 // 移动次数计数
	
	protected int keyboardId;
	
	public boolean candidateTouching;   // 候选列表是否被触摸
	public boolean sliding;         // 是否在滑动
	/**
	 * Static, so the touch point is shared by every panel.
	 */
	protected static int touchX;              // 上次触摸X坐标
	protected static int touchY;              // 上次触摸Y坐标
	
	private static int downX;              // 按下时X坐标
	private static Rect hitRect;           // 命中矩形
	/**
	 * Slot A holds the key being pressed. Slot B tracks a second key only in slide mode, and every
	 * release clears it.
	 */
	private static short lastKeyA;           // 上一个按键A
	private static short lastKeyB;           // 上一个按键B
	
    // 数组和列表
	public String[] candidateList;
	public String[] candidateListAlt;
	public CandidateList candidateList2;
	public CandidateView candidateScroller;    // 候选滚动视图
	
    // 热键字母
	protected boolean isHotLetterMode;     // 是否为热拼模式
	/**
	 * 27 levels, a to z then the apostrophe. They resize hit targets in findNearestKey and select
	 * sprites in draw.
	 */
	protected static byte[] hotLetterFlags; // 热键字母标志数组
	public boolean hotLetterEnabled;    // 热键字母是否启用
	
    // 键绘制
	private Rect keyDrawRect;              // 键绘制矩形
	/**
	 * Required, along with direction 2, for an event to become pending in fillKeyResult.
	 */
	protected boolean shiftEnabled;         // 是否启用Shift
	
    // 滑动使能
	protected boolean swipeEnabled;         // 是否启用滑动
	
	
}
