package com.dorvivia.drawpanel.ui.mvp.views;

/**
 * Adds no methods, so an implementing screen takes on only BaseView's contract.
 */
public interface HomeLocalView extends BaseView {
}
