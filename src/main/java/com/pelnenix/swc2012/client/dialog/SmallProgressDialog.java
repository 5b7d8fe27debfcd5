package com.pelnenix.swc2012.client.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.pelnenix.swc2012.R;

/**
 * A small indeterminate spinner, shown while a list loads. The back key cancels it.
 */
public class SmallProgressDialog extends ProgressDialog {

    public SmallProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_small_progress);
    }
}
