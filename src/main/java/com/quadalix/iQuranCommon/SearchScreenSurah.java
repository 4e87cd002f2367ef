/*
 * Inherits everything from SearchScreen, adding no members of its own.
 */
package com.quadalix.iQuranCommon;

public class SearchScreenSurah extends SearchScreen {

}
