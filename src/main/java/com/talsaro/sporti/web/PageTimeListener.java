/*
 * Callback for a page becoming visible; WebActivityDetail_ implements it and keeps the time of the
 * first call.
 */
package com.talsaro.sporti.web;

public interface PageTimeListener
{
    void onPageVisible();
}
