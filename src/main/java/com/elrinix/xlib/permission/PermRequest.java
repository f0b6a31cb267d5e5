/*
 * Carries one permission request's settings and its three outcome callbacks. Only the nested
 * Builder creates instances, and callers fill the public fields through builder.config before the
 * request goes to the state machine.
 */
package com.elrinix.xlib.permission;

import android.content.Context;

import com.elrinix.xlib.permission.common.PermType;

/**
 * 权限申请模块的配置
 */
public final class PermRequest {

    /**
     * 请求权限类型
     */
    public PermType permType;

    /**
     * 拒绝后是否弹出提醒弹窗
     */
    public boolean showAlertOnDeny = false;

    /**
     * 是否先使用引导弹窗引导用户开启权限
     */
    public boolean useGuideDialog = false;


    /**
     * 前置提示文本
     */
    public String tipsText;

    /**
     * 授予权限时的 Callback
     */
    public Runnable grantedCallback;

    /**
     * 拒绝权限时的 Callback
     */
    public Runnable deniedCallback;

    /**
     * 取消请求权限时的 Callback
     */
    public Runnable canceledCallback;

    /**
     * app 上下文，必须是 Activity
     */
    public Context context;

    /**
     * Private so that instances come only from Builder, which always sets context first.
     */
    private PermRequest() {
    }

    /**
     * 权限申请流程配置构造，仅供内部使用
     */
    static final class Builder {
        PermRequest config;

        public Builder(Context context) {
            config = new PermRequest();
            config.context = context;
        }
    }
}
