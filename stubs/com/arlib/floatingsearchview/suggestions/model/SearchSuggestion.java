// Stand-in for arlib FloatingSearchView (not served here): the suggestion type passed to OnSearchListener.onSuggestionClicked.
package com.arlib.floatingsearchview.suggestions.model;

/** A search suggestion. The stand-in view shows no suggestions, so it never reports one. */
public interface SearchSuggestion {
}
