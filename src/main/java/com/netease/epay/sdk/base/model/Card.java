package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One of the user's signed bank cards, as the host app hands it in the route's JSON. Parcelable
 * because card lists travel in fragment arguments.
 */
public class Card implements Parcelable {
    public String cardNoTail;
    public String bankId;
    public String bankName;
    /** "credit" or "debit". */
    public String cardType;
    public String bankAccountName;
    private String mobilePhone;
    private String bankQuickPayId;
    /** The server holds the full card number, so the user needn't type it again. */
    private boolean cardNoComplete;

    public Card() {
    }

    protected Card(Parcel in) {
        cardNoTail = in.readString();
        bankId = in.readString();
        bankName = in.readString();
        cardType = in.readString();
        bankAccountName = in.readString();
        mobilePhone = in.readString();
        bankQuickPayId = in.readString();
        cardNoComplete = in.readInt() == 1;
    }

    public boolean cardComplete() {
        return cardNoComplete;
    }

    /** The (masked) phone the card was signed with. */
    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getBankQuickPayId() {
        return bankQuickPayId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNoTail);
        dest.writeString(bankId);
        dest.writeString(bankName);
        dest.writeString(cardType);
        dest.writeString(bankAccountName);
        dest.writeString(mobilePhone);
        dest.writeString(bankQuickPayId);
        dest.writeInt(cardNoComplete ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
