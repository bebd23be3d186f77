package com.baidu.input.theme.crop;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The crop starts at 200..300 by 120..180 in the picture; at scale 2 that is 400..600 by 240..360
 * on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropRegionTest {

    private CropRegion region;

    /** A 500x300 picture with a 5:3 crop of 100x60 in its middle, drawn at scale 2. */
    @Before
    public void setUp() {
        View view = new View(RuntimeEnvironment.getApplication());
        // 1000x600 is the 500x300 picture at scale 2, so every screen point in these tests is
        // twice the picture point.
        view.layout(0, 0, 1000, 600);
        region = new CropRegion(view, new RectF(200, 120, 300, 180), new RectF(0, 0, 500, 300),
                new ColorDrawable(), new ColorDrawable());
        Matrix scale = new Matrix();
        scale.setScale(2, 2);
        // Hit tests and drags read screen coordinates through this matrix, so the scale must be
        // set before any test touches the region.
        region.setMatrix(scale);
    }

    @Test
    public void draggingMovesTheCropOverThePictureAndAnEdgeGrowsItAtFiveToThree() {
        // (500, 300) is the middle of the crop's screen rectangle, 400..600 by 240..360.
        int hit = region.hitTest(500, 300);
        assertEquals(32, hit);
        region.setMode(CropMode.Move);
        // screen pixels are turned into picture pixels: 40 on screen is 20 in the picture
        region.handleDrag(hit, 40, 0);
        assertEquals(new Rect(220, 120, 320, 180), region.getCropRect());
        // it stops at the picture's right edge
        region.handleDrag(hit, 1000, 0);
        assertEquals(new Rect(400, 120, 500, 180), region.getCropRect());

        // After the move the crop is 400..500 in the picture, 800..1000 on screen, so x 1000 lies
        // on its right edge.
        hit = region.hitTest(1000, 300);
        assertEquals(1 | 4, hit);
        region.setMode(CropMode.Grow);
        // 20 on screen is 10 in the picture on each side; 10 at 5:3 is 6 above and below: 390..510
        // by 114..186, then shifted 10 left to end at 500.
        region.handleDrag(hit, 20, 0);
        // 10 more on each side, 6 more above and below, pushed back inside the picture
        assertEquals(new Rect(380, 114, 500, 186), region.getCropRect());
        // Screen rect is the crop times 2: 380*2 = 760, 114*2 = 228.
        assertEquals(new Rect(760, 228, 1000, 372), region.getScreenRect());
    }

    @Test
    public void aCropNeverGrowsPastThePictureNorShrinksBelowTheMinimum() {
        region.setMode(CropMode.Grow);
        region.handleDrag(1 | 4, 5000, 0);
        assertEquals(new Rect(0, 0, 500, 300), region.getCropRect());

        // The half-pixel edges 237.5..262.5 and 142.5..157.5 come out as 237..262 and 142..157.
        region.handleDrag(1 | 4, -5000, 0);
        // 25 wide at 5:3, around the centre
        assertEquals(new Rect(237, 142, 262, 157), region.getCropRect());
    }

    @Test
    public void touchesAwayFromTheCropOrAfterReleaseLeaveItAlone() {
        assertEquals(1, region.hitTest(100, 100));
        // 5 pixels inside the crop's left screen edge at 400.
        assertEquals(1 | 2, region.hitTest(405, 300));
        // 5 pixels left of the crop's left screen edge, 5 below its top at 240.
        assertEquals(1 | 2 | 8, region.hitTest(395, 245));

        // a drag that arrives once the finger is up (mode None) does nothing
        region.setMode(CropMode.Move);
        // Move then None matches a press followed by a release.
        region.setMode(CropMode.None);
        region.handleDrag(32, 100, 100);
        assertEquals(new Rect(200, 120, 300, 180), region.getCropRect());
    }
}
