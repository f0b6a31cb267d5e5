/*
 * Holds one card row, keyed by sourceType, groupId and itemId. Its columns hold the sort position,
 * language, item and style types, the card payload as a JSON string, a data type and recoId. The
 * parsed CardBean and the card type are marked @Ignore, so they exist only in memory. hashCode and
 * equals both use only the three key fields, so two entities with the same key are equal whatever
 * their other values.
 */
package com.elrinix.biubiu.features.base.card.datasource;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.request.core.INoneProguard;

@Entity(tableName = CardEntityDao.TABLE_NAME, primaryKeys = {"sourceType", "groupId", "itemId"})
public class CardEntity implements INoneProguard {

  // These match the CardDataType codes for REMOTE and LOCAL.
  public static final int DATA_TYPE_REMOTE = 0;
  public static final int DATA_TYPE_LOCAL = 1;

  @NonNull
  private String sourceType;
  @NonNull
  private String groupId;
  private int sortIndex; // sort value in group
  private String lang;
  @NonNull
  private String itemId;
  private int itemType;
  private int styleType;
  // String form of the card bean; this is what gets stored, since mCardBean is not a column.
  private String cardBeanStr;

  @Ignore
  private int mCardType;
  @Ignore
  private CardBean mCardBean;

  @TypeConverters({CardDataTypeConverter.class})
  private CardDataType dataType;

  private String recoId;

  public CardEntity() {
  }

  @NonNull
  public String getSourceType() {
    return sourceType;
  }

  public void setSourceType(@NonNull String sourceType) {
    this.sourceType = sourceType;
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public int getSortIndex() {
    return sortIndex;
  }

  public void setSortIndex(int sortIndex) {
    this.sortIndex = sortIndex;
  }

  public String getLang() {
    return lang;
  }

  public void setLang(String lang) {
    this.lang = lang;
  }

  public String getItemId() {
    return itemId;
  }

  public void setItemId(String itemId) {
    this.itemId = itemId;
  }

  public int getItemType() {
    return itemType;
  }

  public void setItemType(int itemType) {
    this.itemType = itemType;
  }

  public int getStyleType() {
    return styleType;
  }

  public void setStyleType(int styleType) {
    this.styleType = styleType;
  }

  public String getCardBeanStr() {
    return cardBeanStr;
  }

  public void setCardBeanStr(String cardBeanStr) {
    this.cardBeanStr = cardBeanStr;
  }

  public CardBean getCardBean() {
    return mCardBean;
  }

  public void setCardBean(CardBean cardBean) {
    mCardBean = cardBean;
  }

  public int getCardType() {
    return mCardType;
  }

  public void setCardType(int cardType) {
    mCardType = cardType;
  }

  public void setDataType(CardDataType dataType) {
    this.dataType = dataType;
  }

  public CardDataType getDataType() {
    return dataType;
  }

  public String getRecoId() {
    return recoId;
  }

  public void setRecoId(String recoId) {
    this.recoId = recoId;
  }

  @Override
  public int hashCode() {
    // Joining the keys lets different keys share a hash, such as ("ab", "c", x) and ("a", "bc",
    // x), but equals still tells them apart field by field. A null field adds the text "null".
    return (sourceType + groupId + itemId).hashCode();
  }

  // Equality compares the three key fields one by one. List remove and contains calls therefore
  // match on the key fields.
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof CardEntity)) {
      return false;
    }
    CardEntity other = (CardEntity) obj;
    return sameString(sourceType, other.sourceType) && sameString(groupId, other.groupId)
        && sameString(itemId, other.itemId);
  }

  // Two nulls are equal; a null and a non-null value are not.
  private static boolean sameString(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

}
