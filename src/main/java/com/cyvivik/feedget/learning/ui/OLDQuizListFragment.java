/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.cyvivik.feedget.learning.ui;

public class OLDQuizListFragment {

}
