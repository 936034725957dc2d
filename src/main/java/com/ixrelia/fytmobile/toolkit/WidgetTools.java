/*
 * Static helpers that build alert dialogs whose OK button just closes them unless a listener is
 * given.
 */
package com.ixrelia.fytmobile.toolkit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixrelia.fytmobile.R;

public class WidgetTools 
{
    /**
     * The title is always the app name. If the first optional flag is true, the dialog is shown
     * and null is returned. Otherwise the builder is returned unshown so callers can change
     * buttons and call show, as UpdateToolkit does.
     */
    public static  AlertDialog.Builder MessageBox(Context context,String strMessage,boolean... isShow)
    {
        AlertDialog.Builder alertDialog = new  AlertDialog.Builder(context)
        .setMessage(strMessage)
        .setTitle(context.getString(R.string.fyt_app_name))
        .setPositiveButton(context.getString(R.string.btn_OK_text), null);
        if(isShow.length > 0 && isShow[0])
        {
            alertDialog.show();
            alertDialog = null;
        }
        return alertDialog;
    }
    
    public static void MessageBox(Context context,String title,String strMessage)
    {
        AlertDialog.Builder alertDialog = new  AlertDialog.Builder(context)
        .setMessage(strMessage)
        .setTitle(title)
        .setPositiveButton(context.getString(R.string.btn_OK_text), null);
        alertDialog.show();
    }
    /**
     * Same as the titled MessageBox, but the given listener handles the OK click.
     */
    public static void MessageBoxWithInterface(Context context,String title,String strMessage,android.content.DialogInterface.OnClickListener listner)
    {
        AlertDialog.Builder alertDialog = new  AlertDialog.Builder(context)
        .setMessage(strMessage)
        .setTitle(title)
        .setPositiveButton(context.getString(R.string.btn_OK_text), listner);
        alertDialog.show();
    }
}
