package com.dorvivia.drawpanel.ui.widget.layers;

/**
 *
 * 信息浮窗
 */
public class InfoWindow {
}
