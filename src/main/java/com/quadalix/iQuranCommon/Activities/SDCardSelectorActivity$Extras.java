package com.quadalix.iQuranCommon.Activities;

/**
 * Intent extra keys returned by SDCardSelectorActivity.
 */
public final class SDCardSelectorActivity$Extras {
    /**
     * Absolute path of the chosen folder.
     */
    public static final String PATH = "path";
}
