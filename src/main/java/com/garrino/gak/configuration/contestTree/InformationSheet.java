/*
 * Reads a contest node's display data from the node's theme: the theme id is wrapped in a
 * ContextThemeWrapper and the attributes resolve through the style that the theme's
 * informationSheet attribute points to.
 */
package com.garrino.gak.configuration.contestTree;

import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class InformationSheet {

   String name;
   String title;
   String description;
   int iconId;
   int position;

   private InformationSheet() {
   }

   public static InformationSheet parse(int themeId, final ContestNode contestNode) {
      final ContextThemeWrapper themedContext = new ContextThemeWrapper(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(), themeId);
      final TypedArray a = themedContext.obtainStyledAttributes(null, R.styleable.InformationSheet, R.attr.informationSheet, 0);
      final InformationSheet result = new InformationSheet();

      // Name and icon go through ConfigHelper's need helpers with a path label and the node.
      // Description and title are plain reads that are null when unset, and position defaults to
      // -1, which sorts the node first among its siblings.
      result.name = ConfigHelper.needString(a, R.styleable.InformationSheet_name, "InformationSheet > name", contestNode);
      result.iconId = ConfigHelper.needResourceId(a, R.styleable.InformationSheet_icon, "InformationSheet > icon", contestNode);
      result.description = a.getString(R.styleable.InformationSheet_description);
      result.position = a.getInt(R.styleable.InformationSheet_position, -1);
      result.title = a.getString(R.styleable.InformationSheet_title);
      a.recycle();
      return result;
   }

   public String getTitle() {
      return title;
   }

   public String getName() {
      return name;
   }

   public int getIconId() {
      return iconId;
   }

   public String getDescription() {
      return description;
   }

   public int getPosition() {
      return position;
   }
}
