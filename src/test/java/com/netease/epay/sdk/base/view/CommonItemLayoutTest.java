/*
 * Builds CommonItemLayout rows straight from Robolectric attribute sets, as an inflated layout
 * would hand them over, and reads back the child views each row fills in: key and value text,
 * gravity, padding and which icons show. The second test puts a row in the host's window, gives it
 * tip text and follows the tip icon to the dialog fragment it opens. After each click the test
 * idles the main looper so the fragment transaction has committed before the fragment manager is
 * searched by tag.
 */
package com.netease.epay.sdk.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The key/value row as an app's layout declares it, and its tip dialog. */
@RunWith(RobolectricTestRunner.class)
public class CommonItemLayoutTest {
    /**
     * A field initializer runs for each test method's new instance, so every test gets its own
     * set-up activity and fragment manager.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void attributesShapeTheRow() {
        // Values are strings, as in layout XML; "true" turns each boolean attribute on.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.epaysdk_itemKey, "银行卡")
                .addAttribute(R.attr.epaysdk_itemValue, "招商银行 尾号0004")
                .addAttribute(R.attr.epaysdk_itemKeyAlignTop, "true")
                .addAttribute(R.attr.epaysdk_itemValueAlignLeft, "true")
                .addAttribute(R.attr.epaysdk_itemNextVisible, "true").build();
        CommonItemLayout row = new CommonItemLayout(host, attrs);
        TextView key = row.findViewById(R.id.tvName);
        TextView value = row.findViewById(R.id.tvTips);
        assertEquals("银行卡", key.getText().toString());
        assertEquals("招商银行 尾号0004", value.getText().toString());
        // The mask keeps only the vertical part of the gravity, so horizontal bits set on the key
        // don't change the result.
        assertEquals(Gravity.TOP, key.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        // itemKeyAlignTop also pads the key by 15dp, checked in pixels: at density 1.0 that is 15
        // px, at 2.0 it is 30.
        assertEquals(Math.round(15 * host.getResources().getDisplayMetrics().density), key.getPaddingTop());
        assertEquals(Gravity.LEFT, value.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivNext).getVisibility());
        // The tip icon is gone because no tip content has been set yet.
        assertEquals(View.GONE, row.findViewById(R.id.ivShowTip).getVisibility());

        // Unset attributes: key and value shown, value on the right, no arrow; hidden parts stay hidden.
        row = new CommonItemLayout(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.epaysdk_itemKey, "手机号")
                .addAttribute(R.attr.epaysdk_itemValueVisible, "false").build());
        key = row.findViewById(R.id.tvName);
        assertEquals(View.VISIBLE, key.getVisibility());
        // Without itemKeyAlignTop the key is centred vertically instead.
        assertEquals(Gravity.CENTER_VERTICAL, key.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(View.GONE, row.findViewById(R.id.tvTips).getVisibility());
        // The value keeps its right gravity while it is gone.
        assertEquals(Gravity.RIGHT, ((TextView) row.findViewById(R.id.tvTips)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.GONE, row.findViewById(R.id.ivNext).getVisibility());
        // With only itemKeyVisible false set, the key row is hidden too.
        row = new CommonItemLayout(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.epaysdk_itemKeyVisible, "false").build());
        assertEquals(View.GONE, row.findViewById(R.id.tvName).getVisibility());
    }

    @Test
    public void tipIconOpensTheTipDialog() {
        CommonItemLayout row = new CommonItemLayout(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.epaysdk_itemKey, "优惠").build());
        host.setContentView(row);
        row.setShowTipContent("每笔订单限用一张优惠券");
        View tip = row.findViewById(R.id.ivShowTip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The click only queues the dialog's transaction; idling commits it so findFragmentByTag
        // can see it.
        tip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("TitleMessageFragment")).requireView();
        assertEquals("每笔订单限用一张优惠券", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // btn_right closes the dialog, and after the next idle the tag no longer resolves.
        dialog.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("TitleMessageFragment"));

        // An empty tip string hides the icon again.
        row.setShowTipContent("");
        assertEquals(View.GONE, tip.getVisibility());
    }
}
