/*
 * Shows a styled message dialog with an OK image and a cancel image, sized full width and content
 * height, and reports which image was tapped to an optional BottomTipClickHandler. The constructor
 * builds the Dialog, inflates the layout and wires both images before any setter runs, so
 * setMessage and setClickListener can be chained before or after show. Each tap calls the handler
 * first and then dismisses the dialog.
 */
package com.zalratec.tiexuereader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;

public class BaseBottomCommonDialog implements View.OnClickListener
{

    private Context context;

    private Dialog dialog;// dialog对象

    private LinearLayout root;

    private TextView msgTextView;

    private ImageView okImageView;

    private ImageView cancelImageView;

    public BaseBottomCommonDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.MessageDialog); // 创建Dialog并设置样式主题
        Window window = dialog.getWindow(); // 得到对话框
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        // The window offset comes from the display size in pixels: on a 1080x1920 display x stays
        // 0 and y becomes 1920.
        int[] windowsWH = getDeviceWH(context); // 动态获取屏幕的宽高
        wl.x = 0; // 设置窗口位置
        wl.y = windowsWH[1];

        // A fresh LayoutParams replaces the window's attributes as a whole, so width and height
        // are left to the setLayout call after setContentView.
        window.setAttributes(wl);
        root = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.base_bottom_normal_dialog, null);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        // Back press or an outside touch cancels the dialog without passing through onClick, so
        // the handler gets no callback in those cases.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        init();
    }

    private void init()
    {
        msgTextView = (TextView)root.findViewById(R.id.normal_message);
        okImageView = (ImageView)root.findViewById(R.id.btn_ok_img);
        cancelImageView = (ImageView)root.findViewById(R.id.btn_cancel_img);
        okImageView.setOnClickListener(this);
        cancelImageView.setOnClickListener(this);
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

    public BaseBottomCommonDialog dismiss()
    {
        dialog.dismiss();
        return this;
    }

    public boolean isShowing()
    {
        return dialog.isShowing();
    }

    public BaseBottomCommonDialog setMessage(String text)
    {
        msgTextView.setText(text);
        return this;
    }

    /**
     * Null until setClickListener is called; onClick checks for null, so taps still dismiss the
     * dialog when no handler is set.
     */
    private BottomTipClickHandler clickHandler;

    public BaseBottomCommonDialog setClickListener(
            BottomTipClickHandler dialogClickHandler)
    {
        clickHandler = dialogClickHandler;
        return this;
    }

    public BaseBottomCommonDialog show()
    {
        dialog.show();
        return this;
    }

    @Override
    public void onClick(View v)
    {
        // Only the two images are registered with this listener, so the default branch handles the
        // cancel image.
        switch (v.getId())
        {
            case R.id.btn_ok_img:
                if (clickHandler != null)
                    clickHandler.onOkClick();
                break;

            default:
                if (clickHandler != null)
                    clickHandler.onCancelClick();
                break;
        }
        // Dismissal follows the callback on both paths, so the handler runs while the dialog is
        // still showing.
        dialog.dismiss();
    }

    public interface BottomTipClickHandler
    {
        void onOkClick();

        void onCancelClick();
    }
}
