/*
 * Carries a home navigation item id, a page content id and a position. parse returns an instance
 * with the defaults -1, -1 and 0 and does not read pageOpenConfigId.
 */
package com.garrino.gak.entities.notification.config;

public class PageOpenConfig {

    private int homeNavigationItemId = -1;
    private int pageContentId = -1;
    private int pageContentPosition;

    private PageOpenConfig() {

    }

    public static PageOpenConfig parse(int pageOpenConfigId) {
        PageOpenConfig result = new PageOpenConfig();

        return result;
    }

    public int getHomeNavigationItemId() {
        return homeNavigationItemId;
    }

    public int getPageContentId() {
        return pageContentId;
    }

    public int getPageContentPosition() {
        return pageContentPosition;
    }
}
