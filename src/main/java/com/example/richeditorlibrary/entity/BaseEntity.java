/*
 * Serializable model for one block of the rich editor. It holds the text content, indentation,
 * focus and selection state, a text-form code and a layout-form code. It also has a slot for
 * optional form-specific data. The constructor that takes a form stores the enum's int code and
 * creates only the sub-object for that form. It marks audio, divider and image blocks as non-text,
 * and leaves every other sub-object null. Callers must therefore check the form code before
 * reading a sub-object. The nested classes are plain serializable holders for that per-form data.
 */
package com.example.richeditorlibrary.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {

    /**
     * Fixes the serialized class version; changing it makes previously serialized instances fail
     * to deserialize.
     */
    private static final long serialVersionUID = -7126079668558075214L;
    private static final long serializableID = 123456789L;

    public int spanStandWidth;

    public int index;//文本的索引
    public int selectIndex;
    public String content = "";//文本的内容
    public int indentCount;//段首缩进个数
    public boolean isText = true;//判断是否是文本
    public boolean shouldFocus;//获取焦点
    public boolean needSetLeftMargin = true;

    /**
     * Stores RichTextForm.value() as an int rather than the enum; getEditType and setEditType read
     * and write this field.
     */
    public int richTextform;//确定编辑类型
    /**
     * Defaults to 0, which is the code of RichLayoutForm.RICH_LAYOUT_LEFT.
     */
    public int richLayoutForm;//确定布局方式

    public TitleEntity titleEntity;
    public AudioEntity audioEntity;
    public ImageEntity imageEntity;
    public DivideEntity divideEntity;
    public NumListEntity numEntity;
    public CheckListEntity checkEntity;
    public PointListEntity pointEntity;

    public String getContent() {
        return content;
    }

    public int getEditType() {
        return richTextform;
    }

    public int getIndentCount() {
        return indentCount;
    }

    public int getIndex() {
        return index;
    }

    public int getRichLayoutForm() {
        return richLayoutForm;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public int getSpanStandWidth() {
        return spanStandWidth;
    }

    public boolean isNeedSetLeftMargin() {
        return needSetLeftMargin;
    }

    public boolean isShouldFocus() {
        return shouldFocus;
    }

    public boolean isText() {
        return isText;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEditType(int richTextform) {
        this.richTextform = richTextform;
    }

    public void setIndentCount(int indentCount) {
        this.indentCount = indentCount;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNeedSetLeftMargin(boolean needSetLeftMargin) {
        this.needSetLeftMargin = needSetLeftMargin;
    }

    public void setRichLayoutForm(int richLayoutForm) {
        this.richLayoutForm = richLayoutForm;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public void setShouldFocus(boolean shouldFocus) {
        this.shouldFocus = shouldFocus;
    }

    public void setSpanStandWidth(int spanStandWidth) {
        this.spanStandWidth = spanStandWidth;
    }

    /**
     * Produces a normal text block: code 0, isText true, and every sub-object null.
     */
    public BaseEntity() {
        richTextform = RichTextForm.RICH_TEXT_NORMAL.value();
    }

    public BaseEntity(RichTextForm richTextForm) {
        // A null form throws NullPointerException here, before the switch is reached.
        richTextform = richTextForm.value();
        // RICH_TEXT_NORMAL and RICH_TEXT_POINT fall to the default branch, so no sub-object is
        // created for them.
        switch (richTextForm) {
            case RICH_TEXT_TITLE:
                titleEntity = new TitleEntity();
                break;
            case RICH_TEXT_AUDIO:
                audioEntity = new AudioEntity();
                // isText is cleared only for the audio, divider and image forms; all other forms
                // keep the default true.
                isText = false;
                break;
            case RICH_TEXT_CHECK:
                checkEntity = new CheckListEntity();
                break;
            case RICH_TEXT_DIVIDE:
                divideEntity = new DivideEntity();
                isText = false;
                break;
            case RICH_TEXT_IMAGE:
                imageEntity = new ImageEntity();
                isText = false;
                break;
            case RICH_TEXT_NUM:
                numEntity = new NumListEntity();
                break;
            default:
                break;
        }
    }

    public static class AudioEntity implements Serializable {
        public String time;
        /**
         * The duration is kept as a long beside the time string; nothing in this class links the
         * two values.
         */
        public long duration;
    }

    public static class ImageEntity implements Serializable {

    }

    public static class TitleEntity implements Serializable {
        public int titleForm;
        public boolean isSwitch;
        public int transformFrom;//转换前的类型
    }

    public static class DivideEntity implements Serializable {

    }

    public static class CheckListEntity implements Serializable {
        public boolean isChecked;
    }

    public static class PointListEntity implements Serializable {

    }

    public static class NumListEntity implements Serializable {
        public int serialNumber;
    }
}
