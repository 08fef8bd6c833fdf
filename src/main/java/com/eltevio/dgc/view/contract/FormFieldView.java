package com.eltevio.dgc.view.contract;

/**
 * Description:表单中的字段视图
 */

public interface FormFieldView {

    /**
     * 上传字段的内容
     */
    String getText();

    /**
     * 设置文字内容
     */
    void setText(String code);

    /**
     * 设置 button 是否生效
     */
    void setClickable(boolean clickable);

    /**
     * button是否生效
     */
    boolean isClickable();
}
