/*
 * Abstract, mutable holder for a list item's position, position type and span size, which
 * subclasses inherit and can change through setters.
 */
package com.cyvivik.feedget.learning.model;

import com.cyvivik.feedget.learning.utils.ManagerViewHolder;

public abstract class ItemDescription
{
    private int position;
    private ManagerViewHolder.TypePosition typePosition;
    private ManagerViewHolder.SpanSize spanSize;

    public ItemDescription(int position, ManagerViewHolder.TypePosition typePosition, ManagerViewHolder.SpanSize spanSize)
    {
        this.position = position;
        this.typePosition = typePosition;
        this.spanSize = spanSize;
    }

    public ManagerViewHolder.TypePosition getTypePosition()
    {
        return typePosition;
    }

    public void setTypePosition(ManagerViewHolder.TypePosition typePosition)
    {
        this.typePosition = typePosition;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public ManagerViewHolder.SpanSize getSpanSize()
    {
        return spanSize;
    }

    public void setSpanSize(ManagerViewHolder.SpanSize spanSize)
    {
        this.spanSize = spanSize;
    }
}
