/*
 * Holds a home page's configuration as resource ids read eagerly from one style, and builds each
 * sub-configuration (listing, node, mosaic, path, stat, level, about) only on first request. parse
 * reads nothing when given -1, leaving every id at -1. Each getter passes its stored id, which may
 * be -1, to that config type's parse and caches the result. The has methods let callers check
 * whether the tip, about and stat configs were set before asking for them.
 */
package com.garrino.gak.configuration.home;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.home.pages.AboutConfig;
import com.garrino.gak.configuration.home.pages.LevelConfig;
import com.garrino.gak.configuration.home.pages.ListingConfig;
import com.garrino.gak.configuration.home.pages.MosaicConfig;
import com.garrino.gak.configuration.home.pages.NodeConfig;
import com.garrino.gak.configuration.home.pages.PathConfig;
import com.garrino.gak.configuration.home.pages.StatConfig;
import com.garrino.genericak.R;

public class PageConfig {

   // Page config resource ids
   private int listingConfigCategoryId = -1;
   private int listingConfigQuizId = -1;
   private int listingConfigLessonId = -1;
   private int listingConfigTipId = -1;
   private int nodeConfigId = -1;
   private int mosaicConfigId = -1;
   private int pathConfigId = -1;
   private int statConfigId = -1;
   private int levelConfigId = -1;
   private int aboutConfigId = -1;

   /**
    * Built lazily by the getters below and kept for later calls; null means not parsed yet.
    */
   private ListingConfig listingConfigCategory;
   private ListingConfig listingConfigQuiz;
   private ListingConfig listingConfigLesson;
   private ListingConfig listingConfigTip;
   private NodeConfig nodeConfig;
   private MosaicConfig mosaicConfig;
   private PathConfig pathConfig;
   private StatConfig statConfig;
   private LevelConfig levelConfig;
   private AboutConfig aboutConfig;

   private PageConfig() {
   }

   public static PageConfig parse(int pageConfigId) {
      PageConfig result = new PageConfig();
      // -1 skips reading, e.g. parse(-1) yields a config whose has methods all return false.
      if (pageConfigId != -1) {
         TypedArray a = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext()
               .obtainStyledAttributes(pageConfigId, R.styleable.HomeConfig_PageConfig);

         // Each reference falls back to -1, so a style setting only nodeConfig leaves the other
         // nine ids at -1 and hasStatConfig false.
         result.listingConfigCategoryId = a.getResourceId(
               R.styleable.HomeConfig_PageConfig_listingConfig_category, -1);
         result.listingConfigQuizId = a.getResourceId(
               R.styleable.HomeConfig_PageConfig_listingConfig_quiz, -1);
         result.listingConfigLessonId = a.getResourceId(
               R.styleable.HomeConfig_PageConfig_listingConfig_lesson, -1);
         result.listingConfigTipId = a.getResourceId(
               R.styleable.HomeConfig_PageConfig_listingConfig_tip, -1);
         result.nodeConfigId = a.getResourceId(
               R.styleable.HomeConfig_PageConfig_nodeConfig, -1);
         result.mosaicConfigId = a.getResourceId(
               R.styleable.HomeConfig_PageConfig_mosaicConfig, -1);
         result.pathConfigId = a.getResourceId(
               R.styleable.HomeConfig_PageConfig_pathConfig, -1);
         result.statConfigId = a.getResourceId(
               R.styleable.HomeConfig_PageConfig_statConfig, -1);
         result.levelConfigId = a.getResourceId(
               R.styleable.HomeConfig_PageConfig_levelConfig, -1);
         result.aboutConfigId = a.getResourceId(
               R.styleable.HomeConfig_PageConfig_aboutConfig, -1);

         // Recycled after the last read; the sub-configs are parsed later from the stored ids, not
         // from this array.
         a.recycle();
      }
      return result;
   }

   public ListingConfig getListingConfigCategory() {
      // The null check is the only cache guard: if a parse call returned null, each later call
      // would parse again.
      if (listingConfigCategory == null) {
         listingConfigCategory = ListingConfig.parse(listingConfigCategoryId);
      }
      return listingConfigCategory;
   }

   public ListingConfig getListingConfigQuiz() {
      if (listingConfigQuiz == null) {
         listingConfigQuiz = ListingConfig.parse(listingConfigQuizId);
      }
      return listingConfigQuiz;
   }

   public ListingConfig getListingConfigLesson() {
      if (listingConfigLesson == null) {
         listingConfigLesson = ListingConfig.parse(listingConfigLessonId);
      }
      return listingConfigLesson;
   }

   public ListingConfig getListingConfigTip() {
      if (listingConfigTip == null) {
         listingConfigTip = ListingConfig.parse(listingConfigTipId);
      }
      return listingConfigTip;
   }

   /**
    * Same lazy pattern as the listing getters; what a -1 id produces is decided by
    * NodeConfig.parse.
    */
   public NodeConfig getNodeConfig() {
      if (nodeConfig == null) {
         nodeConfig = NodeConfig.parse(nodeConfigId);
      }
      return nodeConfig;
   }

   public MosaicConfig getMosaicConfig() {
      if (mosaicConfig == null) {
         mosaicConfig = MosaicConfig.parse(mosaicConfigId);
      }
      return mosaicConfig;
   }

   public PathConfig getPathConfig() {
      if (pathConfig == null) {
         pathConfig = PathConfig.parse(pathConfigId);
      }
      return pathConfig;
   }

   public StatConfig getStatConfig() {
      if (statConfig == null) {
         statConfig = StatConfig.parse(statConfigId);
      }
      return statConfig;
   }

   public LevelConfig getLevelConfig() {
      if (levelConfig == null) {
         levelConfig = LevelConfig.parse(levelConfigId);
      }
      return levelConfig;
   }

   public AboutConfig getAboutConfig() {
	   if(aboutConfig == null) {
		   aboutConfig = AboutConfig.parse(aboutConfigId);
	   }
	   return aboutConfig;
   }

   /**
    * Tells whether a tip listing was configured; getListingConfigTip still parses when it was not,
    * passing -1.
    */
   public boolean hasListingConfigTip() {
      return listingConfigTipId != -1;
   }

	public boolean hasAboutConfig() {
		return aboutConfigId != -1;
	}

	/**
	 * Checks the stored id, not whether getStatConfig has been called.
	 */
	public boolean hasStatConfig() {
      return statConfigId != -1;
   }
}
