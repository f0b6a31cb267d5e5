/*
 * Tags a card as remote or local with a fixed integer code; fromCode maps a code back and returns
 * null for any unknown value.
 */
package com.elrinix.biubiu.features.base.card.datasource;

import com.elrinix.biubiu.request.core.INoneProguard;

public enum CardDataType implements INoneProguard {

  REMOTE(0),
  LOCAL(1);


  CardDataType(int code) {
    mCode = code;
  }

  public final int getCode() {
    return mCode;
  }

  public static CardDataType fromCode(int code) {
    for (CardDataType item : CardDataType.values()) {
      if (item.mCode == code) {
        return item;
      }
    }

    return null;
  }

  private int mCode;
}
