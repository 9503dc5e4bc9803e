/*
 * Builds one row from the epaysdk_item_common layout: a name label, a value label, an arrow icon
 * and an optional tip icon. Both constructors call init first, so the four child views exist
 * before any setter or attribute code uses them. The XML constructor then applies styled
 * attributes for text, visibility and alignment. The setters change the text, the arrow or the tip
 * content later. Non-empty tip content makes the tip icon open a message dialog fragment when
 * tapped.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;

public class CommonItemLayout extends LinearLayout {
    private TextView tvName;
    private TextView tvTips;
    private ImageView ivNext;
    private ImageView ivShowTip;

    public CommonItemLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the row's children directly to this
        // LinearLayout, so the findViewById lookups below find them.
        inflate(getContext(), R.layout.epaysdk_item_common, this);
        tvName = findViewById(R.id.tvName);
        tvTips = findViewById(R.id.tvTips);
        ivNext = findViewById(R.id.ivNext);
        ivShowTip = findViewById(R.id.ivShowTip);
    }

    public void setKey(String key) {
        tvName.setText(key);
    }

    public void setKeyValue(String key, String value) {
        tvName.setText(key);
        tvTips.setText(value);
    }

    public void setNextVisible(boolean isVisible) {
        ivNext.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Null or empty content hides the tip icon. Any other text shows the icon and replaces the
     * previous listener, so calling again with new text changes what the dialog will show.
     */
    public void setShowTipContent(final String content) {
        if (!TextUtils.isEmpty(content)) {
            ivShowTip.setVisibility(View.VISIBLE);
            ivShowTip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast requires the row to sit inside a FragmentActivity. The dialog is
                    // built on each tap from the content captured when the listener was set.
                    FragmentActivity context = (FragmentActivity) view.getContext();
                    TitleMessageFragment fragment = new TitleMessageFragment.Builder().setMsg(content).build();
                    // The fragment's simple class name is used as its tag.
                    LogicUtil.showFragmentKeepAll(fragment, fragment.getClass().getSimpleName(), context);
                }
            });
        } else {
            ivShowTip.setVisibility(View.GONE);
        }
    }

    public void setValue(String value) {
        tvTips.setText(value);
    }


    public CommonItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // The attributes are read after init so their values can go straight onto existing views.
        // The array is recycled once all seven values have been read.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.epaysdk_CommonItem, 0, 0);
        String itemKey = ta.getString(R.styleable.epaysdk_CommonItem_epaysdk_itemKey); //key
        // When an attribute is absent, the defaults give a visible, vertically centred key, a
        // visible right-aligned value and a hidden arrow.
        boolean itemKeyVisible = ta.getBoolean(R.styleable.epaysdk_CommonItem_epaysdk_itemKeyVisible, true); //key是否可见
        boolean itemKeyAlignTop = ta.getBoolean(R.styleable.epaysdk_CommonItem_epaysdk_itemKeyAlignTop, false);//key是否顶部对齐

        String itemValue = ta.getString(R.styleable.epaysdk_CommonItem_epaysdk_itemValue); //value
        boolean itemValueVisible = ta.getBoolean(R.styleable.epaysdk_CommonItem_epaysdk_itemValueVisible, true); //value是否可见
        boolean itemValueAlignLeft = ta.getBoolean(R.styleable.epaysdk_CommonItem_epaysdk_itemValueAlignLeft, false);//value是否靠左

        boolean itemNextVisible = ta.getBoolean(R.styleable.epaysdk_CommonItem_epaysdk_itemNextVisible, false);//箭头是否可见
        ta.recycle();

        tvName.setText(itemKey);
        tvName.setVisibility(itemKeyVisible ? View.VISIBLE : View.GONE);
        if (itemKeyAlignTop) {
            tvName.setGravity(Gravity.TOP);
            // Top gravity alone would pin the text to the row's edge, so 15dp of top padding is
            // added. Left and bottom padding become 0 and the current right padding is kept.
            final int p = UiUtil.dp2px(getContext(), 15);
            tvName.setPadding(0, p, tvName.getPaddingRight(), 0);
        } else {
            tvName.setGravity(Gravity.CENTER_VERTICAL);
        }

        tvTips.setText(itemValue);
        tvTips.setVisibility(itemValueVisible ? View.VISIBLE : View.GONE);
        if (itemValueAlignLeft) {
            tvTips.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            tvTips.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        ivNext.setVisibility(itemNextVisible ? View.VISIBLE : View.GONE);
    }


}
