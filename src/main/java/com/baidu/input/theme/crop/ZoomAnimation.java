/*
 * One frame of CropImageView's animated zoom. Each run works out the scale for the time elapsed
 * and applies it through zoomTo about the fixed pivot. It then posts itself again until the
 * duration has passed. The last run calls keepCropInView.
 */
package com.baidu.input.theme.crop;

class ZoomAnimation implements Runnable {

    final float durationMs;
    final long startTime;
    final float startScale;
    final float scaleStep;
    final float targetX;
    final float targetY;
    final CropImageView view;

    ZoomAnimation(CropImageView view, float duration, long startTime, float startScale,
                  float scaleStep, float targetX, float targetY) {
        this.view = view;
        this.durationMs = duration;
        this.startTime = startTime;
        this.startScale = startScale;
        this.scaleStep = scaleStep;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // Elapsed time is clamped to the duration, so the last frame lands exactly on the target.
        // Example: 150 ms into a 300 ms zoom from 1 to 1.8 gives 1.4.
        float currentMs = Math.min(this.durationMs, now - this.startTime);
        float target = this.startScale + this.scaleStep * currentMs;
        this.view.zoomTo(target, this.targetX, this.targetY);

        if (currentMs < this.durationMs) {
            this.view.mHandler.post(this);
        } else {
            this.view.keepCropInView(this.view.cropRegion);
        }

    }

}
