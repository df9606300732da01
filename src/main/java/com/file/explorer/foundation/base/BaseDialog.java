package com.file.explorer.foundation.base;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.file.explorer.foundation.R;

/**
 * Dialog with the shared BaseDialog style: no title, transparent window background.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context, R.style.BaseDialog);
    }
}
