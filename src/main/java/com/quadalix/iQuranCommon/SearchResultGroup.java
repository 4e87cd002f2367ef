/*
 * Holds a group id and a raw result list that starts out empty.
 */
package com.quadalix.iQuranCommon;

import java.util.ArrayList;

public class SearchResultGroup {
	public ArrayList results;
	public int groupId;
	
	public SearchResultGroup() {
		results = new ArrayList();
	}
}
