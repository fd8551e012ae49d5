/*
 * Describes one page of a navigation item. parse reads a class name and title from a style
 * resource and resolves the class right away, so a bad name fails during configuration.
 * retrieveDefaultBundle later asks that class for its default arguments by reflection.
 */
package com.garrino.gak.configuration.home;

import android.content.res.TypedArray;
import android.os.Bundle;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ConfigException;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.gak.ui.home.pages.PageFragment;
import com.garrino.genericak.R;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PageDescription<T extends PageFragment> implements Serializable {

   private int id;
   private Class<T> pageClass;
   private String title;

   private PageDescription() {
   }

   public static PageDescription parse(int pageDescriptionId) {
      final TypedArray a = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext()
            .obtainStyledAttributes(pageDescriptionId, R.styleable.HomeConfig_NavigationItem_PageDescriptions);

      PageDescription result = new PageDescription();
      result.id = pageDescriptionId;
      // The error label includes the full resource name of the style, in package:type/entry form,
      // to point at the failing entry.
      String canonicalName = ConfigHelper.needString(a,
            R.styleable.HomeConfig_NavigationItem_PageDescriptions_classCanonicalName,
            "HomeConfig > NavigationItem > PageDescriptions > " +
                  a.getResources().getResourceName(pageDescriptionId) + " > classCanonicalName");
      result.setPageClass(canonicalName);

      result.title = ConfigHelper.needString(a,
            R.styleable.HomeConfig_NavigationItem_PageDescriptions_title,
            "HomeConfig > NavigationItem > PageDescriptions > " +
                  a.getResources().getResourceName(pageDescriptionId) + " > title");

      a.recycle();
      return result;
   }

   private Class<T> getClassForName(String className) {
      String fullname = ensureClassName(className);

      try {
         // initialize is false, so loading does not run the class's static initializers.
         // asSubclass throws ClassCastException when the class is not a PageFragment, which is
         // turned into a ConfigException below.
         return (Class<T>) Class.forName(fullname, false, GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getClassLoader())
               .asSubclass(PageFragment.class);
      }
      catch (ClassNotFoundException e) {
         throw new ConfigException("Class " + className + " can't be found in classloader");
      }
      catch (ClassCastException e) {
         throw new ConfigException("Class " + className + " must extends android.support.v4.app.PageFragment");
      }
   }

   private String ensureClassName(String className) {
      String fullname = className;
      // A leading dot makes the name relative to the app package, e.g. package com.example.app and
      // .ui.QuizPage give com.example.app.ui.QuizPage.
      if (className.startsWith(".")) {
         fullname = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getPackageName() + className;
      }
      return fullname;
   }

   public Class<T> getPageClass() {
      return pageClass;
   }

   private void setPageClass(String canonicalName) {
      pageClass = getClassForName(canonicalName);
   }

   public String getTitle() {
      return title;
   }

   public int getId() {
      return id;
   }

   public Bundle retrieveDefaultBundle() {
      return attemptToBuildDefaultBundle(pageClass);
   }

   private Bundle attemptToBuildDefaultBundle(Class<? extends PageFragment> fragmentClass) {
      Bundle bundle;
      try {
         // getDeclaredMethod finds only a no-argument buildDefaultBundle declared on the page
         // class itself, not an inherited one, and invoke(null) calls it as a static method. A
         // missing or inaccessible method yields a null bundle, while an exception thrown inside
         // it is rethrown wrapped with its cause.
         Method methodBuildDefaultBundle = fragmentClass.getDeclaredMethod("buildDefaultBundle");
         bundle = (Bundle) methodBuildDefaultBundle.invoke(null);
      }
      catch (NoSuchMethodException | IllegalAccessException ignored) {
         bundle = null;
      }
      catch (InvocationTargetException e) {
         throw new RuntimeException("buildDefaultBundle failed for " + fragmentClass.getName(), e.getCause());
      }
      return bundle;
   }
}
