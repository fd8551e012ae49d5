/*
 * Builds a tree of contest themes from the app's style resources and looks nodes up by
 * underscore-joined path. The root node comes from a root theme id. Every other style whose name
 * starts with the root's name has that prefix removed, is split on underscores, and is hung under
 * the root, with its last node taking the style id. Styles are found by reflecting over the fields
 * of the R$style class from the root theme's resource package, with a scan of the app's dex
 * entries as a fallback when that class is missing. The root is static, so the tree is built once
 * per process and every instance shares it.
 */
package com.garrino.gak.configuration;

import android.text.TextUtils;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.contestTree.ContestNode;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Enumeration;

public class ContestTree
{
    private final static String TAG = ContestTree.class.getSimpleName();

    public final static String THEME_HIERARCHY_SEPARATOR = "_";

    private static ContestNode root;

    /**
     * Later constructions ignore their id and reuse the existing root.
     */
    public ContestTree(int contestTreeThemeRootId)
    {
        if (root == null)
            initThemeTree(contestTreeThemeRootId);
    }

    public ContestNode getRoot()
    {
        return root;
    }

    /**
     * Removes the root's name and separator from nodePath, then walks down one segment at a time
     * and stops at the first segment with no matching child. The deepest node reached is returned,
     * so an unknown path yields the root or a partial match. For example, with a root named Theme,
     * Theme_A_B finds child A and then B under A.
     */
    public ContestNode getNode(String nodePath)
    {
        String[] nodeHierarchy = nodePath.replace(root.getName() + THEME_HIERARCHY_SEPARATOR, "").split(THEME_HIERARCHY_SEPARATOR);

        ContestNode result = root;

        for (int i = 0; i < nodeHierarchy.length; i++)
        {
            ContestNode nextStep = result.find(nodeHierarchy[i]);
            if (nextStep == null)
                break;
            result = nextStep;
        }

        return result;
    }

    private void initThemeTree(int rootThemeId)
    {
        // root must be assigned first, because extractTreeFromStyles reads root.getName().
        root = new ContestNode(rootThemeId);

        String packageNameOfRootTheme = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getResources().getResourcePackageName(rootThemeId);

        buildThemeTree(packageNameOfRootTheme);
    }

    private void buildThemeTree(String packageName)
    {
        Field[] allStyles;
        try
        {
            // Android names R.style fields after the styles with dots replaced by underscores,
            // which is what lets the underscore separator express the hierarchy.
            allStyles = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getClassLoader().loadClass(packageName + ".R$style").getFields();
        }
        catch (ClassNotFoundException e)
        {
            // When the R class is not under the resource package, getPackageForFlavors supplies
            // the full name of a matching R$style class to load instead.
            String packageForFlavors = getPackageForFlavors(packageName);

            try
            {
                allStyles = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getClassLoader().loadClass(packageForFlavors).getFields();
            }
            catch (ClassNotFoundException e1)
            {
                throw new ConfigException("can not find R class in classLoader");
            }

        }

        extractTreeFromStyles(allStyles);
    }

    private void extractTreeFromStyles(Field[] allStyles)
    {
        try
        {
            String rootName = root.getName();
            for (Field style : allStyles)
            {
                String name = style.getName();
                // A style named exactly like the root is the root itself and is skipped. The
                // others are added under their name without the root prefix and separator. getInt
                // ignores its argument here, because the fields are static.
                if (name.startsWith(rootName) && !TextUtils.equals(name, rootName))
                    addInTree(name.replace(rootName + THEME_HIERARCHY_SEPARATOR, ""), style.getInt(style));
            }
        }
        catch (IllegalAccessException e) { }
    }

    /**
     * Scans class names in the app's dex file for one ending in .R$style whose package part is
     * contained in packageName. It returns the first full class name that matches, or null when
     * none matches or the dex cannot be read. For example, for packageName a.b.c, the entry
     * a.b.R$style matches.
     */
    private String getPackageForFlavors(String packageName)
    {
        DexFile dexFile = null;
        try
        {
            dexFile = new DexFile(GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getPackageCodePath());

            Enumeration<String> entryNames = dexFile.entries();

            while (entryNames.hasMoreElements())
            {
                String entryName = entryNames.nextElement();
                if (entryName.endsWith(".R$style"))
                {
                    String candidate = entryName.split("\\.R\\$style")[0];
                    if (packageName.contains(candidate))
                        return entryName;
                }
            }
        }
        catch (IOException e) { }
        finally
        {
            // The dex file is closed on every path, including the early return from inside the
            // loop.
            if (dexFile != null)
            {
                try
                {
                    dexFile.close();
                }
                catch (IOException e) { }
            }
        }

        return null;
    }

    /**
     * Walks down the tree, creating missing children, one segment at a time. For example, A_B
     * reuses or creates A under the root and B under A, and only B receives styleToAdd;
     * intermediate nodes get a theme only from their own style.
     */
    private void addInTree(String name, int styleToAdd)
    {
        String[] nodeHierarchy = name.split(THEME_HIERARCHY_SEPARATOR);

        ContestNode current = root;

        for (String nodeStep : nodeHierarchy)
            current = current.findOrCreate(nodeStep);

        current.setThemeId(styleToAdd);
    }
}
