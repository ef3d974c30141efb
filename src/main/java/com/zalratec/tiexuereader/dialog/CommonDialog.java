/*
 * Wraps a styled Dialog holding a title, a message, a container for a custom view and two button
 * slots, each slot having a text button and an image button. The constructor inflates the layout
 * and configures the window once; the chained setters then change parts of that inflated tree, so
 * they work before or after show. Each button setter shows one style of button and hides both
 * buttons of the other style, and its listener receives the wrapped Dialog with BUTTON_NEGATIVE or
 * BUTTON_POSITIVE. Button taps do not dismiss the dialog; the listener or caller must call
 * dismiss.
 */
package com.zalratec.tiexuereader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;

public class CommonDialog
{

    private Context context;

    private Dialog dialog;// dialog对象

    private LinearLayout root;

    /**
     * Target of setView, which clears it before adding the new view.
     */
    private LinearLayout dialog_container;

    public CommonDialog(Context context)
    {
        this.context = context;
        dialog = new Dialog(context, R.style.MessageDialog); // 创建Dialog并设置样式主题
        Window window = dialog.getWindow(); // 得到对话框
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        // The window offset comes from the display size in pixels: on a 1080x1920 display x stays
        // 0 and y becomes 1920.
        int[] windowsWH = getDeviceWH(context); // 动态获取屏幕的宽高
        wl.x = 0; // 设置窗口位置
        wl.y = windowsWH[1];

        // The fresh LayoutParams replaces the window's attributes, leaving width and height to the
        // setLayout call after setContentView.
        window.setAttributes(wl);
        root = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.normal_dialog, null);
        dialog_container = (LinearLayout)root.findViewById(R.id.dialog_container);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        // Back press and outside touches cancel the dialog without calling any button listener;
        // only a listener given to setOnCancelListener sees that.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 获取屏幕宽高
     */
    private int[] getDeviceWH(Context context)
    {
        int[] deviceWH = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        deviceWH[0] = dm.widthPixels;
        deviceWH[1] = dm.heightPixels;
        return deviceWH;
    }

    public CommonDialog dismiss()
    {
        dialog.dismiss();
        return this;
    }

    /**
     * Hides both text buttons; a view that is INVISIBLE rather than VISIBLE is left as it is.
     */
    public void hiddenButton()
    {
        if (root.findViewById(R.id.btn_left).getVisibility() == View.VISIBLE)
        {
            root.findViewById(R.id.btn_left).setVisibility(View.GONE);
        }
        if (root.findViewById(R.id.btn_right).getVisibility() == View.VISIBLE)
        {
            root.findViewById(R.id.btn_right).setVisibility(View.GONE);
        }
    }

    /**
     * Hides both image buttons under the same rule: only VISIBLE ones become GONE.
     */
    public void hiddenImageButton()
    {
        if (root.findViewById(R.id.btn_left_img).getVisibility() == View.VISIBLE)
        {
            root.findViewById(R.id.btn_left_img).setVisibility(View.GONE);
        }
        if (root.findViewById(R.id.btn_right_img).getVisibility() == View.VISIBLE)
        {
            root.findViewById(R.id.btn_right_img).setVisibility(View.GONE);
        }
    }

    public boolean isShowing()
    {
        return dialog.isShowing();
    }

    /**
     * The message is parsed as HTML, so markup is rendered as styled text; gravity takes Gravity
     * constants and applies to the message view only.
     */
    public CommonDialog setHtmlMessage(String message, int gravity)
    {
        ((TextView)root.findViewById(R.id.normal_message)).setText(Html.fromHtml(message));
        ((TextView)root.findViewById(R.id.normal_message)).setGravity(gravity);
        return this;
    }

    public CommonDialog setIcon(int icon)
    {
        return this;
    }

    public CommonDialog setMessage(String message)
    {
        ((TextView)root.findViewById(R.id.normal_message)).setText(message);
        return this;
    }

    /**
     * Image-style negative button; hiding the text buttons first also hides a text positive button
     * set earlier, so setPositiveButton with a string followed by this call leaves the right text
     * button GONE, and both slots must use the same style to show two buttons.
     */
    public CommonDialog setNegativeButton(
            final DialogInterface.OnClickListener listener)
    {
        hiddenButton();
        // The split line is made visible only by the negative setters.
        root.findViewById(R.id.dlg_split_line).setVisibility(View.VISIBLE);
        root.findViewById(R.id.btn_left_img).setVisibility(View.VISIBLE);
        root.findViewById(R.id.btn_left_img).setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // The listener is called without a null check and receives the wrapped
                        // Dialog, so it can dismiss it through that interface; nothing here
                        // dismisses it.
                        listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
        return this;
    }

    /**
     * Text-style negative button; hides both image buttons, mirroring the image variant.
     */
    public CommonDialog setNegativeButton(String string,
            final DialogInterface.OnClickListener listener)
    {
        hiddenImageButton();
        root.findViewById(R.id.dlg_split_line).setVisibility(View.VISIBLE);
        root.findViewById(R.id.btn_left).setVisibility(View.VISIBLE);
        ((Button)root.findViewById(R.id.btn_left)).setText(string);
        root.findViewById(R.id.btn_left).setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
        return this;
    }

    /**
     * Changes only the left text button, so it has no visible effect once the image-style negative
     * setter is used.
     */
    public CommonDialog setNegativeButtonTextColor(int color)
    {
        ((Button)root.findViewById(R.id.btn_left)).setTextColor(color);
        return this;
    }

    /**
     * true shows the title and false hides it; title_line is left as it is, unlike in setTitle.
     */
    public CommonDialog setNoTitle(boolean hasTitle)
    {
        root.findViewById(R.id.title).setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonDialog setOnCancelListener(DialogInterface.OnCancelListener onCancelListener)
    {
        // A null listener is ignored rather than clearing one already set.
        if (onCancelListener != null && dialog != null)
        {
            dialog.setOnCancelListener(onCancelListener);
        }

        return this;
    }

    /**
     * Image-style positive button; unlike the negative setters it does not touch the split line.
     */
    public CommonDialog setPositiveButton(final DialogInterface.OnClickListener listener)
    {
        hiddenButton();
        root.findViewById(R.id.btn_right_img).setVisibility(View.VISIBLE);
        root.findViewById(R.id.btn_right_img).setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
        return this;
    }

    /**
     * Text-style positive button; the image buttons on both sides are hidden, so pair it with the
     * text-style negative setter.
     */
    public CommonDialog setPositiveButton(String string,
            final DialogInterface.OnClickListener listener)
    {
        hiddenImageButton();
        root.findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
        ((Button)root.findViewById(R.id.btn_right)).setText(string);
        root.findViewById(R.id.btn_right).setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
        return this;
    }

    public CommonDialog setTitle(String title)
    {
        // Null hides both the title and its divider line; any non-null string shows both.
        if (title == null)
        {
            root.findViewById(R.id.title).setVisibility(
                    android.view.View.GONE);
            root.findViewById(R.id.title_line).setVisibility(
                    android.view.View.GONE);
        }
        else
        {
            root.findViewById(R.id.title).setVisibility(
                    android.view.View.VISIBLE);
            root.findViewById(R.id.title_line).setVisibility(
                    android.view.View.VISIBLE);
            ((TextView)root.findViewById(R.id.title)).setText(title);
        }

        return this;
    }

    public CommonDialog setView(View view)
    {
        // Any previously added view is removed first, so only the latest call's view stays in the
        // container.
        dialog_container.removeAllViews();
        dialog_container.addView(view);
        return this;
    }

    public CommonDialog show()
    {
        dialog.show();
        return this;
    }
}
