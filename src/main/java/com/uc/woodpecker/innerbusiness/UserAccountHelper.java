package com.uc.woodpecker.innerbusiness;

import com.uc.woodpecker.utils.PrefUtils;

/**
 * 内部用户账号，由反馈页面长按悬浮按钮时保存
 */
public final class UserAccountHelper {

    /**
     * @return 保存的账号（不含 @ 后缀）；未保存时返回 ""
     */
    public static String getAccount() {
        return PrefUtils.getString("userAccount", "");
    }
}
