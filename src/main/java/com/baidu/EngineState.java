/*
 * Drives the candidate strip of an input method view: it sizes and caches the backgrounds of an
 * optional drop-down sublist and the candidate bar, draws them, and routes key presses, touches
 * and queued bar actions to paging, committing or editor commands. init() computes the heights
 * stored in AppState and rebuilds the cached bitmap, onMeasure sizes the view from those heights,
 * and drawContent paints the cache before the live layers. Paging keeps a stack of start offsets
 * per layer; getStrs fills the bar from the current entry and returns the start of the next layer.
 * The static inputMode records whether the sublist (1) or the bar (2) holds focus and selects the
 * branch each handler takes, and update() runs the action the bar has queued.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.input.ime.editor.CandidateActionDialog;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.CoreString;
import com.baidu.input_epd.ImeService_EPD;

import java.util.ArrayList;

public final class EngineState extends BaseKeyboardView {
  public CandidateView candidates; // 当前候选管理器
  /**
   * Time of the move before the latest one; each move event shifts lastMoveTime into it so
   * ACTION_UP can measure the last move interval.
   */
  private long prevMoveTime; // 滑屏起始时间点（上一个）
  private long lastMoveTime; // 滑屏起始时间点
  private long touchDownTime; // touch down的时间
  /**
   * Start offsets of the paging layers as Short values: entry stackDepth-1 is where the shown page
   * starts and entry stackDepth is where the next one starts; entries further on are kept when
   * paging back and reused when paging forward.
   */
  private ArrayList offsetStack; // 保存每一层候补起始索引
  private int stackDepth; // 当前候补层, 用于处理前后翻页. 1表示初始层, 值增大表示后翻
  /**
   * Static, so it is shared by every instance and by the key and touch handlers; a press on the
   * sublist sets 1, a press on the bar sets 2, and each touch down first resets it to 0.
   */
  public static byte inputMode; // 记录当前的输入状态
  private KeyResult keyState;
  private Paint paint;
  /**
   * Static and reused by later init() calls while its height stays the same; drawContent aligns it
   * to the bottom of the view.
   */
  public static Bitmap cacheBitmap; // 候选面板缓存bitmap
  public CandPainterHolder candPainter;
  /**
   * Set from candidates != null in setCandler and recomputed by init() from
   * candidates.updateBounds; it gates bar drawing, mode 2 and the candidate band of the cache.
   */
  private boolean sublistActive; // 候选面板已布局, 可绘制

  // 构造函数
  public EngineState( final ImeService_EPD inputService ) {
    super( inputService, (byte) 2 );
    setLongClickable( true );
    AppState.popupTipShown = false;
    actionDialog = CandidateActionDialog.getInstance( inputService );
    // Shares the input controller's key event object, so sublist selection sees the same key
    // state.
    keyState = inputService.inputController.keyEvent;
    candPainter = new CandPainterHolder();
  }

  /**
   * True when any link in the service, controller and event sink chain is null; the touch-up guide
   * handling checks it before walking that chain.
   */
  private boolean isCandidateMissing() {
    return AppState.imeService == null || AppState.imeService.inputController == null || AppState.imeService.inputController.eventSink == null;
  }

  // 执行命令键
  private final void handleCommandKey() {
    // Index of the focused toolbar button, or negative when none; the command code is read from
    // AppState.keySequence at that index.
    int l = candidates.getFocusedTool();
    if ( l >= 0 ) {
      switch ( AppState.keySequence.keyAt( l ) ) {
      case 3841:
      case 3842:
        // Logs the button position one-based, so tool 0 is logged as 1.
        AppState.logByte( (byte) 4, (byte) 1, (byte) ( l + 2 - 1 ) );
        CandidateView.popupShowing = false;

        // resultCode 0 does nothing more, 1 opens the candidate menu on this button, and any other
        // value activates the tool and forwards the code as an editor action.
        switch ( KeyMapper.resultCode ) {
        case 0:
          break;
        case 1:
          candidates.focusToolButton( l ); // 更新框的范围区域
          CandidateView.popupShowing = true;
          AppState.editor.setPopupHandler( (byte) 1 );
          ( (CandidateMenuView) AppState.editor.popupHandler ).setItemTypes( KeyMapper.buildSlotOrder( l ) );
          AppState.editor.show( editorController.service.keyboardView );
          KeyMapper.modeFlags = 0;
          break;
        default:
          AppState.prefs.addCount( (short) 112 );
          KeyMapper.tryActivate( l );
          editorController.dispatchAction( KeyMapper.resultCode );
          CandidateView.contentDirty = true;
          break;
        }

        // Codes 3841 and 3842 clear the mapper state and set l to -1, so their focus is not
        // restored below.
        KeyMapper.handleStateChange( -1 );
        l = -1;
        break;
      case 3843:
        candidates.focusToolButton( l ); // 更新框的范围区域
        editorController.dispatchAction( 72 );
        break;
      case 3844:
        if ( AppState.workMode == 0 ) {
          candidates.focusToolButton( l ); // 更新框的范围区域
          editorController.dispatchAction( 73 );
        }
        break;
      case 3845:
        candidates.focusToolButton( l ); // 更新框的范围区域
        editorController.dispatchAction( 112 );
        break;
      case 3846:
        if ( AppState.counters[1] > 0 ) {
          AppState.counters[1] = 0;
          AppState.prefs.setFlag( 1709, false );
        }

        AppState.prefs.addCount( (short) 108 );
        AppState.prefs.addShort( 2460 );
        editorController.dispatchAction( 7 );
        l = -1;
        break;
      case 3847:
        AppState.prefs.setFlag( 2480, true );
        editorController.dispatchAction( 113 );
        l = -1;
        break;
      case 3849:
        editorController.dispatchAction( 126 );
        l = -1;
        break;
      default:
        break;
      }

      // Focus is cleared for every code and put back only where l is still non-negative, that is
      // for 3843 to 3845 and unlisted codes.
      candidates.clearToolFocus();

      if ( l >= 0 ) {
        candidates.focusedTool = l;
      }
    }
  }

  // 重置不可用索引
  private final void resetUnavailableIndex(  ) {
    // Continues only when config flag 44 is set or the hint state is 1, and the hint string is not
    // available.
    if ( !AppState.configFlags[44] && candidates.hintState != 1 || AppState.hintString.isAvailable() ) {
      return;
    }

    // 恢复键盘索引
    editorController.resetKeys( true );
    AppState.hintString.index = -12;
    candidates.hintState = 0;
  }

  // 重绘缓存
  private final void redrawCache() {
    // s becomes the total cache height and t the top of the candidate band: with a 40 px sublist
    // and a 60 px candidate area, t is 40 and s is 100.
    int s = 0, t = 0;

    if ( hasSublist ) {
      t = s;
      s += sublist.height;

      t += sublist.height;
    }

    if ( sublistActive ) {
      s += candidates.boardArea.height(); // 候选区域
    }

    if ( s != 0 ) {
      // A bitmap is allocated only when the height changes; one of the same height is cleared to
      // transparent and redrawn.
      if ( s != ( cacheBitmap != null ? cacheBitmap.getHeight() : 0 ) ) {
        cacheBitmap = Bitmap.createBitmap( AppState.boardW, s, Bitmap.Config.ARGB_8888 );
      } else {
        cacheBitmap.eraseColor( 0 );
      }
      Canvas canvas1 = new Canvas( cacheBitmap );
      final boolean skinInView = BoardSkin.themeMode > 0 && BoardSkin.boardH > 0;
      final boolean flag1 = AppState.miniMapMode > 0 && BoardSkin.boardH > 0;
      if ( flag1 ) {
        BoardSkin.drawAt( canvas1, null, 0, (byte) 0 ); // 绘制左右边背景
      }
      if ( skinInView ) {
        switch ( BoardSkin.themeMode ) {
        default:
          break;
        // Theme mode 3 paints a nine-patch from t to s and returns, so none of the layers below
        // reach the cache.
        case 3: // 九宫格候选背景
          candPainter.drawNinePatch( canvas1, t, s, BoardSkin.candSkin );
          return;
        }

        // Other skinned themes start from the full board bitmap, and the later layers then make
        // only the drawState call with true.
        canvas1.drawBitmap( BoardSkin.boardBitmap, 0, 0, null );
      }

      // 本地候选的皮肤资源
      Rect rect = new Rect();
      rect.left = AppState.candL;
      rect.right = AppState.candR;
      Paint paint = new Paint();

      if ( hasSublist && sublist.cellBackground != null ) {
        // 绘制下拉词库的背景
        rect.bottom = sublist.height;

        if ( !skinInView && sublist.cellBackground != null ) {
          sublist.cellBackground.drawState( canvas1, paint, rect, false, (byte) 0 );
        }
        if ( sublist.cellBackground != null ) {
          sublist.cellBackground.drawState( canvas1, paint,
                                           rect, true, skinInView ? (byte) 1 : (byte) 0 );
        }
      }

      // 绘制候选区域的背景
      if ( sublistActive && candidates.backgroundKey != null ) {
        rect.bottom = s;
        // The candidate rectangle is the bottom band of the cache, 40 to 100 in the example above.
        rect.top = s - candidates.boardArea.height();

        final SkinImage b2 = BoardSkin.skinData.getLayer( candidates.backgroundKey.normalImageIndex );

        boolean flag2 = b2 != null && b2.ninePatch != null;

        // A nine-patch layer is clipped across the full screen width, any other background to the
        // candL to candR rectangle.
        if ( flag2 ) {
          canvas1.clipRect( 0, rect.top, AppState.screenW, rect.bottom ); // 横向铺满整个屏幕
        } else {
          canvas1.clipRect( rect );
        }
        if ( !skinInView ) {
          if ( flag2 ) {
            if ( b2 != null && b2.bitmap != null && !b2.bitmap.isRecycled() ) {
              candPainter.drawNinePatch( canvas1, t, s, b2 );
            }
          } else if ( candidates.backgroundKey != null ) {
            candidates.backgroundKey.drawState( canvas1, paint, rect, false, (byte) 0 );
            candidates.backgroundKey.drawState( canvas1, paint, rect, true, (byte) 0 );
          }
        } else if ( !flag2 && candidates.backgroundKey != null ) {
          candidates.backgroundKey.drawState( canvas1, paint,
                                              rect, true, skinInView ? (byte) 1 : (byte) 0 );
        }
      }
    }
  }

  // 更新候补词下拉列表状态(isTap为true表示点击下拉)
  private final void updateListScroll( final boolean isTap ) {
    // Result 2 from the sublist stores the selection as AppState.listIndex and raises editor
    // action 123; other results need nothing here.
    final int i = sublist.getSelectedIndex();
    switch ( sublist.handleSelection( i, isTap, keyState, true ) ) {
    default:
      break;
    case 2:
      AppState.listIndex = i;

      editorController.dispatchAction( 123 );
      break;
    }
  }

  // 执行候选条上的动作指令
  private final void dispatchAction( final byte action ) {
    CoreString kr;

    switch ( action ) {
    case 1:
      // Ignored on the first layer when the next page flag is set, or in mode group 48; otherwise
      // it becomes editor action 9.
      if ( stackDepth == 1 && candidates.hasNextPage || modeState.modeGroup == 48 ) {
        break;
      }
      editorController.dispatchAction( 9 );
      break;
    case 2:
    case 8:
    case 11:
    case 12:
      // 当前层大于1，回到上一层
      if ( stackDepth > 1 ) {
        // Going back reuses the start already stored for the earlier layer, so offsetStack does
        // not shrink.
        stackDepth--;

        if ( action == 2 ) {
          candidates.startAnim( 1 );
        }

        resetUnavailableIndex();
        getStrs();

        // Action 12 steps back a second layer when one exists; from layer 1 it records swipe
        // direction 1 instead.
        if ( action == 12 ) {
          if ( stackDepth > 1 ) {
            stackDepth--;
            getStrs();
            break;
          }
          CandidateView.swipeDirection = 1;
        }
        break;
      }

      // Already on the first layer: actions 8 and 11 record swipe direction 1, while 2 and 12 only
      // mark the content dirty.
      resetUnavailableIndex();

      switch ( action ) {
      case 8:
      case 11:
        CandidateView.swipeDirection = 1;
        return;
      default:
        CandidateView.contentDirty = true;
        return;
      }
    case 3:
    case 9:
    case 10:
    case 13:
      // The slot just past the page tells whether more candidates follow; an occupied slot means
      // another layer exists.
      kr = candidates.candidates[candidates.candidateCount]; // 当前页之后的第一个候选

      if ( kr != null && kr.isOccupted() ) {
        stackDepth++;

        if ( action == 3 ) {
          candidates.startAnim( -1 );
        }

        resetUnavailableIndex();
        final int i2 = getStrs();

        // A start is pushed only the first time a layer is reached: with [0, 8] at depth 1, moving
        // to depth 2 shows from 8 and, if 8 items fit, pushes 16 to give [0, 8, 16].
        if ( stackDepth >= offsetStack.size() ) {
          offsetStack.add( Short.valueOf( (short) i2 ) );
        }

        // Action 13 moves a further layer when possible, else records swipe direction 2.
        if ( action == 13 ) {
          kr = candidates.candidates[candidates.candidateCount];

          if ( kr != null && kr.isOccupted() ) {
            stackDepth++;

            final int i3 = getStrs();

            if ( stackDepth >= offsetStack.size() ) {
              offsetStack.add( Short.valueOf( (short) i3 ) );
            }
            break;
          }
          CandidateView.swipeDirection = 2;
        }
        break;
      }

      // 已经翻到最后一页
      resetUnavailableIndex();

      // On the last page, actions 9 and 10 record swipe direction 2, while 3 and 13 only mark the
      // content dirty.
      switch ( action ) {
      case 9:
      case 10:
        CandidateView.swipeDirection = 2;
        return;
      default:
        CandidateView.contentDirty = true;
        return;
      }
    case 14:
      editorController.dispatchAction( 8 );
      break;
    case 15:
      // Restarts the 800 ms hold timer that posts this view; the dialog target is set only for a
      // selected index from 0 to 16.
      removeCallbacks( this );

      pendingRefresh = true;

      if ( candidates.selectedIndex >= 0 && candidates.selectedIndex <= 16 ) {
        actionDialog.setTarget( candidates.candidates[candidates.selectedIndex] );
      }

      postDelayed( this, 800L );
      break;
    case 16:
      pendingFocusKey = 0;
      LayoutPart hoverCand = candidates.getPressedSlot();

      if ( hoverCand != null ) {
        int i1 = hoverCand.flags;

        // A slot with indices is replaced by the cell its active value names, when that value lies
        // from 1 to the header's column count.
        if ( hoverCand.hasIndices ) {
          final short link = hoverCand.getActiveValue();

          if ( link > 0 && link <= candidates.layout.layout.getHeader().colCount ) {
            hoverCand = candidates.layout.layout.getCell( link ); // 当前选中的一个结果
            i1 = hoverCand.flags;
          }
        }

        // For 983054 (0xF000E) the category is 983040 (0xF0000) and the value 14; that exact flags
        // value goes to the toolbar command handler.
        final int flag = ( 0xff0000 & i1 ); // 分类值
        final int j1 = ( 0xffff & i1 ); // main值

        if ( i1 == 983054 ) {
          handleCommandKey();
          break;
        }

        if ( flag == 983040 ) {
          // 功能键处理
          candidates.clearSelection( false );

          // 983049 is swallowed on the first layer with the next page flag set unless the current
          // mode is 33, and 983071 always is; other function values go to the editor.
          if ( i1 == 983049 && modeState.currentMode != 33 && stackDepth == 1 && candidates.hasNextPage
               || i1 == 983071 ) {
            break;
          }

          editorController.dispatchAction( j1 );
          break;
        }

        // Category 65536 with a name appends that name; anything else appends the low 16 bits as
        // one char, so value 0x41 appends 'A'.
        if ( ( flag == 65536 ) && ( hoverCand.name != null ) ) {
          editorController.appendText( hoverCand.name );
        } else {
          editorController.appendText( String.valueOf( (char) j1 ) );
        }

        editorController.commitText();
      }
      break;
    case 17:
      removeCallbacks( this );
      // The hold timer for the touched slot is posted only when that slot number is positive.
      pendingFocusKey = getFocusIcon();

      if ( pendingFocusKey > 0 ) {
        postDelayed( this, 800L );
      }
      break;
    case 18: // 结束所有长按定时器操作
      pendingRefresh = false;
      pendingFocusKey = 0;
      removeCallbacks( this );
      break;
    case 19:
      refreshCandidates();
      break;
    case 20:
      cancelHold();
      KeyMapper.handleStateChange( -1 );
      break;
    default:
      break;
    }
  }

  // 重绘函数
  @Override
  protected final void drawContent( final Canvas canvas ) {
    // Nothing is drawn until the popup is ready or the mode state has pending work.
    if ( !playbackState.popupReady && !modeState.hasPending() ) {
      return;
    }

    hidden = false;

    if ( hasSublist && sublist.isModeMatch( (byte) 2 ) ) {
      hidden = true;
    }

    if ( cacheBitmap != null ) {
      // The cache sits flush with the bottom of the view: with candViewH 130 and a 100 px bitmap
      // it starts at y 30, leaving the top band for the offset init() added.
      canvas.clipRect( 0.0F, 0.0F, AppState.boardW, AppState.candViewH, Region.Op.REPLACE );
      canvas.drawBitmap( cacheBitmap, 0.0F,
                         AppState.candViewH - cacheBitmap.getHeight(),
                         null );
    }

    if ( AppState.imeService.keyboardView.isEnabled() ) {
      // A positive offset is shown in a lazily created popup when popIcon is set and the net mode
      // is 2 or the input view is visible, or else painted in place above the background height.
      final int i = candPainter.getOffset( true );

      if ( i > 0 ) {
        if ( PrefConfig.popIcon ) {
          if ( AppState.netMode == 2 || editorController.service.isInputViewShown() ) {
            if ( editorController.partPopup == null ) {
              editorController.partPopup = new CandidatePopupView( this, i );
            }

            editorController.partPopup.showAt( this, i );
          }
        } else {
          canvas.clipRect( 0.0F, 0.0F, AppState.boardW, AppState.candViewH - AppState.candBackH,
                           Region.Op.REPLACE );
          if ( paint == null ) {
            paint = new Paint();
          }
          candPainter.draw( canvas, paint );
        }
      }
    } else if ( editorController.partPopup != null ) {
      editorController.partPopup.dismiss();
    }

    // 处理下拉
    if ( hidden ) {
      if ( hasVisibleSublist() ) {
        setFirstLoad( false );
        setNeedStickScrollBar( true ); // 条状滚动条
        postDelayed( scrollHider, 1500L );
      }

      sublist.drawWithOffset( canvas, 0 );
    }

    // 绘图候选条
    dismissed = false;

    // The bar is drawn here only for position type 2; while stepAnim returns true the view keeps
    // invalidating, otherwise modifier 1 is cleared.
    if ( sublistActive && AppState.candPosType == 2 ) {
      // 显示候选条
      dismissed = true;

      canvas.clipRect( 0.0F, 0.0F, AppState.boardW, AppState.candViewH, Region.Op.REPLACE );
      candidates.draw( canvas );

      if ( candidates.stepAnim() ) {
        CandidateView.contentDirty = true;
        postInvalidate();
      } else {
        playbackState.setModifier( (byte) 1, false ); // 当前动画已经完成
      }
    }

    // A sublist still scrolling is redrawn every 15 ms; once it stops, the scroll hider is
    // rescheduled 1500 ms out if scrolling is possible and modifier 3 is cleared.
    if ( hidden ) {
      if ( scrollSublistDown() || scrollSublistUp() ) {
        postInvalidateDelayed( 15L );
      } else {
        if ( canScrollSublist() ) {
          setFirstLoad( false );
          removeCallbacks( scrollHider );
          postDelayed( scrollHider, 1500L );
        }

        playbackState.setModifier( (byte) 3, false );
      }
    }
  }

  // 提交第idx的候选词
  public final void commitCandidate( int idx ) {
    // Slots outside the current page and unavailable entries are ignored.
    if ( idx < 0 || idx >= candidates.candidateCount ) {
      return;
    }

    final CoreString c = candidates.candidates[idx];

    if ( !c.isAvailable() ) {
      return;
    }

    // Only the logged position is computed here: index -18 logs 33; otherwise page start plus idx
    // is used, so start 8 and idx 3 give 11, logged as 12 in general or 60 for index -13, with
    // caps of 17 and 64.
    if ( c.index == -18 ) {
      idx = 33;
    } else {
      int i = ( stackDepth > 0 ? ( (Short) offsetStack.get( stackDepth - 1 ) ).shortValue() : (short) 0 ) + idx; // 全文索引

      if ( c.index == -13 ) {
        if ( i < 0 ) {
          i = 64;
        } else {
          i += 49;

          if ( i > 64 ) {
            i = 64;
          }
        }
      } else if ( i < 0 ) {
        i = 17;
      } else {
        i++;

        if ( i > 16 ) {
          i = 17;
        }
      }

      idx = i;
    }

    AppState.logByte( (byte) 3, (byte) 1, (byte) idx );

    // With the list shown, the word is appended, learned into the user dictionary unless it has
    // flag 8, and followed by action 4 unless the current list index is locked; otherwise the
    // editor commits it.
    if ( AppState.candidateShown ) {
      editorController.appendText( c.value );

      // 通过下拉输入的词，回填用户词库
      if ( !c.hasFlag( (short) 8 ) ) {
        AppState.userDict.addWord( c.value );
      }

      if ( !AppState.choiceLocks[AppState.listIndex] ) {
        editorController.dispatchAction( 4 );
      }
    } else {
      editorController.commitCandidate( c );
    }
  }

  // 复制第idx个候选词
  public final void copyCandidate( final int idx ) {
    if ( idx < 0 || idx >= candidates.candidateCount ) {
      return;
    }

    final CoreString c = candidates.candidates[idx];

    if ( !c.isAvailable() ) {
      return;
    }

    // The manager's full text is appended before the candidate's value and both are committed
    // together.
    editorController.appendText( candidateManager.getFullText(false) );
    editorController.appendText( c.value );
    editorController.commitText();
  }

  // 数字键选择候选词(返回true表示成功处理了该数字键)
  public final boolean handleNumberKey( final int keyCode ) {
    // Maps the key code to a page slot: 48 gives 9, others use their low four bits minus one, so
    // 49 gives 0 and 57 gives 8.
    final int idx = ( keyCode == 48 ) ? 9
                                      : ( ( keyCode & 0xf ) - 1 );

    // Only mode 2 with results or a shown list consumes the key; commitCandidate ignores slots
    // beyond the page.
    switch ( inputMode ) {
    case 2:
      if ( candidateManager.resultCount > 0 || AppState.candidateShown ) {
        commitCandidate( idx );
        return true;
      }
      break;
    default:
      break;
    }

    return false;
  }

  public final void copyFirstWord() {
    if ( candidates != null ) {
      AppState.stringTable.copy( candidates.candidates[0] );
    }
  }

  // 设置输入模式
  public final void setMode( final byte mode, final boolean updateUI ) {
    inputMode = mode;

    if ( sublistActive ) {
      // Modes 1 and 3 hide indexes and, with updateUI, drop the selection; mode 2 shows indexes
      // only in net mode 2 and selects slot 0 when updateUI is set.
      switch ( mode ) {
      case 1:
        candidates.showIndexes = false;

        if ( updateUI ) {
          CandidateView.contentDirty = true;
          candidates.selectedIndex = -1;
        }
        break;
      case 2: // 候选是否高亮
        if ( AppState.netMode == 2 ) {
          candidates.showIndexes = true;
        } else {
          candidates.showIndexes = false;
        }

        if ( updateUI ) {
          candidates.selectedIndex = 0;
        }
        CandidateView.contentDirty = true;
        break;
      case 3:
        candidates.showIndexes = false;

        if ( updateUI ) {
          CandidateView.contentDirty = true;
          candidates.selectedIndex = -1;
        }
        break;
      default:
        break;
      }
    } else {
      // Without an active candidate area, mode 2 is stored as 0.
      if ( mode == 2 ) {
        inputMode = 0;
      }
    }
  }

  public final Rect getFLaunchRect() {
    if ( candidates != null ) {
      Rect r = candidates.getToolbarRect();

      if ( r != null ) {
        // Works on a copy so the toolbar's own rectangle is not moved; position types below 2
        // shift it down by candBackH, and an empty result gives null.
        r = new Rect( r );

        if ( AppState.candPosType < 2 ) {
          r.offset( 0, AppState.candBackH );
        }

        if ( r.width() > 0 && r.height() > 0 ) {
          return r;
        }
      }
    }

    return null;
  }

  @Override
  public final short getFocusIcon() {
    return ( candidates == null ) ? (short) 0 : candidates.touchedSlot;
  }

  // 取当前层的候选词, 返回下一层的起始索引
  public final int getStrs() {
    // offsetStack must already hold stackDepth entries, which resetCandidates ensures by seeding
    // it.
    final short startIdx = (Short) offsetStack.get( stackDepth - 1 ); // 当前层候选起始索引
    candidateManager.fillCandidates( candidates.candidates, (byte) AppState.lookupSource, startIdx );

    if ( candidateManager.resultCount > 0 ) {
      actionDialog.setTarget( AppState.stringTable );
    }

    // refresh returns how many candidates fit, so j becomes the next layer's start: start 8 plus 6
    // fitted gives 14.
    int j = candidates.refresh();

    j += startIdx;

    candidates.hintState = 0;

    if ( startIdx == 0 && AppState.hintMode == 1 ) {
      candidates.hintState = 1;
    }

    // True exactly on the first layer.
    candidates.hasPrevPage = ( startIdx == 0 );

    // A set flag is left as it is; a clear one becomes true once the next start reaches
    // resultCount, such as 14 against 14 results.
    if ( !candidates.hasNextPage ) {
      candidates.hasNextPage = ( j < candidateManager.resultCount ? false : true );
    }

    // Each fill clears the swipe direction; the paging actions set it afterwards where needed.
    CandidateView.swipeDirection = 0;

    if ( AppState.netMode == 2 && ( inputMode == 2 ) ) {
      candidates.selectedIndex = 0;
    }

    return j;
  }

  // 重置候选词
  public final void resetCandidates() {
    // Rebuilds the stack as [0, next start]; with no candidate view it becomes [0, 0] without
    // fetching.
    stackDepth = 1; // 底层为1
    offsetStack = new ArrayList(); // 保存每一层候补词开始索引
    offsetStack.add( Short.valueOf( (short) 0 ) );

    if ( candidates == null ) {
      offsetStack.add( Short.valueOf( (short) 0 ) );
      return;
    }

    candidates.clearSelection( true );
    final int i = getStrs();
    offsetStack.add( Short.valueOf( (short) i ) );

    if ( !playbackState.deferDraw ) {
      invalidate();
      AppState.redrawFlag = 2;
    }
  }

  public final void refreshCandidates() {
    if ( candidates == null || candidates.getToolbarRect() == null ) {
      return;
    }

    // Sets modifier 1 and schedules a redraw, only once a toolbar rectangle exists.
    playbackState.setModifier( (byte) 1, true );

    postInvalidate();
  }

  public final void removeCurrentCandidate() {
    if ( offsetStack == null || candidateManager == null ) {
      return;
    }

    // The removal position is 0 when canAppendPending holds, else the start of the following
    // layer.
    if ( candidates.canAppendPending() ) {
      candidateManager.removeIndex = 0;
    } else {
      candidateManager.removeIndex = ( (Short) offsetStack.get( stackDepth ) ).shortValue();
    }

    candidateManager.removeItem();

    // The following layer's stored start is dropped, the current layer refetched and its new next
    // start appended.
    offsetStack.remove( stackDepth );
    final int i = getStrs();
    offsetStack.add( Short.valueOf( (short) i ) );
  }

  // 计算候选区域高度并初始化
  public final void init() {
    // Skipped while the layout lock is held, leaving the old heights in place.
    if ( AppState.layoutLock != 0 ) {
      return;
    }

    AppState.candViewH = AppState.candBackH = AppState.candAreaH = 0; // 清理,重新计算

    if ( hasSublist ) {
      // Spacing 0 and 1 use side 1, 2 and 3 use side 2; the even values set listForward.
      switch ( sublist.state.spacing ) {
      case 0:
        playbackState.listSide = 1;
        playbackState.listForward = true;
        break;
      case 1:
        playbackState.listSide = 1;
        playbackState.listForward = false;
        break;
      case 2:
        playbackState.listSide = 2;
        playbackState.listForward = true;
        break;
      case 3:
        playbackState.listSide = 2;
        playbackState.listForward = false;
        break;
      default:
        break;
      }

      // The sublist adds to the background height only in mode 2, the same test drawContent uses
      // to set hidden.
      if ( sublist.isModeMatch( (byte) 2 ) ) {
        AppState.candBackH += sublist.height;
      }
    }

    sublistActive = false;

    if ( playbackState.popupReady && candidates != null ) {
      sublistActive = candidates.updateBounds( AppState.candBackH );

      candidates.init();

      // The candidate area counts toward the background height only for position type 2.
      if ( AppState.candPosType == 2 ) {
        AppState.candAreaH = candidates.boardArea.height();
        AppState.candBackH += AppState.candAreaH;
      }
    } else { // 清理工作
      CandidateView.releaseBitmaps();
      playbackState.setModifier( (byte) 1, false );
    }

    // Must follow the height and sublistActive updates, because redrawCache reads both.
    redrawCache();

    if ( sublistActive ) {
      candidates.loadColors();
    }

    // Final height is the background height plus any offset: 40 sublist plus 60 area plus a 30
    // offset gives 130.
    AppState.candViewH = AppState.candBackH;

    if ( !PrefConfig.popIcon && AppState.imeService.keyboardView.isEnabled() ) {
      final int anchorH = candPainter.getOffset( true );

      if ( anchorH > 0 ) {
        // The offset is added when config flag 42 is set or the service is not fullscreen, and
        // passed to the bar and, on side 2, to the sublist.
        if ( AppState.configFlags[42] || !editorController.service.onEvaluateFullscreenMode() ) {
          AppState.candViewH += anchorH;

          if ( candidates != null ) {
            candidates.setOffset( anchorH );
          }

          if ( hasSublist && playbackState.listSide == 2 ) {
            sublist.setOffset( anchorH );
          }
        }
      }
    }

    if ( !AppState.isKeepCand ) {
      playbackState.setModifier( (byte) 1, false );
    }

    // update() acts only after this point, since setCandler leaves active false.
    active = true; // 更改候选状态
    hidden = dismissed = false;

    if ( !AppState.configFlags[42] ) {
      requestLayout();
    }
  }

  @Override
  public final boolean onKeyDown( final int key, final KeyEvent event ) {
    boolean handled = false;

    // With the list shown, keys 59 and 60 first try to move the sublist selection one step;
    // success skips the mode handling.
    if ( AppState.candidateShown ) {
      if ( key == 59 ) {
        if ( sublist.moveSelection( 1 ) ) {
          updateListScroll( true );
          handled = true;
        }
      } else if ( key == 60 ) {
        if ( sublist.moveSelection( 1 ) ) {
          updateListScroll( true );
          handled = true;
        }
      }
    }

    if ( !handled ) {
      switch ( inputMode ) {
      case 2:
        if ( hidden ) { // 处于收缩状态,要响应下拉箭头
          switch ( key ) {
          case 19:
            // Key 19 on the first layer hands focus to the sublist and selects its first item
            // unless the sublist is in mode 5.
            if ( stackDepth <= 1 ) {
              setMode( (byte) 1, true );

              if ( sublist.mode != 5 ) {
                sublist.setSelectedIndex( 0 );

                if ( modeState.modeGroup != 16 ) {
                  sublist.scrollToSelected(); // 强制显示到可见区域
                }
              }
              handled = true;
            }
            break;
          default:
            break;
          }
        }

        if ( !handled ) {
          // Other keys go to the bar; a positive returned action is queued in candidates.action
          // for update() to run.
          final byte action = candidates.onKey( key );

          if ( action > 0 ) {
            candidates.action = action;

            if ( actionDialog != null ) {
              actionDialog.setTarget( AppState.stringTable );
            }
            handled = true;
          }
        }
        break;
      case 1:
        switch ( key ) {
        case 21:
          // Keys 21 and 22 move the sublist selection by one; when the list is shown the selection
          // is also reported through updateListScroll.
          handled = sublist.moveSelection( -1 );

          if ( handled ) {
            if ( AppState.candidateShown ) {
              sublist.scrollToSelected();
              updateListScroll( true );
            } else if ( modeState.modeGroup != 16 ) {
              sublist.scrollToSelected(); // 强制显示到可见区域
            }
          }
          break;
        case 22:
          handled = sublist.moveSelection( 1 );

          if ( handled ) {
            if ( AppState.candidateShown ) {
              sublist.scrollToSelected();
              updateListScroll( true );
            } else if ( modeState.modeGroup != 16 ) {
              sublist.scrollToSelected(); // 强制显示到可见区域
            }
          }
          break;
        case 19:
          // Key 19 turns the sublist page when something is selected, or selects the first item
          // otherwise.
          if ( sublist.getSelectedIndex() >= 0 ) {
            handled = sublist.nextPage();
          } else {
            sublist.setSelectedIndex( 0 );
            handled = true;
          }

          if ( handled ) {
            if ( AppState.candidateShown ) {
              sublist.scrollToSelected(); // 强制显示到可见区域
              updateListScroll( true );
            } else if ( modeState.modeGroup != 16 ) {
              sublist.scrollToSelected(); // 强制显示到可见区域
            }
          }
          break;
        case 23:
          if ( sublist.getSelectedIndex() >= 0 ) {
            sublist.scrollToSelected(); // 强制显示到可见区域
            sublist.getSelectedIndex();
            updateListScroll( true );
            handled = true;
          }
          break;
        case 20:
          // Key 20 returns focus to the bar, clearing the sublist cursor in mode group 16 unless
          // the sublist is in mode 5.
          if ( sublist.mode != 5 && modeState.modeGroup == 16 ) { // 重置游标
            sublist.setSelectedIndex( -1 );
          }
          setMode( (byte) 2, true );
          handled = true;
          break;
        default:
          break;
        }
        break;
      case 3:
        switch ( key ) {
        // In mode 3, key 19 moves to the sublist only while it is hidden, and keys 20 to 22 move
        // to the bar only while it is drawn in the view.
        case 19:
          if ( hidden ) {
            setMode( (byte) 1, true );
            sublist.setSelectedIndex( 0 );

            if ( AppState.candidateShown ) {
              sublist.scrollToSelected(); // 强制显示到可见区域
              updateListScroll( true );
            } else if ( modeState.modeGroup != 16 ) {
              sublist.scrollToSelected(); // 强制显示到可见区域
            }
            handled = true;
          }
          break;
        case 20:
        case 21:
        case 22:
          if ( dismissed ) {
            setMode( (byte) 2, true );
            handled = true;
          }
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
    }

    if ( handled ) {
      AppState.redrawFlag = 1;
      editorController.update();
    }

    // Reports every key as consumed, handled or not.
    return true;
  }

  @Override
  protected final void onMeasure( final int w, final int h ) {
    // Size always comes from the values init() stored, not from the measure specs.
    setMeasuredDimension( AppState.boardW, AppState.candViewH );

    if ( playbackState.popupReady ) {
      if ( candidates != null && AppState.candidateShown ) {
        // Candidates are refetched from the first layer on each measure while the list is shown.
        resetCandidates();
      }
    }
  }

  @Override
  public final boolean onTouchEvent( final MotionEvent event ) {
    // x and y come from the tracker's start point, sx and sy from its current point, and the
    // action from the tracker rather than from event.
    final int x = touchTracker.getStartPoint( touchTracker.activePointers ).x;
    final int y = touchTracker.getStartPoint( touchTracker.activePointers ).y;
    final int sx = touchTracker.getCurrentPoint( touchTracker.activePointers ).x;
    final int sy = touchTracker.getCurrentPoint( touchTracker.activePointers ).y;
    final int action = touchTracker.action;

    CandidateView.contentDirty = true;

    switch ( action ) {
    case MotionEvent.ACTION_DOWN:
      AppState.touchCanceled = false;
      inputMode = 0;
      boolean responded = false;

      // The bar gets the first chance at a press when drawn, then the hidden sublist if the point
      // lies inside it.
      if ( dismissed && playbackState.popupReady ) {
        responded = candidates.onPointerDown( x, y );

        if ( responded ) {
          setMode( (byte) 2, false );
        }
      }

      if ( !responded && hidden ) {
        if ( sublist.isInside( x, y ) ) {
          sublist.onPress( x, y );
          setMode( (byte) 1, false );
        }
      }

      switch ( inputMode ) {
      case 1:
        FeedbackFactory.getCurrentFeedback().setEnabled( -1 );
        break;
      case 2:
        // Bar feedback uses the selected index plus one while pressActive, else the touched slot.
        final int hoverSlot = candidates.pressActive ? ( candidates.selectedIndex + 1 ) : candidates.touchedSlot;
        FeedbackFactory.getCurrentFeedback().setEnabled( hoverSlot );
        break;
      default:
        break;
      }

      touchDownTime = System.currentTimeMillis();
      prevMoveTime = lastMoveTime = 0L;
      break;
    case MotionEvent.ACTION_UP:
      // A cancelled touch only resets the bar.
      if ( AppState.touchCanceled ) {
        candidates.reset( false, false );
        break;
      }

      cancelHold(); // 暂停按住定时器

      switch ( inputMode ) {
      case 0:
        if ( candidates != null ) {
          candidates.reset( false, false );
        }

        // 候选左边有效点击，切换引导流程
        if ( candidates != null && candidates.hitLeftKey( x, y ) && !isCandidateMissing()
             && AppState.imeService.inputController.eventSink.guideStep != 1 ) {
          AppState.imeService.inputController.eventSink.setStep( (byte) 0 );
          AppState.imeService.inputController.dispatchAction( 3 );
          AppState.imeService.inputController.eventSink.guideStep = 1;
          AppState.imeService.inputController.update();
        }

        // 候选右边有效点击，切换引导流程
        if ( candidates != null && candidates.hitRightKey( x, y ) && !isCandidateMissing()
             && AppState.imeService.inputController.eventSink.guideStep != 2 ) {
          AppState.imeService.inputController.eventSink.setStep( (byte) 0 );
          AppState.imeService.inputController.dispatchAction( 3 );
          AppState.imeService.inputController.update();
        }
        break;
      case 1:
        // With fewer than two moves the interval runs from touch down; moves at 100 and 120 ms and
        // release at 130 ms measure 30 ms from the 100 ms move.
        if ( prevMoveTime == 0L ) {
          prevMoveTime = touchDownTime;
        }

        // Captured before the move so an overscroll can snap back to it instead of selecting.
        final int index = sublist.getSelectedIndex();
        sublist.onTouchMove( x, y );

        final long moveElapsed = ( System.currentTimeMillis() - prevMoveTime ); // 计算自动滚动时间
        sublist.computeScroll( moveElapsed );

        final boolean onItem = sublist.isInside( x, y );

        if ( sublist.isScrolling() ) {
          playbackState.setModifier( (byte) 3, true );
        }

        // An overscroll scrolls back and restores the earlier selection; otherwise whether the
        // point is on an item decides a tap.
        if ( sublist.isOverscrolling() ) {
          // 处理边缘效应
          sublist.scrollBack();
          sublist.forceSelectedIndex( index );
        } else {
          updateListScroll( onItem ); // 触及选项的判断
        }
        break;
      case 2:
        if ( candidates != null ) {
          candidates.onPointerUp( x, y );
        }
        break;
      default:
        break;
      }
      break;
    default:
      switch ( inputMode ) {
      case 1:
        sublist.onScrollMove( sx, sy, x, y );
        // Shifts the move times so prevMoveTime holds the move before the latest.
        prevMoveTime = lastMoveTime;
        lastMoveTime = System.currentTimeMillis();
        break;
      case 2:
        if ( !AppState.touchCanceled && candidates != null ) {
          candidates.onTouch( x, y, sx );
        }
        break;
      default:
        break;
      }
      break;
    }

    // Every touch marks a redraw and runs the update cycle, and the event is always consumed.
    AppState.redrawFlag = 1;
    editorController.update();

    return true;
  }

  // 设置候选管理器
  public final void setCandler( final CandidateView candidateview ) {
    candidates = candidateview;
    // Clears active so update() waits for the next init().
    sublistActive = candidates != null;
    active = false;
  }

  public final void setListItems( final String[] s ) {
    if ( sublist == null ) { return; }

    // A null array empties the sublist and resets it to mode 0; the setValues flag depends on
    // lastType being below 14.
    if ( s == null ) {
      sublist.setValues( null, playbackState.lastType < 14 );
      sublist.mode = 0;
      sublist.reset();
      return;
    }

    sublist.setInputState( modeState, s );
  }

  // 处理候选条上的待执行动作并刷新显示
  public final void update() {
    if ( !active ) {
      return;
    }

    if ( candidates != null && candidates.action > 0 ) {
      // Composing text is cancelled before any queued action except 15, which starts the hold
      // timer.
      if ( candidates.action != 15 ) {
        editorController.cancelComposing();
      }

      dispatchAction( candidates.action ); // 处理新消息

      if ( candidates != null ) {
        // The queued action is cleared after running so it fires once.
        candidates.action = 0;
      }
    }

    // A confirmed pick cancels the pending hold timer before committing the selected slot.
    if ( candidates != null && candidates.confirmed ) {
      pendingRefresh = false;
      removeCallbacks( this );
      candidates.confirmed = false;

      commitCandidate( candidates.selectedIndex );
    }

    // redrawFlag is consumed here unless drawing is deferred, and only value 1 invalidates.
    if ( !playbackState.deferDraw ) {
      if ( AppState.redrawFlag == 1 ) {
        invalidate();
      }
      AppState.redrawFlag = 0;
    }

    FeedbackFactory.getCurrentFeedback().playFeedback( getContext(), resolveKeyIndex() );
  }
}
