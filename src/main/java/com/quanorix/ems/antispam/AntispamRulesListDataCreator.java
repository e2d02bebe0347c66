/*
 * Lets Android rebuild AntispamRulesListData objects from a Parcel through that class's Parcel
 * constructor, and make typed arrays of them. The untyped Creator methods forward to the typed
 * helpers.
 */
package com.quanorix.ems.antispam;

import android.os.Parcel;
import android.os.Parcelable;

final class AntispamRulesListDataCreator implements Parcelable.Creator {
  public AntispamRulesListData fromParcel(Parcel parcel) {
    return new AntispamRulesListData(parcel);
  }

  public AntispamRulesListData[] newRuleArray(int size) {
    return new AntispamRulesListData[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel) {
    return this.fromParcel(parcel);
  }

  @Override
  public Object[] newArray(int size) {
    return this.newRuleArray(size);
  }
}
