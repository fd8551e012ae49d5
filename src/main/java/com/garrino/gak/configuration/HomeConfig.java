/*
 * Reads the home screen settings from the style that the themed context's homeConfig attribute
 * references. These are the background and drawer header resources, a drawer header title, an
 * ordered list of navigation items, the index of the item shown on launch, and a page config
 * resolved on first request. parse checks that the launch index falls inside the item list and
 * throws through ConfigHelper when it does not. GAKConfigurator caches the result per contest.
 */
package com.garrino.gak.configuration;

import android.content.res.TypedArray;
import android.util.TypedValue;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.home.NavigationItem;
import com.garrino.gak.configuration.home.PageConfig;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.PrefUtils;

import java.util.ArrayList;

public class HomeConfig
{
    /**
     * Only the id is kept during parse, so PageConfig is built on the first getPageConfig call;
     * the id is -1 when the theme sets none.
     */
    private int pageConfigId;
    private PageConfig pageConfig;

    private int homeBackgroundResId;

    private int drawerHeaderImageResId;
    private String drawerHeaderTitle;

    /**
     * Filled in the order of the theme's navigation array, which is the order getNavigationItems
     * returns.
     */
    private ArrayList<NavigationItem> navigationItems = new ArrayList<NavigationItem>();

    private int navigationItemToDisplayOnLaunch;

    private HomeConfig()
    { }

    public static HomeConfig parse()
    {
        HomeConfig result = new HomeConfig();

        // Passing a null attribute set and default style 0 means values come from the theme and
        // from the style its homeConfig attribute points to.
        TypedArray typedArray = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(null, R.styleable.HomeConfig, R.attr.homeConfig, 0);

        // 0 means the theme sets no background resource; the drawer header image uses the same
        // convention.
        result.homeBackgroundResId = typedArray.getResourceId(R.styleable.HomeConfig_homeBackground, 0);

        result.drawerHeaderImageResId = typedArray.getResourceId(R.styleable.HomeConfig_drawerHeaderImage, 0);
        result.drawerHeaderTitle = retrieveHeaderTitle(typedArray);

        // Items must be extracted before the launch index check, because that check compares
        // against their count.
        extractNavigationItems(typedArray, result);

        result.navigationItemToDisplayOnLaunch = typedArray.getInt(R.styleable.HomeConfig_navigationItemToDisplayOnLaunch, 0);
        // The valid range is 0 to size minus 1, so three items accept 0, 1 or 2. With no items,
        // even the default 0 fails.
        if (result.navigationItemToDisplayOnLaunch < 0 || result.navigationItemToDisplayOnLaunch >= result.navigationItems.size())
            throw ConfigHelper.parameterIsNotInBounds("HomeConfig > navigationItemToDisplayOnLaunch", PrefUtils.Global.getCurrentContestNode(), 0, result.navigationItems.size() - 1);

        result.pageConfigId = typedArray.getResourceId(R.styleable.HomeConfig_pageConfig, -1);

        // Every value is copied into result before recycling, since the array must not be read
        // afterwards.
        typedArray.recycle();
        return result;
    }

    /**
     * Returns an empty string when the attribute is unset. A boolean value of either true or false
     * swaps in the contest name; any other value is used as its string.
     */
    private static String retrieveHeaderTitle(TypedArray typedArray)
    {
        TypedValue value = new TypedValue();

        String title;
        if (typedArray.hasValue(R.styleable.HomeConfig_drawerHeaderTitle))
        {
            typedArray.getValue(R.styleable.HomeConfig_drawerHeaderTitle, value);
            // a boolean value means the contest name is used as title
            title = value.type == TypedValue.TYPE_INT_BOOLEAN ? GAKConfigurator.GAK_CONFIGURATOR.getInformationSheet().getName() : (String) value.string;
        }
        else
            title = "";

        return title;
    }

    /**
     * Each item is parsed with the previous item's group, starting at 0, and whatever group the
     * parsed item reports is carried forward to the next one. The index inside each error label
     * pinpoints the bad entry.
     */
    private static void extractNavigationItems(TypedArray typedArray, HomeConfig result)
    {
        int navigationArrayId = ConfigHelper.needResourceId(typedArray, R.styleable.HomeConfig_navigationItemArray, "HomeConfig > navigationItemArray");

        TypedArray navigationTypedArray = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().getResources().obtainTypedArray(navigationArrayId);

        int currentGroup = 0;

        for (int pos = 0; pos < navigationTypedArray.length(); pos++)
        {
            int navigationItemId = ConfigHelper.needResourceId(navigationTypedArray, pos, "HomeConfig > navigationItemArray[" + pos + "]");

            NavigationItem item = NavigationItem.parse(navigationItemId, currentGroup);

            currentGroup = item.getGroup();

            result.navigationItems.add(item);
        }

        navigationTypedArray.recycle();
    }

    public int getHomeBackgroundResId()
    {
        return homeBackgroundResId;
    }

    public int getDrawerHeaderImageResId()
    {
        return drawerHeaderImageResId;
    }

    public String getDrawerHeaderTitle()
    {
        return drawerHeaderTitle;
    }

    public ArrayList<NavigationItem> getNavigationItems()
    {
        return navigationItems;
    }

    public int getNavigationItemToDisplayOnLaunch()
    {
        return navigationItemToDisplayOnLaunch;
    }

    /**
     * Parsed from pageConfigId on the first call and then cached for the life of this HomeConfig.
     */
    public PageConfig getPageConfig()
    {
        if (pageConfig == null)
            pageConfig = PageConfig.parse(pageConfigId);
        return pageConfig;
    }

    /**
     * A drawer is needed only with two or more navigation items.
     */
    public boolean needDrawer()
    {
        return this.navigationItems.size() > 1;
    }

    /**
     * Linear search by id. An unknown id throws ConfigException with the resource name, and
     * getResourceName itself throws NotFoundException if the id is not a resource.
     */
    public NavigationItem getNavigationItemById(int navigationItemId)
    {
        for (NavigationItem item : navigationItems)
        {
            if (item.getId() == navigationItemId)
                return item;
        }
        throw new ConfigException("can't find navigationItemId " + navigationItemId + " named :" + GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getResources().getResourceName(navigationItemId));
    }
}
