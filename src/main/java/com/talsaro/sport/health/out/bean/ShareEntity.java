package com.talsaro.sport.health.out.bean;

/**
 * Plain holder for a share's title, text content and extra path.
 */
public class ShareEntity {
    public String title;
    public String content;
    public String extraPath;
}
