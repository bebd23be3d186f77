/*
 * Reads audio from the capture's source while running is set, reports each buffer's duration as
 * progress and dispatches the bytes read. A read of zero or less sets endOfStream and ends the
 * loop. Afterwards it wakes one waiter on loopLock. Then, under stateLock, it calls finish
 * (ignoring IllegalStateException), sets done, which was cleared at the start, and notifies all
 * waiters.
 */
package com.baidu.voicerecognition.android;

class RecordingLoop
        implements Runnable
{
    final AudioCapture capture;

    RecordingLoop(AudioCapture capture)
    {
        this.capture = capture;
    }

    @Override
    public void run()
    {
        synchronized (this.capture.stateLock)
        {
            this.capture.done = false;
        }

        while (this.capture.running)
        {
            int bytesRead = this.capture.source.readAudio(this.capture.buffer, 0, this.capture.bufferSize);
            if (bytesRead <= 0) {
                this.capture.endOfStream = true;
                break;
            }
            long duration = AudioCapture.bufferDuration(this.capture.buffer, this.capture.bufferSize);
            this.capture.listener.onProgress(this.capture.recorder, duration);
            this.capture.dispatchAudio(this.capture.buffer, 0, bytesRead);

        }

        synchronized (this.capture.loopLock)
        {
            this.capture.loopLock.notify();
        }

        synchronized (this.capture.stateLock)
        {
            try
            {
                this.capture.finish();
            }
            catch (IllegalStateException e)
            {
            }
            this.capture.done = true;
            this.capture.stateLock.notifyAll();
        }
    }
}
