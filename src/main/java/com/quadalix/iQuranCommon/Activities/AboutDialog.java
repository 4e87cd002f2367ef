/*
 * Dialog that fills its info text view with HTML read from a raw resource and makes the links in
 * it clickable in white. The constructor stores its context in a static field, and the static
 * readRawResource uses that field, so the helper works only after some AboutDialog has been built.
 */
package com.quadalix.iQuranCommon.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import com.quadalix.iQuranCommon.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutDialog extends Dialog
{

    private static Context  context     = null;


    public AboutDialog(Context context)
    {
        super(context);
        AboutDialog.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.iq_about_dialog);

        TextView tv = (TextView) findViewById(R.id.legal_text);

        tv = (TextView) findViewById(R.id.info_text);
        // Linkify.ALL scans the text already set from HTML for web addresses, emails, phone
        // numbers and map addresses and turns them into clickable links.
        tv.setText(Html.fromHtml(readRawResource(R.raw.info)));
        tv.setLinkTextColor(Color.WHITE);
        Linkify.addLinks(tv, Linkify.ALL);
    }

    /**
     * Reads the resource line by line and joins the lines with no separator, so words split across
     * two lines run together. If reading throws an IOException, the method returns null.
     */
    public static String readRawResource(int resourceID)
    {
        Resources resources = context.getResources();
        InputStream raw = resources.openRawResource(resourceID);

        InputStreamReader streamreader = new InputStreamReader(raw);
        BufferedReader bufferedreader = new BufferedReader(streamreader);
        StringBuilder stringBuilder = new StringBuilder();

        String line;
        String text = null;

        try
        {

            while ((line = bufferedreader.readLine()) != null)
            {
                stringBuilder.append(line);
            }

            text = stringBuilder.toString();
        }
        catch (IOException e)
        {
        }
        return text;
    }

}
