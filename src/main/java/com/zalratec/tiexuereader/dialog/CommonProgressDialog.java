/*
 * Wraps a ProgressDialog whose content is replaced by a CommonLoadingView, with setters that
 * mostly pass straight through to it. Construction already shows the dialog, so both constructors
 * and the static show helper leave it on screen, and show() only shows it again after a dismiss.
 * setMessage writes to a text view inside the loading view, while setTitle goes to the
 * ProgressDialog's own title.
 */
package com.zalratec.tiexuereader.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;
import com.zalratec.tiexuereader.widget.CommonLoadingView;

public class CommonProgressDialog
{   
    private ProgressDialog pd;
    
    private Context context;
    
    private TextView title;

    public CommonProgressDialog(Context context)
    {
        this.context = context;
        init();
    }

    public CommonProgressDialog(Context context, int flow)
    {
        this.context = context;
        init();
    }

    private void init()
    {
        pd = new ProgressDialog(context);
        // show runs before setContentView, so the dialog is created first and the loading view
        // then takes over its content.
        pd.show();
        CommonLoadingView loadingView = new CommonLoadingView(context);
        pd.setContentView(loadingView);
        // The text view is looked up in the loading view itself, and setMessage depends on it
        // being found.
        title = (TextView)loadingView.findViewById(R.id.txtTitleName);
    }

    /**
     * Matches the ProgressDialog.show parameters; the dialog is already visible when these setters
     * run.
     */
    public static CommonProgressDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable)
    {
        CommonProgressDialog pd = new CommonProgressDialog(context);
        pd.setTitle(title);
        pd.setMessage(message);
        pd.setIndeterminate(indeterminate);
        pd.setCancelable(cancelable);
        return pd;
    }

    public void cancel()
    {
        pd.cancel();
    }

    public void dismiss()
    {
        pd.dismiss();
    }

    public boolean isShowing()
    {
        return pd.isShowing();
    }

    public void setCancelable(boolean cancelable)
    {
        pd.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel)
    {
        pd.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Replacing the content drops the loading view, while setMessage still writes to the text view
     * found in init.
     */
    public void setContentView(int layoutResID)
    {
        pd.setContentView(layoutResID);
    }

    public void setContentView(View view)
    {
        pd.setContentView(view);
    }

    public void setIndeterminate(boolean indeterminate)
    {
        pd.setIndeterminate(indeterminate);
    }

    public void setMax(int max)
    {
        pd.setMax(max);
    }

    public void setMessage(CharSequence message)
    {   
        title.setText(message);
    }
    
    /**
     * Called when the dialog is cancelled by cancel(), or by back press or an outside touch when
     * cancelable, but not by dismiss().
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener){
        pd.setOnCancelListener(cancelListener);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyLinster){
        pd.setOnKeyListener(onKeyLinster);
    }
    
    public void setProgress(int value)
    {
        pd.setProgress(value);
    }

    public void setProgressStyle(int style)
    {
        pd.setProgressStyle(style);
    }

    public void setTitle(CharSequence title)
    {
        pd.setTitle(title);
    }

    public void show()
    {
        pd.show();
    }
}
