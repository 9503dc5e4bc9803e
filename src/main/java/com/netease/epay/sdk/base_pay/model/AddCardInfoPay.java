package com.netease.epay.sdk.base_pay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer of the pay module's sign SMS request: like AddCardInfo, plus the order's amounts.
 */
public class AddCardInfoPay {
    public String quickPayId;
    public String attach;
    public Amount amount;

    /** The order amount and what the user really pays after discounts, in yuan. */
    public static class Amount implements Parcelable {
        public String orderAmount;
        public String payAmount;

        public Amount() {
        }

        protected Amount(Parcel in) {
            orderAmount = in.readString();
            payAmount = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(orderAmount);
            dest.writeString(payAmount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Amount> CREATOR = new Creator<Amount>() {
            @Override
            public Amount createFromParcel(Parcel in) {
                return new Amount(in);
            }

            @Override
            public Amount[] newArray(int size) {
                return new Amount[size];
            }
        };
    }
}
