/*
 * Shows a translucent band over the bottom maxHeight pixels of the screen, where the user draws a
 * stroke to choose the size and place of a shrunken keyboard. The touch callbacks move guideState
 * forward: onTouchMove records a path and its bounding box, and onTouchUp either restarts or
 * starts a scan animation. During the scan, onDraw and handler alternate until the strip passes
 * the screen bottom. The resulting box is adjusted by computeSelection and, on confirm, handed to
 * MiniMapLayout. loadResources must run before loadConfig, because initRects reads both bitmaps.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

/**
 * 迷你键盘区域选择。
 */
public final class MiniMapView extends BasePopupPanel {

  private static final int BG_COLOR=0xB2000000; //!< 半透明的遮罩颜色。

  /**
   * Values used: 1 intro page, 2 (GUIDE_START) prompt to slide, 3 stroke being drawn, 4 scan
   * animation, 5 result box with confirm button or warning.
   */
  private int guideState=1; //!< 当前提示状态。
  private final static int GUIDE_START=2;  //!< 用户提示"开始滑动"状态。

  private RectF confirmArea; //!< "我知道了"区域坐标。
  private Rect confirmBounds; //!< "确定"按键所在范围。
  private int sideMargin; //!< 侧边空余幅度。
  private int minWidth; //!< 选取宽度最小范围。
  private int minHeight; //!< 选取高度最小范围。
  private int maxWidth; //!< 选取宽度最大范围。
  private int maxHeight; //!< 选取高度最大范围。

  /**
   * 用于响应滑动操作的变量及方法。
   */
  private Path gesturePath; //!< 记录用户手写轨迹。
  /**
   * Bounding box of the stroke. onTouchMove grows it point by point, and onDraw state 5 widens and
   * clamps it; the confirm tap reads the clamped values.
   */
  private int selLeft, selTop, selRight, selBottom; //!< 选取框的左，上，右，下位置。
  private int handleSize=(int)(18*AppState.appScale); //!< 选取框角点线段的长度。

  int scrollStep; //!< 扫描线滑动步长。

  /**
   * A TOUCH_REGION constant set by hitRegion at touch down, or -1 when nothing was hit.
   */
  private int touchRegion=-1; //!< 当前操作的区域。

  private final static int TOUCH_REGION_EXIT=0; //!< 触屏：退出按键。
  private final static int TOUCH_REGION_TIPS=1; //!< 触屏：提示按键。
  private final static int TOUCH_REGION_CONFIRM=2; //!< 触屏：确定键。

  private long touchDownTime; //!< 按下时刻。

  private Rect closeIconRect; //!< 关闭按钮所在的区域。

  /**
   * Each target is enlarged by 20 scaled pixels on every side and tested in the order close, tips,
   * confirm, so close wins where areas overlap. Tips counts only in state 1 and confirm only in
   * state 5.
   */
  private int hitRegion(int x,int y){
    final int THRESHOLD=(int)(20*AppState.appScale);
    int area=-1;
    if(x>=closeIconRect.left-THRESHOLD&&x<closeIconRect.right+THRESHOLD&&
        y>=closeIconRect.top-THRESHOLD&&y<closeIconRect.bottom+THRESHOLD)
      area=TOUCH_REGION_EXIT;
    else if(x>=confirmArea.left-THRESHOLD&&x<confirmArea.right+THRESHOLD&&
        y>=confirmArea.top-THRESHOLD&&y<confirmArea.bottom+THRESHOLD&&
        guideState==1)
      area=TOUCH_REGION_TIPS;
    else if (x>=confirmBounds.left-THRESHOLD&&x<confirmBounds.right+THRESHOLD&&
        y>=confirmBounds.top-THRESHOLD&&y<confirmBounds.bottom+THRESHOLD&&
        guideState==5)
      area=TOUCH_REGION_CONFIRM;

    return area;
  }

  private Bitmap closeBitmap;
  private Bitmap scanBitmap;
  private Bitmap scanStripBitmap;
  /**
   * Shared with MiniMapHandler, which shifts it down; releaseResources sets it to null, and the
   * handler checks for that.
   */
  Rect scanRect;

  /**
   * Width <= 0 is treated as 10. count is a ceiling division: width 1080 with a 100-pixel tile
   * gives 11 copies, and the last copy is cut off at the right edge.
   */
  public static Bitmap tileBitmap(int width,Bitmap origin){
    if (width<=0)
      width=10;
    int count=(width+origin.getWidth()-1)/origin.getWidth();
    Bitmap bM=Bitmap.createBitmap(width,origin.getHeight(),Bitmap.Config.ARGB_8888);
    Canvas canvas=new Canvas(bM);
    for(int i=0;i<count;i++)
      canvas.drawBitmap(origin,origin.getWidth()*i,0,null);
    return bM;
  }

  private Paint paint;

  /**
   * 构造器。
   * @param service 父键盘实例
   */
  public MiniMapView(EditorPopup service) {
    super(service);
  }

  /**
   * 绘制底部的提示条或按钮。
   * 
   * @param nameId 按钮的文字
   * @param canvas 画布
   * @param alignStyle 绘制风格。0代表圆角提示条，1代表按钮
   */
  private void drawLabel(int nameId,Canvas canvas,int alignStyle){
    Paint rectPaint=new Paint();
    rectPaint.setAntiAlias(true);
    RectF coverArea=new RectF();
    String label=imeService.getResources().getString(nameId);
    int symbolCount=label.length();
    switch (alignStyle) {
    case 0:
      // The pill width grows with the label, at 8 scaled pixels each side of the centre per
      // character: 4 characters at scale 2 give 128 pixels.
      coverArea.left=(int)(AppState.screenW/2-symbolCount*8*AppState.appScale);
      coverArea.right=(int)(symbolCount*8*AppState.appScale+AppState.screenW/2);
      coverArea.bottom=(int)(AppState.screenH-25*AppState.appScale);
      coverArea.top=(int)(AppState.screenH-47*AppState.appScale);
      
      rectPaint.setColor(0xCC212121);

      canvas.drawRoundRect(coverArea,coverArea.height()/2,coverArea.height()/2,rectPaint);//绘制区域

      rectPaint.setColor(0xFFFFFFFF);
     
      if(nameId==R.string.mini_map_too_small|| nameId==R.string.mini_map_too_narrow || nameId==R.string.mini_map_too_flat)
        rectPaint.setColor(0xFFDF9393);

      rectPaint.setStrokeWidth(2f);
      rectPaint.setTextSize(12*AppState.appScale);
      rectPaint.setTextAlign(Align.CENTER);
      rectPaint.setStyle(Paint.Style.FILL);

      Paint.FontMetricsInt fontMetrics=rectPaint.getFontMetricsInt();
      // Centres the text vertically. Half of (box height minus font height) is the gap above the
      // font box, and subtracting the negative fontMetrics.top moves from the font top down to the
      // baseline.
      int baseLinex=(int)(coverArea.top+(coverArea.bottom-coverArea.top-fontMetrics.bottom+fontMetrics.top)/2-fontMetrics.top);
      canvas.drawText(label,coverArea.centerX(),baseLinex,rectPaint);
      break;
    case 1:
      RectF buttonRect=new RectF();

      // The button is 80 scaled pixels wide. It shares its top and bottom with confirmArea and
      // confirmBounds, which are 72 wide, and is drawn as a fill followed by an outline.
      buttonRect.left=(int)(AppState.screenW/2-40*AppState.appScale);
      buttonRect.right=(int)(AppState.screenW/2+40*AppState.appScale);
      buttonRect.bottom=(int)(AppState.screenH-17*AppState.appScale);
      buttonRect.top=(int)(AppState.screenH-47*AppState.appScale);

      rectPaint.setColor(0xFF303131);
      canvas.drawRoundRect(buttonRect,2*AppState.appScale,
        2*AppState.appScale,rectPaint);
      rectPaint.setStyle(Paint.Style.STROKE);
      rectPaint.setColor(0xFF666666);
      rectPaint.setStrokeWidth(1*AppState.appScale);
      canvas.drawRoundRect(buttonRect,2*AppState.appScale,
        2*AppState.appScale,rectPaint);
      rectPaint.setColor(0xFFFFFFFF);
      rectPaint.setStrokeWidth(2f);
      rectPaint.setTextSize(12*AppState.appScale);
      rectPaint.setTextAlign(Align.CENTER);
      rectPaint.setStyle(Paint.Style.FILL);

      Paint.FontMetricsInt metrics=rectPaint.getFontMetricsInt();
      int baseLine=(int)(buttonRect.top+(buttonRect.bottom-buttonRect.top-metrics.bottom+metrics.top)/2-metrics.top);
      canvas.drawText(label,buttonRect.centerX(),baseLine,rectPaint);
      break;
    default:
      break;
    }
  }

  /**
   * 计算框的位置大小，以中心缩放形式。
   * @param L 左边界，常量
   * @param T 上边界，常量
   * @param R 右边界，常量
   * @param B 下边界，常量
   * @param result 输出参数，依次为l，t，r，b的坐标，不用于输入坐标
   * @return 坐标是否合法
   */
  public boolean computeSelection(int L,int T,int R,int B,int result[]){
    int l,r,t,b;
    // Scales absolute coordinates, so boxes lying further right or lower grow more. Next, the box
    // is clamped to the panel, and then width and height are fixed separately. With screenW 1080
    // (minWidth 702), L=400 and R=600 become l=380 and r=630.
    l=(int)(L*0.95f); r=(int)(R*1.05f); t=(int)(T*0.98f); b=(int)(B*1.02f);
    r=Math.min(r,AppState.screenW); t=Math.max(t,AppState.screenH-maxHeight); b=Math.min(b,AppState.screenH);

    if(r-l<minWidth){
      // A narrow box becomes a minWidth box around its centre, held inside the screen on the side
      // with less room. In the example, the right gap 450 is not smaller than 380, so centre 505
      // gives 154..856.
      if(AppState.screenW-r<l){
        result[2]=Math.min(AppState.screenW,(r+l)/2+minWidth/2);
        result[0]=Math.min(AppState.screenW-minWidth,(l+r)/2-minWidth/2);
      }else{
        result[2]=Math.max(minWidth,(r+l)/2+minWidth/2);
        result[0]=Math.max(0,(l+r)/2-minWidth/2);
      }
    }else if(r-l>maxWidth){
      // A box that is too wide keeps the edge nearer its border and moves the other edge to
      // sideMargin from its own side.
      if(AppState.screenW-r<l){
        result[0]=sideMargin;
        result[2]=r;
      }else{
        result[0]=l;
        result[2]=AppState.screenW-sideMargin;
      }
    } else{
      // A box within sideMargin of both edges is pulled in to sideMargin on the side with the
      // larger gap.
      if (l<sideMargin&&r>AppState.screenW-sideMargin){
        if(l>AppState.screenW-r){
          result[0]=sideMargin;
          result[2]=r;
        }else{
          result[0]=l;
          result[2]=AppState.screenW-sideMargin;
        }
      }else{
        result[2]=r;
        result[0]=l;
      }
    }

    // Height needs no upper check, because t and b are already clamped to the panel. A short box
    // is centred and kept away from whichever limit is nearer, either the screen bottom or the
    // panel top.
    if(b-t<minHeight){
      if(AppState.screenH-b<t-(AppState.screenH-maxHeight)){
        result[1]=Math.min((t+b)/2-minHeight/2,
            AppState.screenH-minHeight);
        result[3]=Math.min((t+b)/2+minHeight/2,AppState.screenH);
      }else{
        result[1]=Math.max((t+b)/2-minHeight/2,
            AppState.screenH-maxHeight);
        result[3]=Math.max((t+b)/2+minHeight/2,
            AppState.screenH-maxHeight+minHeight);
      }
    }else{
      result[1]=t;
      result[3]=b;
    }
    return true;
  }

  @Override
  protected int measureHeight(int num){
    return 0;
  }

  @Override
  public boolean canShow(){
    return true;
  }

  @Override
  protected final void loadConfig(){
    if(gesturePath==null)
      gesturePath=new Path();

    // When flag 2508 is unset, it is stored and the intro page is shown; later openings start at
    // GUIDE_START.
    if(!AppState.prefs.getFlag(2508)){ // 第一次启用微缩键盘，需要显示引导页1
      AppState.prefs.setFlag(2508,true);
      guideState=1;
    }else
      guideState=2;
    
    if(paint==null){
      paint=new Paint();
      paint.setAntiAlias(true);
    }
    updateLayoutMetrics();
    initRects();	
  }

  @Override
  protected final void loadResources(){
    // Decoded only when null, so bitmaps cleared by releaseResources are rebuilt on the next load.
    if(closeBitmap==null)
      closeBitmap=BitmapFactory.decodeResource(imeService.getResources(),
          R.drawable.mini_slide_close);
    if(scanBitmap==null){
      scanBitmap=BitmapFactory.decodeResource(imeService.getResources(),
          R.drawable.mini_slide_scan);
      scanStripBitmap=tileBitmap(AppState.screenW,scanBitmap);
    }
  }
  
  private void updateLayoutMetrics(){
    maxHeight=MiniMapLayout.getMaxHeight();
    // For screenW 1080: maxWidth 961, minWidth 702, and sideMargin 119 (the 11% left over).
    maxWidth=AppState.screenW*89/100;
    minWidth=AppState.screenW*65/100;
    minHeight=maxHeight*65/100;
    sideMargin=AppState.screenW-maxWidth;
  }

  private void initRects(){
    confirmArea=new RectF();
    confirmArea.left=(int)(AppState.screenW/2-36*AppState.appScale);
    confirmArea.right=(int)(AppState.screenW/2+36*AppState.appScale);
    confirmArea.bottom=(int)(AppState.screenH-17*AppState.appScale);
    confirmArea.top=(int)(AppState.screenH-47*AppState.appScale);

    confirmBounds=new Rect();
    confirmBounds.left=(int)(AppState.screenW/2-36*AppState.appScale);
    confirmBounds.right=(int)(AppState.screenW/2+36*AppState.appScale);
    confirmBounds.bottom=(int)(AppState.screenH-17*AppState.appScale);
    confirmBounds.top=(int)(AppState.screenH-47*AppState.appScale);

    //将边界设置为一个无效值，这样容易把控选取框是否大于最小范围
    selLeft=AppState.screenW;
    selRight=0;
    selTop=AppState.screenH;
    selBottom=0;

    // Centred on the same point as the circles drawn in onDraw, spanning the bitmap's full size.
    int closeBitmapW=closeBitmap.getWidth()/2;
    int closeBitmapH=closeBitmap.getHeight()/2;
    closeIconRect=new Rect(
        (int)(AppState.screenW-32*AppState.appScale-closeBitmapW),
        (int)(AppState.screenH-maxHeight+31*AppState.appScale-closeBitmapH),
        (int)(AppState.screenW-32*AppState.appScale+closeBitmapW),
        (int)(AppState.screenH-maxHeight+31*AppState.appScale+closeBitmapH));

    scanRect=new Rect(0,AppState.screenH-maxHeight,
        AppState.screenW,AppState.screenH-maxHeight+scanBitmap.getHeight());

    // 8 scaled pixels, but at least 1: scale 1.5 gives 12, while scale 0.1 gives 1, so the strip
    // still advances.
    scrollStep=(int)(8*AppState.appScale);
    scrollStep=scrollStep>1?1*scrollStep:1;
  }

  @Override
  protected void initBounds(){
  
  }
  
  @Override
  protected void releaseResources(){
    // gesturePath and paint are kept; loadConfig rebuilds the rects and loadResources the bitmaps.
    confirmArea=null;
    closeIconRect=null;
    scanRect=null;
    confirmBounds=null;
    closeBitmap=null;
    scanBitmap=null;
    scanStripBitmap=null;
  }

  @Override
  public final void onDraw(Canvas canvas){

    // All drawing, including the close button, is clipped to the bottom maxHeight band.
    canvas.save();
    canvas.clipRect(0,AppState.screenH-maxHeight,AppState.screenW,AppState.screenH);
    canvas.drawColor(BG_COLOR);

    if(guideState==1){ // 引导页1
      //1、绘制手帕图
      Bitmap handkerChief=BitmapFactory.decodeResource(
          imeService.getResources(),R.drawable.mini_slide_guide1);
      int handkerChiefWidth=(int)(AppState.screenW*0.56f);
      int handkerChiefHeight=handkerChief.getHeight()*handkerChiefWidth
          /handkerChief.getWidth();
      Rect dstHandkerChief=new Rect((int)(75*AppState.appScale),
          AppState.screenH-maxHeight/2-handkerChiefHeight/2-(int)(37*AppState.appScale),
          handkerChiefWidth+(int)(75*AppState.appScale),
          AppState.screenH-maxHeight/2+handkerChiefHeight/2-(int)(47*AppState.appScale));
      canvas.drawBitmap(handkerChief,null,dstHandkerChief,paint);

      //2、绘制手帕图下方的文字提示
      paint.setTextAlign(Align.CENTER);
      paint.setTextSize(17 * AppState.appScale);
      paint.setColor(0xffffffff);
      String text=imeService.getResources().getString(R.string.mini_map_slide_your_keyboard);
      canvas.drawText(text,
          AppState.screenW/2,
          AppState.screenH-maxHeight/2+handkerChiefHeight/2-19*AppState.appScale,
          paint);
      drawLabel(R.string.mini_map_i_know,canvas,1);    
    }else if(guideState==2){ // 微缩布局指导
      Bitmap guideHelper = BitmapFactory.decodeResource(
          imeService.getResources(),R.drawable.mini_slide_guide2);
      int guideHelper_lm = (int) (AppState.screenW * 0.184f);
      int guideHelper_rm = (int) (AppState.screenW * 0.035f);
      int guideHelperWidth = AppState.screenW - guideHelper_lm
          - guideHelper_rm;
      int guideHelperHeight =
          guideHelper.getHeight() * guideHelperWidth
              / guideHelper.getWidth();
      Rect dstGuideHelp =
          new Rect(guideHelper_lm, // 左
              AppState.screenH - maxHeight / 2
                  - guideHelperHeight / 2, // 上
              AppState.screenW - guideHelper_rm, // 右
              AppState.screenH - maxHeight / 2
                  + guideHelperHeight / 2); // 下
      canvas.drawBitmap(guideHelper, null, dstGuideHelp, null);
      drawLabel(R.string.mini_map_start_slide,canvas,0);
    }else if(guideState==3){ // 在手写板上的滑动轨迹
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(0xffffffff);
      paint.setStrokeWidth(3 * AppState.appScale);
      canvas.drawPath(gesturePath,paint);
    }else if(guideState==4){ // 识别中，绘制轨迹与扫描动画
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(0xffffffff);
      paint.setStrokeWidth(3 * AppState.appScale);
      canvas.drawPath(gesturePath,paint);
      drawLabel(R.string.mini_map_recognizing,canvas,0);
      
      // Each frame draws the strip and posts message 0, which moves scanRect down and invalidates,
      // so drawing and stepping alternate. Once the bottom passes the screen, state 5 is set and
      // one more message draws the result.
      if(scanRect.bottom<=AppState.screenH){
        scanStripBitmap=tileBitmap(scanRect.width(),scanBitmap);
        canvas.drawBitmap(scanStripBitmap,null,scanRect,paint);
        handler.sendEmptyMessage(0);
      }else{
        guideState=5; //缩放转换动画结束
        handler.sendEmptyMessage(0);
      }
    }else if(guideState==5){
      int w=selRight-selLeft;
      int h=selBottom-selTop;
      
      // The squared diagonal is compared with 80 scaled units. At scale 2, a box under about 12.6
      // pixels diagonally returns to the start prompt.
      if(w*w+h*h<80*AppState.appScale) {
        guideState=GUIDE_START;//跳转到正常引导页
        editor.postInvalidate();
        return;
      }
      
      boolean legalArea=false;
      int selBox[]=new int[4];

      legalArea=computeSelection(selLeft,selTop,selRight,selBottom,selBox);

      //在手写板上的滑动轨迹
      paint.setStyle(Paint.Style.STROKE);
      if(legalArea){
        paint.setColor(0xFF4392DB);
        // Boxes thinner than two corner marks are widened by handleSize per side and then clamped
        // to the panel. This changes the sel fields, so confirm uses the widened box.
        if(selRight-selLeft<handleSize*2){
          selLeft-=handleSize;
          selRight+=handleSize;
        }
        if(selBottom-selTop<handleSize*2){
          selTop-=handleSize;
          selBottom+=handleSize;
        }
        selLeft=selLeft<0?0:selLeft;
        selTop=selTop<AppState.screenH-maxHeight?AppState.screenH-maxHeight:selTop;
        selRight=selRight>AppState.screenW?AppState.screenW :selRight;
        selBottom=selBottom>AppState.screenH?AppState.screenH:selBottom;
      }
      paint.setStrokeWidth(3*AppState.appScale);
      canvas.drawPath(gesturePath,paint);
      // 绘制角点
      paint.setStrokeWidth(2*AppState.appScale); 
      // Only the colour depends on legalArea; the eight corner lines are drawn either way.
      if (legalArea)
        paint.setColor(0xFFFFFFFF);
      else
        paint.setColor(0xFFD68F90);
        //左上角
        canvas.drawLine(selLeft,selTop,selLeft,selTop+handleSize,paint);
        canvas.drawLine(selLeft-1*AppState.appScale,selTop,selLeft+handleSize,selTop,paint);
        //左下角
        canvas.drawLine(selLeft,selBottom+1*AppState.appScale,selLeft,selBottom-handleSize,paint);
        canvas.drawLine(selLeft,selBottom,selLeft+handleSize,selBottom,paint);
        //右下角
        canvas.drawLine(selRight,selBottom,selRight,selBottom-handleSize,paint);
        canvas.drawLine(selRight+1*AppState.appScale,selBottom,selRight-handleSize,selBottom,paint);
        //右上角
        canvas.drawLine(selRight,selTop,selRight,selTop+handleSize,paint);
        canvas.drawLine(selRight+1*AppState.appScale,selTop,selRight-handleSize,selTop,paint);
       
      if(legalArea) {
        //画确定框
        if (AppState.prefs!=null)
          AppState.prefs.addCount((short)476);
        drawLabel(R.string.bt_confirm,canvas,1);
      } else {
        //画截图区域不合法的提示
        if (AppState.prefs!=null)
          AppState.prefs.addCount((short)478);
        if (selRight-selLeft<minWidth && selBottom-selTop<minHeight)
          drawLabel(R.string.mini_map_too_small,canvas,0);
        else if (selRight-selLeft<minWidth)
          drawLabel(R.string.mini_map_too_narrow,canvas,0);
        else if (selBottom-selTop<minHeight)
          drawLabel(R.string.mini_map_too_flat,canvas,0);
      }
      if (!legalArea)// 当截图不合法时，用户重新进行截图
        guideState=GUIDE_START;
    }

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0xCC404042);
    // Close button: a dark circle, a grey ring, then the icon, all around one centre.
    canvas.drawCircle(AppState.screenW-32*AppState.appScale,
        AppState.screenH-maxHeight+31*AppState.appScale,
        13*AppState.appScale,paint);

    paint.setColor(0xFF666666);
    paint.setStrokeWidth(2);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawCircle(AppState.screenW-32*AppState.appScale,
        AppState.screenH-maxHeight+31*AppState.appScale,
        13*AppState.appScale,paint);
    canvas.drawBitmap(closeBitmap,null,closeIconRect,paint);

    //分割线
    paint.setColor(0x4EFFFFFF);
    paint.setStrokeWidth(1);
    canvas.drawLine(0,AppState.screenH-maxHeight,
        AppState.screenW,AppState.screenH-maxHeight,paint);

    canvas.restore();
  }
  
  final Handler handler = new MiniMapHandler(this);

  @Override
  public final void onTouchDown(int x,int y){

    touchDownTime=System.currentTimeMillis();
    touchRegion=hitRegion(x,y);
  
  }

  @Override
  public void onTouchMove(int x,int y){

    // Moves within 50 ms of touch down are ignored.
    if(System.currentTimeMillis()-touchDownTime<=50)
      return;
    // && binds tighter than ||. A new stroke starts in GUIDE_START, or in state 5 when the press
    // did not begin on confirm or close. The box then collapses to the clamped start point.
    if((guideState==GUIDE_START)||
        !(touchRegion==TOUCH_REGION_CONFIRM||touchRegion==TOUCH_REGION_EXIT)&&
        guideState==5){
      gesturePath= new Path(); //更新路径
      y= y<AppState.screenH-maxHeight ? AppState.screenH-maxHeight : y;
      y= y>AppState.screenH ? AppState.screenH : y;
      gesturePath.moveTo(x,y);
      guideState=3; // 绘制轨迹
      selLeft=selRight=x;
      selTop=selBottom=y;
    }
    // Also runs right after a restart, so the start point is added again by lineTo. Here y is
    // clamped only at the panel top.
    if(guideState==3){
      y= y<AppState.screenH-maxHeight ? AppState.screenH-maxHeight : y;
      gesturePath.lineTo(x,y);

      if(x<selLeft)
        selLeft=x;
      if(x>selRight)
        selRight=x;
      if(y>selBottom)
        selBottom=y;
      if(y<selTop)
        selTop=y;
      editor.invalidate();
    }

    // Sliding off the close button cancels it, so lifting elsewhere does not exit.
    if(touchRegion==TOUCH_REGION_EXIT
        &&hitRegion(x,y)!=TOUCH_REGION_EXIT)
      touchRegion=-1;
  }

  @Override
  public void onTouchUp(int x,int y){

    switch(touchRegion){
    case 0: // "退出"键
      AppState.editor.dismiss();
      AppState.prefs.setFlag(2515,false);
      AppState.editor.setPopupHandler((byte)16);
      AppState.editor.show(AppState.imeService.keyboardView);
      break;
    case TOUCH_REGION_TIPS:
      if(guideState==1){
        guideState=GUIDE_START;
        editor.invalidate();
      }
      break;
    case TOUCH_REGION_CONFIRM: // "确定"按键
      if(guideState!=5)
        break;
      int btmTriBufHig=AppState.screenH-AppState.boardH-AppState.candViewH;
      int toolBarTop=AppState.screenH-MiniMapLayout.getBottom();
      int resultBox[]=new int[4];
      if(computeSelection(selLeft,selTop,selRight,selBottom,resultBox)){
        if (AppState.prefs!=null)
          AppState.prefs.addCount((short)480);
        // Chosen height divided by the span from btmTriBufHig to toolBarTop: a 400-pixel box over
        // an 800-pixel span gives 0.5 before getScaleRatio. The left edge, the right edge and the
        // gap below the box are passed along with it.
        float rectHig=(float)(resultBox[3]-resultBox[1]);
        rectHig/=(toolBarTop-btmTriBufHig);
        MiniMapLayout.applyLayout(resultBox[0],rectHig*MiniMapLayout.getScaleRatio(),resultBox[2],AppState.screenH-resultBox[3]);
        // Mode 2 when the left gap exceeds the right gap, meaning the box sits to the right;
        // otherwise mode 1.
        if(resultBox[0]>AppState.screenW-resultBox[2])
          MiniMapLayout.setMiniMapMode(2); 
        else
          MiniMapLayout.setMiniMapMode(1);
        
        imeService.inputController.dispatchAction(124);

        AppState.editor.dismiss();
      }
      break;
    default:
      // A squared diagonal under 200 (about 14 pixels) returns to the start prompt. Otherwise the
      // scan starts with scanRect just above the panel, hidden by the clip.
      if(guideState==3){
        double length=Math.pow((selRight-selLeft),2)+
            Math.pow((selBottom-selTop),2);
        if(length<100*2){
          guideState=GUIDE_START;
          editor.invalidate();
        }else{
          guideState=4;
          scanRect.left=0;
          scanRect.right=AppState.screenW;
          scanRect.bottom=AppState.screenH-maxHeight;
          scanRect.top=scanRect.bottom-scanBitmap.getHeight();
          editor.invalidate();
        }
      }
      break;
    }
  
  }
}
