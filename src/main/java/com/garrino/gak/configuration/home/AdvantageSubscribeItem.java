/*
 * Reads one subscription advantage entry (title, icon, content, title colour) from a style
 * resource resolved in the contest themed context; parse is the only place values get set.
 */
package com.garrino.gak.configuration.home;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class AdvantageSubscribeItem {

   private String title;
   private String content;
   private int iconResId;
   private String titleColor;

   public static AdvantageSubscribeItem parse(int advantageSubscribeItemId) {
      final AdvantageSubscribeItem result = new AdvantageSubscribeItem();
      final TypedArray a = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext()
            .obtainStyledAttributes(advantageSubscribeItemId, R.styleable.LoginConfig_AdvantageSubscribeItem);

      // Title and titleColor stay null when unset, while icon and content go through
      // ConfigHelper's need helpers with a path label for their config error. The colour is kept
      // as a string, not parsed.
      result.title = ConfigHelper.getString(a,
            R.styleable.LoginConfig_AdvantageSubscribeItem_title, null);
      result.iconResId = ConfigHelper.needResourceId(a,
            R.styleable.LoginConfig_AdvantageSubscribeItem_icon, "LoginConfig > AdvantageSubscribeItem > icon");
      result.content = ConfigHelper.needString(a,
            R.styleable.LoginConfig_AdvantageSubscribeItem_content, "LoginConfig > AdvantageSubscribeItem > content");
      result.titleColor = ConfigHelper.getString(a,
            R.styleable.LoginConfig_AdvantageSubscribeItem_titleColor, null);

      // Recycled only after every attribute is read.
      a.recycle();
      return result;
   }

   public String getTitle() {
      return title;
   }

   public int getIconResId() {
      return iconResId;
   }

   public String getContent() {
      return content;
   }

   public String getTitleColor() {
      return titleColor;
   }
}
