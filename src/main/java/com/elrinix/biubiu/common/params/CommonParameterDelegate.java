package com.elrinix.biubiu.common.params;

public final class CommonParameterDelegate implements ICommonParameterDelegate {
    public String getCommonParameterString(String key) {
        String result = null;
        // resolveParam returns String, so the cast leaves the value unchanged; a null result stays
        // null.
        Object object = CommonParameterManager.SingletonHolder.getInstance().resolveParam(key);

        try {
            result = (String) object;
        } catch (ClassCastException ce) {

        }

        return result;
    }

    public int getCommonParameterInt(String key) {
        // -1 is kept whenever the resolved value is not an Integer.
        int result = -1;
        Object object = CommonParameterManager.SingletonHolder.getInstance().resolveParam(key);

        try {
            result = (Integer) object;
        } catch (ClassCastException ce) {

        }

        return result;
    }

    public boolean getCommonParameterBoolean(String key) {
        // false is kept whenever the resolved value is not a Boolean.
        boolean result = false;
        Object object = CommonParameterManager.SingletonHolder.getInstance().resolveParam(key);

        try {
            result = (Boolean) object;
        } catch (ClassCastException ce) {

        }

        return result;
    }

    public long getCommonParameterLong(String key) {
        // -1 is kept whenever the resolved value is not a Long.
        long result = -1;
        Object object = CommonParameterManager.SingletonHolder.getInstance().resolveParam(key);

        try {
            result = (Long) object;
        } catch (ClassCastException ce) {

        }

        return result;
    }

    public Object getCommonParameterObject(String key) {
        // Returned as resolved; this can be null.
        return CommonParameterManager.SingletonHolder.getInstance().resolveParam(key);
    }
}
