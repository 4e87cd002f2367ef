/*
 * Declares a subclass that adds no members, so it behaves exactly as SearchActivity.
 */
package com.quadalix.iQuranCommon.Activities;

public class SearchSurahActivity extends SearchActivity {

	
}
