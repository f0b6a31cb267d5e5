/*
 * Supplies getDao by reflection: it invokes the first declared method whose return type equals
 * clazz, or returns null when there is none.
 */
package com.elrinix.biubiu.common.db;

import com.elrinix.biubiu.base.db.IDataBase;
import com.elrinix.sigma.base.db.BaseDataBase;

public abstract class RocketsBaseDataBase extends BaseDataBase implements IDataBase {
    @Override
    public <T> T getDao(Class<T> clazz) {
        return DaoLocator.findDaoByReturnType(this, clazz);
    }
}
