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
        // -1 is kept whenever the resolved value is neither an Integer nor a numeric String.
        int result = -1;
        Object object = CommonParameterManager.SingletonHolder.getInstance().resolveParam(key);

        try {
            if (object instanceof String) {
                result = Integer.parseInt((String) object);
            } else if (object != null) {
                result = (Integer) object;
            }
        } catch (ClassCastException | NumberFormatException ce) {

        }

        return result;
    }

    public boolean getCommonParameterBoolean(String key) {
        // false is kept whenever the resolved value is neither a Boolean nor a String reading true.
        boolean result = false;
        Object object = CommonParameterManager.SingletonHolder.getInstance().resolveParam(key);

        try {
            if (object instanceof String) {
                result = Boolean.parseBoolean((String) object);
            } else if (object != null) {
                result = (Boolean) object;
            }
        } catch (ClassCastException ce) {

        }

        return result;
    }

    public long getCommonParameterLong(String key) {
        // -1 is kept whenever the resolved value is neither a Long nor a numeric String.
        long result = -1;
        Object object = CommonParameterManager.SingletonHolder.getInstance().resolveParam(key);

        try {
            if (object instanceof String) {
                result = Long.parseLong((String) object);
            } else if (object != null) {
                result = (Long) object;
            }
        } catch (ClassCastException | NumberFormatException ce) {

        }

        return result;
    }

    public Object getCommonParameterObject(String key) {
        // Returned as resolved; this can be null.
        return CommonParameterManager.SingletonHolder.getInstance().resolveParam(key);
    }
}
