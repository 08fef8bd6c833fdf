/*
 * Adapts an EditText and a Button to FormFieldView: getText reads the typed text from the
 * EditText, while setText, setClickable and isClickable all act on the Button.
 */
package com.eltevio.dgc.view.impl;

import android.widget.Button;
import android.widget.EditText;

import com.eltevio.dgc.util.DrawableUtil;
import com.eltevio.dgc.view.contract.FormFieldView;

import selnotia.imgtop.R;

public class ButtonFieldView implements FormFieldView{

    private EditText editText;
    private Button button;

    public ButtonFieldView(EditText editText,Button button){
        this.editText = editText;
        this.button = button;

    }

    @Override
    public boolean isClickable() {
        return button.isClickable();
    }

    @Override
    public void setClickable(boolean clickable) {
        // Besides clickability, the background changes with the state: the common button selector
        // when enabled, the un-chosen style when disabled. In the enabled case the drawable from
        // DrawableUtil is set after the resource, so it is the background that remains.
        button.setClickable(clickable);
        if(clickable){
            button.setClickable(true);
            button.setBackgroundResource(R.drawable.oc_common_btn_selector);
            button.setBackgroundDrawable(DrawableUtil.getDrawable("oc_common_btn_selector"));
        }else{
            button.setClickable(false);
            button.setBackgroundResource(R.drawable.oc_corners_green_un_chose_bg);
        }
    }

    @Override
    public String getText() {
        return editText.getText().toString();
    }

    @Override
    public void setText(String code) {
        button.setText(code);
    }
}
