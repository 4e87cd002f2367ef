/*
 * Groups search results under a section id. The no-argument form starts with id 0 and an empty
 * list, and the other keeps the list it is given.
 */
package com.quadalix.iQuranCommon;

import java.util.ArrayList;

public class SearchResultsSection
{
    public int id;
    public ArrayList results;

    public SearchResultsSection()
    {
        results = new ArrayList();
    }

    public SearchResultsSection(int id, ArrayList results)
    {
        this.id = id;
        this.results = results;
    }
}
