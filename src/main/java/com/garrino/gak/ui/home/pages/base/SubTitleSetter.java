/*
 * Gives screens a way to show a subtitle view and provide its text.
 */
package com.garrino.gak.ui.home.pages.base;

public interface SubTitleSetter
{
    void showSubTitleTv();
    CharSequence getTextSubTitleTv();
}
