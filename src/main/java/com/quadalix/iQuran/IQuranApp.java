/*
 * Application subclass that runs QuranContext.init at start and keeps a static reference to
 * itself. The static getters hand out that object and its QuranController, and both see null until
 * onCreate has run.
 */
package com.quadalix.iQuran;

import android.app.Application;

import com.quadalix.iQuranCommon.QuranContext;
import com.quadalix.iQuranCommon.data.QuranController;

public class IQuranApp extends Application
{
    private static IQuranApp instance;


    @Override
    public void onCreate()
    {
        super.onCreate();
        QuranContext.init(this);
        instance = this;
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }

    public static IQuranApp getInstance()
    {
        return instance;
    }

    public static QuranController getQuranController()
    {
        return QuranController.getInstance(instance);
    }
}
