/*
 * An immutable TabEntity; SlidingTabLayout builds one for each page title.
 */
package com.talsaro.sport.health.view.tablayout;

/**
 * A tab that shows only its title.
 */
public class SimpleTabEntity implements TabEntity {
    private final String title;

    public SimpleTabEntity(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }
}
