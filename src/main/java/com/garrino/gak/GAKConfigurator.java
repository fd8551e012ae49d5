/*
 * Holds the app-wide configuration in a single enum instance. Once it gets an application context,
 * it builds the contest tree and reads the registered entities. When the saved contest choice
 * checks out, it also wraps the app in the chosen contest's theme. That themed context feeds the
 * lazily parsed theme colors, learning config, home config and information sheet, and decides
 * which registered entities the theme configures. onContestChanged rebuilds the themed context,
 * clears those cached configs and then notifies the static listener list. provideAppContext has to
 * run first, because the other members read appContext, contestTree or configuredEntities.
 */
package com.garrino.gak;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import com.garrino.gak.configuration.ConfigException;
import com.garrino.gak.configuration.ContestTree;
import com.garrino.gak.configuration.HomeConfig;
import com.garrino.gak.configuration.LearningConfig;
import com.garrino.gak.configuration.ScreenFlow;
import com.garrino.gak.configuration.ThemeColors;
import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.gak.configuration.contestTree.InformationSheet;
import com.garrino.gak.entities.EntityConfigIncomplete;
import com.garrino.gak.entities.EntityDescription;
import com.garrino.gak.entities.EntityRetriever;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * As an enum with one constant, GAK_CONFIGURATOR is created once when the class loads and is
 * shared by every caller.
 */
public enum GAKConfigurator
{
    GAK_CONFIGURATOR;

    private GenericAKApplication appContext;

    /**
     * Static and created on the first registration. Listeners are kept in the order they were
     * added, duplicates included, and nothing here removes them.
     */
    private static ArrayList<ConfiguratorListener> configuratorListeners;

    public ScreenFlow screenFlow;

    /**
     * Application context wrapped in the current contest's theme; every lazily parsed config reads
     * its attributes from this context.
     */
    private ContextThemeWrapper contestThemedContext;

    private ContestTree contestTree;
    private ThemeColors themeColors;
    private LearningConfig learningConfig;
    private HomeConfig homeConfig;
    private InformationSheet informationSheet;

    /**
     * Registered entity descriptions keyed by index into the GAKConfig styleable;
     * initConfiguration replaces this initial empty map.
     */
    private HashMap< Integer, EntityDescription> registeredEntities = new HashMap<Integer, EntityDescription>();

    /**
     * Entities that the current contest theme configures. The list is created only in
     * buildThemedRegisteredEntities, so it stays null until a themed context has been built.
     */
    private ArrayList<EntityDescription> configuredEntities;

    public void provideAppContext(Context appContext)
    {
        // Only the first call does any work; later calls are ignored even if they pass another
        // context. The application object must be a GenericAKApplication, or the cast throws
        // ClassCastException.
        if (this.appContext == null)
        {
            this.appContext = (GenericAKApplication) appContext.getApplicationContext();
            // appContext must be set before this call, because ContestTree reads it back through
            // GAK_CONFIGURATOR to load the R style class.
            initConfiguration();
            initScreenFlow();
        }
    }

    /**
     * Loads and starts each entity the current theme configures. It requires a themed context to
     * have been built, since configuredEntities is created only there.
     */
    public void initConfiguredEntities()
    {
        for (EntityDescription entity : configuredEntities)
            entity.loadAndStartEntity();
    }

    public static void addConfiguratorListener(ConfiguratorListener configuratorListener)
    {
        if (configuratorListeners == null)
            configuratorListeners = new ArrayList<ConfiguratorListener>();
        configuratorListeners.add(configuratorListener);
    }

    /**
     * The themed context is rebuilt before listeners are notified, so they already see the new
     * theme and the cleared config caches.
     */
    public void onContestChanged()
    {
        buildThemedContext();
        if (configuratorListeners != null)
            for (ConfiguratorListener configuratorListener : configuratorListeners)
                configuratorListener.onContestChanged();
    }

    public GenericAKApplication getAppContext()
    {
        return appContext;
    }

    public ContextThemeWrapper getContestThemedContext()
    {
        return contestThemedContext;
    }

    public ContestTree getContestTree()
    {
        return contestTree;
    }

    /**
     * Read from the contest node saved in preferences, then cached until the next themed-context
     * rebuild sets the field back to null.
     */
    public InformationSheet getInformationSheet()
    {
        if (informationSheet == null)
            informationSheet = PrefUtils.Global.getCurrentContestNode().getInformationSheet();
        return informationSheet;
    }

    /**
     * This getter and the two below parse from the themed context on first use and keep the result
     * until buildThemedContext clears it.
     */
    public ThemeColors getThemeColors()
    {
        if (themeColors == null)
            themeColors = ThemeColors.parse();
        return themeColors;
    }

    public LearningConfig getLearningConfig()
    {
        if (learningConfig == null)
            learningConfig = LearningConfig.parse();
        return learningConfig;
    }

    public HomeConfig getHomeConfig()
    {
        if (homeConfig == null)
            homeConfig = HomeConfig.parse();
        return homeConfig;
    }

    /**
     * True when some configured entity's is() accepts searchedClass.
     */
    public <T> boolean hasConfigurationForEntity(Class<T> searchedClass)
    {
        return getEntityConfigured(searchedClass) != null;
    }

    /**
     * Returns the first configured entity whose is() accepts searchedClass, cast unchecked to T,
     * or null when none matches.
     */
    public <T> T getEntityConfigured(Class<T> searchedClass)
    {
        T foundedEntity = null;
        for (EntityDescription entity : configuredEntities)
        {
            if (entity.is(searchedClass))
            {
                foundedEntity = (T) entity;
                break;
            }
        }
        return foundedEntity;
    }

    /**
     * ContestTree builds its static tree only once per process, from the root theme id that the
     * application supplies.
     */
    private void initConfiguration()
    {
        contestTree = new ContestTree(appContext.onNeedContestTreeThemeRootId());

        registeredEntities = EntityRetriever.parse();

        // When the saved choice had to be cleared or set automatically, no themed context is built
        // here.
        if (isContestChoiceCoherent())
            buildThemedContext();
    }

    /**
     * Reconciles the saved contest with the tree. A saved choice that is the root and has children
     * is cleared. With nothing saved and a leaf root, the root is saved automatically. Both
     * corrections return false, and every other case returns true.
     */
    private boolean isContestChoiceCoherent()
    {
        if (PrefUtils.Global.isContestChosen()) // has contest chosen ?
        {
            ContestNode currentContestNode = PrefUtils.Global.getCurrentContestNode();
            // This is an identity comparison, so it matches only when getCurrentContestNode
            // returns the same root instance.
            if (contestTree.getRoot() == currentContestNode && !currentContestNode.isLeaf())
            {
                PrefUtils.Global.saveContest(null);
                return false;
            }
        }
        else if (contestTree.getRoot().isLeaf()) // have to auto set the root as contest ?
        {
            PrefUtils.Global.saveContest(contestTree.getRoot());
            return false;
        }
        return true;
    }

    /**
     * The order matters. The new wrapper must exist before the caches are cleared and the entities
     * rebuilt, because buildThemedRegisteredEntities reads styled attributes through
     * getContestThemedContext. The cleared caches then reparse lazily from the new theme.
     */
    private void buildThemedContext()
    {
        contestThemedContext = new ContextThemeWrapper(appContext, PrefUtils.Global.getCurrentContestNode().getThemeId());
        themeColors = null;
        learningConfig = null;
        homeConfig = null;
        informationSheet = null;
        buildThemedRegisteredEntities();
    }

    private void buildThemedRegisteredEntities()
    {
        // A fresh list each time, so entities configured for the previous contest are dropped.
        configuredEntities = new ArrayList<EntityDescription>();

        TypedArray themeContent = GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(R.styleable.GAKConfig);

        Set<Integer> entitiesConfigInTheme = registeredEntities.keySet();

        // Only registered entities whose attribute the theme sets are configured; theme values
        // with no registered entity are ignored.
        for (Integer entityConfigId : entitiesConfigInTheme)
            if (themeContent.hasValue(entityConfigId))
                addEntityDescription(themeContent, entityConfigId);

        // Returns the TypedArray to the framework, so it must not be read after this call.
        themeContent.recycle();
    }

    /**
     * Parses the entity's config from the resource the theme attribute points to, passing -1 when
     * there is none. Incomplete configs are then given a chance to complete themselves before the
     * entity is added. The same EntityDescription instance from registeredEntities is reused and
     * reparsed on every contest change.
     */
    private void addEntityDescription(TypedArray entitiesConfigInTheme, Integer entityConfigAttrId)
    {
        EntityDescription entityDescription = registeredEntities.get(entityConfigAttrId);
        entityDescription.parseConfig(entitiesConfigInTheme.getResourceId(entityConfigAttrId, -1));

        if (entityDescription.getConfig() instanceof EntityConfigIncomplete)
            ((EntityConfigIncomplete) entityDescription.getConfig()).onNeedConfigCompletion();

        configuredEntities.add(entityDescription);
    }

    private void initScreenFlow()
    {
        screenFlow = appContext.getScreenFlow();

        // Fails at startup when the application supplies no ScreenFlow.
        if (screenFlow == null)
            throw new ConfigException("getScreenFlow() can't return null value, extends from ScreenFlow class");
    }

    /**
     * Matches the two callbacks that initConfiguration and initScreenFlow invoke on the
     * application context.
     */
    public interface InitializationListener
    {
        int onNeedContestTreeThemeRootId();

        ScreenFlow getScreenFlow();
    }
}
