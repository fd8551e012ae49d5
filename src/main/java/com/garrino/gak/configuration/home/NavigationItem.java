/*
 * Builds a navigation entry from a style resource in the contest themed context. An entry whose id
 * appears in the app's NavigationItemActivityIds array counts as an activity entry and gets no
 * pages. Any other entry must reference an array of page description styles, each parsed into a
 * PageDescription in array order. The activity id list is loaded once into a static array shared
 * by all instances.
 */
package com.garrino.gak.configuration.home;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

import java.util.ArrayList;

public class NavigationItem {

   public static final String KEY_FRAGMENT_TAG = "KEY_FRAGMENT_TAG";

   private static final int DEF_PAGE = 0;

   private int id;
   private String title;
   private int iconResId;
   private int group;
   private int defaultPagePos;
   private ArrayList<PageDescription> pageDescriptions = new ArrayList<>();

   // Additional param
   private static int[] activityPageList;
   private String deepValue;

   private NavigationItem() {
   }

   public static NavigationItem parse(int navigationItemId, final int currentGroup) {
      NavigationItem result = new NavigationItem();
      TypedArray a = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext()
            .obtainStyledAttributes(navigationItemId, R.styleable.HomeConfig_NavigationItem);

      // Without an explicit id attribute, the item's own style resource id becomes its id. The id
      // must be set before the activity check below, since that check compares it.
      result.id = a.getResourceId(R.styleable.HomeConfig_NavigationItem_id, navigationItemId);
      result.title = ConfigHelper.needString(a, R.styleable.HomeConfig_NavigationItem_title,
            "HomeConfig > NavigationItem > title");
      // -1 marks a missing icon, which hasIcon tests.
      result.iconResId = a.getResourceId(R.styleable.HomeConfig_NavigationItem_icon, -1);
      // Items without a group attribute inherit the group passed by the caller.
      result.group = a.getInt(R.styleable.HomeConfig_NavigationItem_group, currentGroup);

      // Parse pages if not Activity
      if (!result.isActivityNavigationItem()) {
         extractPageDescriptions(a, result);
      }
      // Read even for activity items, whose pageDescriptions list stays empty.
      result.defaultPagePos = a.getInt(R.styleable.HomeConfig_NavigationItem_defaultPagePos, DEF_PAGE);
      result.deepValue = a.getString(R.styleable.HomeConfig_NavigationItem_deepValue);

      a.recycle();
      return result;
   }

   private static void extractPageDescriptions(TypedArray a, NavigationItem result) {
      // Required here, so a non-activity item without pageDescriptionArray fails through
      // ConfigHelper; error labels carry the index, e.g. pageDescriptionArray[2].
      int styleArrayId = ConfigHelper.needResourceId(a, R.styleable.HomeConfig_NavigationItem_pageDescriptionArray,
            "HomeConfig > NavigationItem > pageDescriptionArray");

      TypedArray aa = a.getResources().obtainTypedArray(styleArrayId);
      for (int pos = 0; pos < aa.length(); pos++) {
         int pageId = ConfigHelper.needResourceId(aa, pos, "HomeConfig > NavigationItem > pageDescriptionArray["
               + pos + "]");
         result.pageDescriptions.add(PageDescription.parse(pageId));
      }
      aa.recycle();
   }

   private boolean isActivityNavigationItem() {
      boolean isActivity = false;
      for (int activityId : getActivityIds()) {
         if (id == activityId) {
            isActivity = true;
            break;
         }
      }
      return isActivity;
   }

   private int[] getActivityIds() {
      if (activityPageList == null) {
         TypedArray activityPages = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getResources()
               .obtainTypedArray(R.array.NavigationItemActivityIds);
         activityPageList = new int[activityPages.length()];
         for (int i = 0; i < activityPages.length(); i++) {
            int resourceId = activityPages.getResourceId(i, -1);
            if (resourceId != -1) {
               activityPageList[i] = resourceId;
            }
         }
         activityPages.recycle();
      }
      return activityPageList;
   }

   public int getId() {
      return id;
   }

   public String getTitle() {
      return title;
   }

   public int getIconResId() {
      return iconResId;
   }

   public int getGroup() {
      return group;
   }

   public ArrayList<PageDescription> getPageDescriptions() {
      return pageDescriptions;
   }

   public int getDefaultPagePos() {
      return defaultPagePos;
   }

   public boolean hasIcon() {
      return iconResId != -1;
   }

   public String getDeepValue() {
      return deepValue;
   }
}
