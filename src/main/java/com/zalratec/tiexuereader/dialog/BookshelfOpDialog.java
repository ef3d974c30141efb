/*
 * Shows one bookshelf entry's title with detail, download, delete and cancel actions. Views are
 * looked up in onCreate, which runs when the dialog is first shown, so the title passed to the
 * constructor is applied only then. Detail, download and delete taps dismiss the dialog and hand
 * the tapped view to the caller's listener, which tells them apart by view id; cancel only
 * dismisses.
 */
package com.zalratec.tiexuereader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalratec.tiexuereader.R;

public class BookshelfOpDialog extends Dialog implements View.OnClickListener
{

    Context mContext;

    public interface BookshelfOpDialogListener
    {
        public void onClick(View v);
    }

    private TextView detail;

    private TextView delete;

    private TextView cancel;

    private TextView downloadManual;

    private TextView bookNameTextView;

    String mTitle;

    int mBookID;

    private BookshelfOpDialogListener listener;

    /**
     * The listener is called on every detail, download or delete tap without a null check, so it
     * must be non-null.
     */
    public BookshelfOpDialog(Context context, int theme, int bookID,
            String title, BookshelfOpDialogListener listner) {
        super(context, theme);
        this.listener = listner;
        mContext = context;
        mTitle = title;
        mBookID = bookID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookshelf_op_dialog);
        initView();
    }

    private void initView()
    {
        detail = (TextView)findViewById(R.id.bookshelf_op_book_detail);
        delete = (TextView)findViewById(R.id.bookshelf_op_delete);
        cancel = (TextView)findViewById(R.id.bookshelf_op_cancel);
        downloadManual = (TextView)findViewById(R.id.bookshelf_op_download);
        bookNameTextView = (TextView)findViewById(R.id.bookshelf_book_name);
        detail.setOnClickListener(this);
        downloadManual.setOnClickListener(this);
        delete.setOnClickListener(this);
        // Cancel gets its own listener, so it closes the dialog without reaching the caller's
        // listener.
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        bookNameTextView.setText(mTitle);
    }

    @Override
    public void onClick(View v)
    {
        dismiss();
        // The dialog is already dismissed when the listener runs.
        listener.onClick(v);
    }

}
