/*
 * A dialog where the user types a crop width and height, prefilled with the current size. When the
 * crop view has a fixed aspect ratio, editing one field rewrites the other to match, and two flags
 * stop the pair of text watchers from feeding each other. On OK both values are parsed and checked
 * against the crop view's minimum result size and the given maximums; only values inside both
 * ranges reach the CropSizeListener, after which the dialog closes.
 */
package ui.dialog3;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.util.Pair;

import com.prisario.photoeditor.view.crop.CropImageView;
import com.task.notes.R;

import net.calrorex.notes.activity.base.BaseActivity;

import ui.dialog2.BaseDialog;

import utils.KeyboardUtil;
import utils.ToastUtils;

/**
 * 用户自定义裁切大小
 */
public class CropSizeDialog extends BaseDialog implements View.OnClickListener {

    private int maxWidth;

    private int maxHeight, currentWidth, currentHeight;

    private AppCompatEditText widthEdit, heightEdit;

    private CropSizeListener sizeListener;

    private CropImageView cropImageView;

    /**
     * syncingWidth is true while the width watcher runs, so the height watcher fired by its
     * setText skips writing back to the width, and the reverse for syncingHeight; without them
     * each edit would bounce between the fields.
     */
    private boolean syncingWidth, syncingHeight;

    /**
     * 构造器
     *
     * @param activity BaseActivity
     */
    public CropSizeDialog(BaseActivity activity, int maxWidth, int maxHeight, int width, int height, CropImageView cropImageView) {
        super(activity);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.currentWidth = width;
        this.currentHeight = height;
        this.cropImageView = cropImageView;
    }

    /**
     * 设置布局
     *
     * @param view 布局
     */
    @Override
    protected void setBodyView(View view) {
        widthEdit = view.findViewById(R.id.et_width);
        heightEdit = view.findViewById(R.id.et_height);
        //添加数据到对应的文本框
        widthEdit.setText(String.valueOf(currentWidth));
        heightEdit.setText(String.valueOf(currentHeight));
        //点击文本输入框弹出键盘
        widthEdit.setOnClickListener(this);
        heightEdit.setOnClickListener(this);

        //文本输入，此时输入的是宽度
        widthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                syncingWidth = true;
                String trim = s.toString().trim();
                // An emptied field counts as 0, so parseInt gets "0" instead of "" and the other
                // field becomes 0.
                if (trim.length() == 0) {
                    trim = "0";
                }
                //固定比例时按宽度同步计算高度
                if (cropImageView.isFixAspectRatio() && !syncingHeight) {
                    Pair<Integer, Integer> apt = cropImageView.getAspectRatio();
                    float f = apt.first * 1.0f / apt.second;
                    // Height is width divided by the ratio, rounded half up by adding 0.5 before
                    // truncating. Example: ratio 3:2 and width 1001 give 1001/1.5 = 667.33, plus
                    // 0.5 is 667.83, stored as 667.
                    heightEdit.setText(String.valueOf((int) ((Integer.parseInt(trim) / f) + 0.5f)));
                }
                syncingWidth = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //文本输入，此时输入的是高度
        heightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                syncingHeight = true;
                String trim = s.toString().trim();
                if (trim.length() == 0) {
                    trim = "0";
                }
                if (cropImageView.isFixAspectRatio() && !syncingWidth) {
                    Pair<Integer, Integer> apt = cropImageView.getAspectRatio();
                    //设定宽高的比例
                    float f = apt.first * 1.0f / apt.second;
                    // Width is height times the ratio, rounded the same way. Example: ratio 3:2
                    // and height 667 give 1000.5, plus 0.5 is 1001.
                    widthEdit.setText(String.valueOf((int) ((Integer.parseInt(trim) * f) + 0.5f)));
                }
                syncingHeight = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    //关闭当前对话框
    @Override
    public void dismiss() {
        //关闭当前键盘
        KeyboardUtil.hideSoftInput(widthEdit, activity);
        super.dismiss();
    }

    /**
     * 获取布局ID
     *
     * @return 布局ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_crop_size;
    }

    /**
     * 点击事件
     *
     * @param view 被点击的View
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.et_width) {
            // The cursor is moved to the end of the text before the keyboard is shown.
            widthEdit.setSelection(widthEdit.getText().length());
            KeyboardUtil.showSoftInput(widthEdit, activity);
        } else if (id == R.id.et_height) {
            heightEdit.setSelection(heightEdit.getText().length());
            //显示当前键盘
            KeyboardUtil.showSoftInput(heightEdit, activity);
        } else if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_ok) {
            // If width fails to parse, height is not parsed either and both stay 0; if only height
            // fails, it stays 0. A 0 then fails the minimum check unless that minimum is 0 or
            // less.
            int width = 0, height = 0;
            try {
                width = Integer.parseInt(widthEdit.getText().toString());
                height = Integer.parseInt(heightEdit.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Width must lie between the crop view's minimum result width and maxWidth, both
            // inclusive; the toast shows the range as "min*max".
            if (width > maxWidth || width < cropImageView.getMinCropResultWidth()) {
                ToastUtils.show(activity, activity.getString(R.string.p_crop_set_width_failed, cropImageView.getMinCropResultWidth() + "*" + maxWidth));
                return;
            }

            if (height > maxHeight || height < cropImageView.getMinCropResultHeight()) {
                ToastUtils.show(activity, activity.getString(R.string.p_crop_set_height_failed, cropImageView.getMinCropResultHeight() + "*" + maxHeight));
                return;
            }

            if (null != sizeListener) {
                sizeListener.onSizeConfirmed(width, height);
            }
            dismiss();
        }
    }

    //设置尺寸确认监听
    public void setSizeListener(CropSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }


    //尺寸确认回调
    public interface CropSizeListener {
        void onSizeConfirmed(int width, int height);
    }

}
