/*
 * Empty class with no members or behaviour of its own.
 */
package com.cyvivik.feedget.learning.ui;

public class OLDLessonListFragment {}
