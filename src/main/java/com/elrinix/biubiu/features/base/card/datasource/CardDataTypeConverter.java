/*
 * Converts a CardDataType to its integer code for Room storage, using -1 for null.
 */
package com.elrinix.biubiu.features.base.card.datasource;

import android.arch.persistence.room.TypeConverter;

public final class CardDataTypeConverter {
	@TypeConverter
	public static int toCode(CardDataType type) {
		return type == null ? -1 : type.getCode();
	}
}
