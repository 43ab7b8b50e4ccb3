package com.dorvivia.drawpanel.ui.widget.layers;

//InfoWindow管理类
public class InfoWindowManager {
}
