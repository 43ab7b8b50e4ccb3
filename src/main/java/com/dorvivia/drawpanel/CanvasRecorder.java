/*
 * Declares recording controls for a canvas: start, stop, play back and save.
 */
package com.dorvivia.drawpanel;

/**
 * des: CanvasRecorder
 * fileName: CanvasRecorder
 */
public interface CanvasRecorder {
    public void startRecord();
    public void stopRecord();
    public void play();
    public void save();
}
