/*
 * Keeps recent search queries under AUTHORITY for search suggestions, in query-only mode.
 */
package com.syledor.tapatalkmochi.directory;

import android.content.SearchRecentSuggestionsProvider;

/** The recent searches; the settings screen clears them. */
public class SearchDirectorySuggestionProvider extends SearchRecentSuggestionsProvider {
	/**
	 * Must match the authority the provider is declared with.
	 */
	public static final String AUTHORITY = "com.syledor.tapatalkmochi.directory.SearchDirectorySuggestionProvider";

	public SearchDirectorySuggestionProvider() {
		setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
	}
}
