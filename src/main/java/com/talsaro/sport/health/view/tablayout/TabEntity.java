/*
 * Supplies the text that CommonTabLayout.updateTabs puts on each tab.
 */
package com.talsaro.sport.health.view.tablayout;

/**
 * One tab of a CommonTabLayout.
 */
public interface TabEntity {
    String getTabTitle();
}
