/*
 * Keeps a named tree of contest themes. A root comes from a theme resource id, children are added
 * by name through findOrCreate, and each node lazily parses an InformationSheet from its theme id.
 * getChildren sorts by each sheet's position first, so reading children parses their sheets. Paths
 * join names from the root down, and toString draws the subtree.
 */
package com.garrino.gak.configuration.contestTree;

import android.text.TextUtils;

import com.garrino.gak.GAKConfigurator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class ContestNode {

   private static final int NOT_INIT = -1;

   private final ArrayList<ContestNode> children = new ArrayList<>();
   private final String themeName;
   private ContestNode parent;
   private int themeId = NOT_INIT;
   private InformationSheet informationSheet;

   private boolean isOrdered = false;

   public ContestNode(int rootThemeId) {
      // The entry name's dots become underscores, e.g. Base.Contest gives Base_Contest, so the
      // root adds no extra dots to getPathWithDot.
      themeName = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getResources().getResourceEntryName(rootThemeId).replaceAll("\\.", "_");
      setThemeId(rootThemeId);
   }

   public ContestNode(final ContestNode parent, final String name) {
      this.parent = parent;
      themeName = name;
      // Attaching happens here, which also clears the parent's ordered flag, so creating a node is
      // enough to put it in the tree.
      parent.addChild(this);
   }

   private void addChild(ContestNode contestNode) {
      children.add(contestNode);
      isOrdered = false;
   }

   public InformationSheet getInformationSheet() {
      // Parsed once with the theme id current at that moment; a later setThemeId leaves the cached
      // sheet unchanged.
      if (informationSheet == null) {
         informationSheet = InformationSheet.parse(themeId, this);
      }
      return informationSheet;
   }

   public String getName() {
      return themeName;
   }

   public String getPathWithDash() {
      return getHierachy("_");
   }

   public String getPathWithDot() {
      return getHierachy(".");
   }

   private String getHierachy(String separator) {
      // Recurses to the root and appends names on the way back, e.g. root A, child B, grandchild C
      // gives A.B.C with a dot or A_B_C with an underscore.
      return parent == null ? themeName : parent.getHierachy(separator) + separator + themeName;
   }

   public ContestNode findOrCreate(String contestThemeName) {
      ContestNode child = find(contestThemeName);
      if (child == null) {
         child = new ContestNode(this, contestThemeName);
      }
      return child;
   }

   /**
    * Returns the first child with a matching name, or null when none matches or there are no
    * children.
    */
   public ContestNode find(String contestThemeName) {
      if (!isLeaf()) {
         for (final ContestNode child : children) {
            if (TextUtils.equals(child.getName(), contestThemeName)) {
               return child;
            }
         }
      }
      return null;
   }

   public ArrayList<ContestNode> getChildren() {
      ensureOrder();
      return children;
   }

   private void ensureOrder() {
      if (!isOrdered) {
         orderChildren();
      }
   }

   public void orderChildren() {
      if (!isLeaf()) {
         Collections.sort(children, new Comparator<ContestNode>() {
            @Override
            public int compare(ContestNode lhs, ContestNode rhs) {
               // A sheet without a position reads -1 and so sorts first; Collections.sort is
               // stable, so equal positions keep insertion order.
               final long lhsPosition = lhs.getInformationSheet().position;
               final long rhsPosition = rhs.getInformationSheet().position;
               return lhsPosition == rhsPosition ? 0 : (lhsPosition < rhsPosition ? -1 : 1);
            }
         });
      }
   }

   @Override
   public String toString() {
      final StringBuilder builder = new StringBuilder();
      print(builder, "", true);
      return builder.toString();
   }

   private void print(StringBuilder stringBuilder, String prefix, boolean isTail) {
      if (TextUtils.isEmpty(prefix)) {
         stringBuilder.append("── ");
      }
      else {
         stringBuilder.append(prefix).append(isTail ? "└── " : "├── ");
      }
      stringBuilder.append(themeName).append("::").append(themeId).append("\n");
      // Every child but the last gets a ├── branch and the last gets └──; under a non-last node
      // the prefix keeps a │ so its branch line continues. Children print in list order, without
      // sorting.
      for (int i = 0; i < children.size() - 1; i++) {
         children.get(i).print(stringBuilder, prefix + (isTail ? "\t" : "│\t"), false);
      }
      if (children.size() > 0) {
         children.get(children.size() - 1).print(stringBuilder, prefix + (isTail ? "\t" : "│\t"), true);
      }
   }

   public boolean isLeaf() {
      return children.size() == 0;
   }

   public ContestNode getParent() {
      return parent;
   }

   /**
    * Only this reference changes; no children list is updated.
    */
   public void setParent(final ContestNode parent) {
      this.parent = parent;
   }

   public int getThemeId() {
      return themeId;
   }

   public void setThemeId(int themeId) {
      this.themeId = themeId;
   }
}
