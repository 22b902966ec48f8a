// Stands in for com.andreabaccega.widget.FormEditText (android-form-edittext)
package com.andreabaccega.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * With no test type set, the library's default check is that the field is not empty.
 */
public class FormEditText extends AppCompatEditText {
    public FormEditText(Context context) {
        super(context);
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean testValidity() {
        if (!TextUtils.isEmpty(getText())) return true;
        setError("This field cannot be blank");
        return false;
    }
}
