package com.quanorix.ems.antispam;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rule data that can travel in a Parcel. Only the allow flags are parcelled, not the contact.
 */
public class AntispamRulesListData extends AntispamRulesListBase implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AntispamRulesListDataCreator();

	public AntispamRulesListData() {
	}

	AntispamRulesListData(Parcel parcel) {
		bAllowSms = parcel.readInt() != 0;
		bAllowMms = parcel.readInt() != 0;
		bAllowInCall = parcel.readInt() != 0;
		bAllowOutCall = parcel.readInt() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(bAllowSms ? 1 : 0);
		parcel.writeInt(bAllowMms ? 1 : 0);
		parcel.writeInt(bAllowInCall ? 1 : 0);
		parcel.writeInt(bAllowOutCall ? 1 : 0);
	}
}
