/*
 * Keeps the extra cards (tips and premium) that a RecyclerView adapter places among its cursor
 * rows, each card pinned to an absolute adapter position. initItemDescriptions loads the cards and
 * drops tips the user has switched off in PreferencesHelper. The adapter then asks for a view type
 * by position, builds holders through the card classes' static builders, binds them with
 * populateViewHolder, and maps its other positions back to cursor rows with
 * getVirtualCursorPosition. Removed cards move to a second list and their tip flag is saved as
 * off, so undoRemoveItem can bring them back and turn the flag on again.
 */
package com.cyvivik.feedget.learning.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.model.ItemDescription;
import com.cyvivik.feedget.learning.model.ItemDescriptionPremium;
import com.cyvivik.feedget.learning.model.ItemDescriptionTips;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewListener;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.CardPremiumViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.CardTipsViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ManagerViewHolder {
	/**
	 * View types for card rows, kept apart from the 404 value that marks a position with no card.
	 */
	public static final int VIEW_TYPE_CARD_TIPS = 100;
	public static final int VIEW_TYPE_CARD_PREMIUM = 200;

	/**
	 * Returned when no card sits at a position, which means the row belongs to the cursor.
	 */
	public static final int VIEW_TYPE_NOT_FOUND = 404;
	/**
	 * Cards now shown, matched by their stored position and not by list index; a lookup returns
	 * the first match, so a duplicate position hides the later card.
	 */
	private List<ItemDescription> itemDescriptions;
	/**
	 * Cards removed by removeItemAt, kept so undoRemoveItem can find them by position.
	 */
	private List<ItemDescription> oldItemDescriptions;
    private Context context;

	public enum TypePosition {
		Frequency,
		Fixed;
	}

    /**
     * Permet d'indiquer à un Fragment la taille que doit prendre un View Holder
     */
	public enum SpanSize {
		/**
		 * Tous les items adapter prenne toute la largeur de la RecyclerView.<br/>
		 * 1 item par ligne
		 */
		Full,
		/**
		 * Réparti les items dans les colonnes définis par le Layout Manager
		 */
		Unit;
	}

	public ManagerViewHolder(Context context) {
        this.context = context;
		this.itemDescriptions = new ArrayList<ItemDescription>();
		this.oldItemDescriptions = new ArrayList<ItemDescription>();
	}

	/**
	 * Replaces the shown cards but leaves the removed list as it is. Input order is kept and never
	 * sorted, and getVirtualCursorPosition needs ascending positions.
	 */
	public void initItemDescriptions(ArrayList<ItemDescription> itemDescriptions) {
		this.itemDescriptions.clear();
		for (ItemDescription itemDescription : itemDescriptions) {
			if (itemDescription instanceof ItemDescriptionTips) {
				if (PreferencesHelper.isCardTipsEnabled(context, ((ItemDescriptionTips) itemDescription).getTitle())) {
					this.itemDescriptions.add(itemDescription);
				}
			} else {
				this.itemDescriptions.add(itemDescription);
			}
		}
	}

	/**
	 * Returns VIEW_TYPE_NOT_FOUND both when no card is at the position and when the card is
	 * neither a tip nor a premium card.
	 */
	public int getItemViewType(int position) {
		ItemDescription itemDescription = getItemAt(position);
		if (itemDescription != null) {
			if (itemDescription instanceof ItemDescriptionTips) {
				return VIEW_TYPE_CARD_TIPS;
			} else if (itemDescription instanceof ItemDescriptionPremium) {
				return VIEW_TYPE_CARD_PREMIUM;
			}
		}
		return VIEW_TYPE_NOT_FOUND;
	}

	public int getItemViewType(ItemDescription itemDescription) {
		int result = VIEW_TYPE_NOT_FOUND;
		if (itemDescription instanceof ItemDescriptionTips) {
			result = VIEW_TYPE_CARD_TIPS;
		} else if (itemDescription instanceof ItemDescriptionPremium) {
			result = VIEW_TYPE_CARD_PREMIUM;
		}
		return result;
	}

	/**
	 * Returns null for any other view type, including VIEW_TYPE_NOT_FOUND, so the caller must
	 * build cursor-row holders itself.
	 */
	public AbstractBaseViewHolder instantiateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType, ViewHolderListener listener, ViewListener viewListener) {
		AbstractBaseViewHolder itemVH = null;

		switch (viewType) {
			case VIEW_TYPE_CARD_TIPS:
				itemVH = ItemDescriptionTips.buildViewHolder(inflater, parent, listener, viewListener);
				break;
			case VIEW_TYPE_CARD_PREMIUM:
				itemVH = ItemDescriptionPremium.buildViewHolder(inflater, parent, listener, viewListener);
				break;
			default:
				break;
		}

		return itemVH;
	}

	/**
	 * Returns false when no card is at the position, which tells the caller to bind a cursor row
	 * instead. The casts expect a holder built by instantiateViewHolder for the same type.
	 */
	public boolean populateViewHolder(AbstractBaseViewHolder viewHolder, int viewPosition) {
		boolean result = false;
		ItemDescription itemDescription = getItemAt(viewPosition);

		if (itemDescription != null) {
			viewHolder.bindPosition(viewPosition);
			int viewType = getItemViewType(itemDescription);
			switch (viewType) {
				case VIEW_TYPE_CARD_TIPS:
					((CardTipsViewHolder) viewHolder).setData((ItemDescriptionTips) itemDescription);
					result = true;
					break;
				case VIEW_TYPE_CARD_PREMIUM:
					((CardPremiumViewHolder) viewHolder).setData((ItemDescriptionPremium) itemDescription);
					result = true;
					break;
				default:
					result = false;
					break;
			}
		}

		return result;
	}

	private ItemDescription getItemAt(int position) {
		ItemDescription itemDescriptionAtPosition = null;
		for (ItemDescription itemDescription : itemDescriptions) {
			if (itemDescription.getPosition() == position) {
				itemDescriptionAtPosition = itemDescription;
				break;
			}
		}

		return itemDescriptionAtPosition;
	}

	private ItemDescription getOldItemAt(int position) {
		ItemDescription itemDescriptionAtPosition = null;
		for (ItemDescription itemDescription : oldItemDescriptions) {
			if (itemDescription.getPosition() == position) {
				itemDescriptionAtPosition = itemDescription;
				break;
			}
		}

		return itemDescriptionAtPosition;
	}

	/**
	 * Subtracts one for each card stored before cursorPosition. The loop stops at the first card
	 * at or after it, so cards must be in ascending order. Example: cards at 0 and 3 and adapter
	 * position 5 give 5 - 2 = cursor row 3.
	 */
	public int getVirtualCursorPosition(int cursorPosition) {
		int resultedPosition = cursorPosition;

		//Instertion des items dans le curseur au bon endroit.
		for (int i=0; i<itemDescriptions.size() && itemDescriptions.get(i).getPosition() < cursorPosition; i++) {
			resultedPosition--;
		}

		return resultedPosition;
	}

	public int getTotalItemCount(int cursorCount) {
	    // With an empty cursor, no cards are shown at all.
	    if (cursorCount == 0) return 0;
		return cursorCount + itemDescriptions.size();
	}

	public boolean removeItemAt(int position) {
		boolean result = false;

		ItemDescription item = getItemAt(position);
		if (item != null) {
            if (item instanceof ItemDescriptionTips) {
                // Saving the tip as off makes the next initItemDescriptions leave it out.
                PreferencesHelper.setCardTipsEnabled(context, ((ItemDescriptionTips)item).getTitle(), false);
            }
			itemDescriptions.remove(item);
			oldItemDescriptions.add(item);
			result = true;
		}

		return result;
	}

	/**
	 * Finds the removed card by its stored position and switches the tip back on. The card is
	 * inserted into itemDescriptions in ascending position order.
	 */
	public boolean undoRemoveItem(int position) {
		boolean result = false;

		ItemDescription item = getOldItemAt(position);
		if (item != null) {
			if (item instanceof ItemDescriptionTips) {
				PreferencesHelper.setCardTipsEnabled(context, ((ItemDescriptionTips)item).getTitle(), true);
			}
			oldItemDescriptions.remove(item);
			// Finds the first card at or after the restored position, which keeps the ascending
			// order that getVirtualCursorPosition relies on.
			int index = 0;
			while (index < itemDescriptions.size() && itemDescriptions.get(index).getPosition() < item.getPosition()) {
				index++;
			}
			itemDescriptions.add(index, item);
			result = true;
		}

		return result;
	}

	public SpanSize getSpanItem(int position) {
		ItemDescription item = getItemAt(position);
		// Cursor rows, which have no card, take one column.
		return item != null ? item.getSpanSize() : SpanSize.Unit;
	}
}
