package com.elrinix.biubiu.service.bgprocess;

/**
 * 后台服务的 action 定义
 */
public interface BgServiceActionDef {
    /**
     * action 前缀
     */
    String BIU_SERVICE_ACTION_PREFIX = "com.elrinix.biubiu.bgservice.action.";
    /**
     * 后台服务启动
     */
    String ACTION_START_SERVICE = BIU_SERVICE_ACTION_PREFIX + "start_service";
    /**
     * 后台服务关闭
     */
    String ACTION_STOP_SERVICE = BIU_SERVICE_ACTION_PREFIX + "stop_service";

    /**
     * 显示红点
     */
    String ACTION_SHOW_SHORTCUT_RED_DOT = BIU_SERVICE_ACTION_PREFIX + "show_shortcut_red_dot";

    /**
     * 启动红点加数器的 alarm
     */
    String ACTION_START_SHORTCUT_RED_DOT_ALRM = BIU_SERVICE_ACTION_PREFIX + "start_shortcut_red_dot_alrm";

    /**
     * 推送时显示快捷方式红点（小米除外）
     */
    String ACTION_SHOW_PUSH_SHORTCUT_RED_DOT = BIU_SERVICE_ACTION_PREFIX + "show_push_shortcut_red_dot";


    /**
     * 应用启动，重置快捷方式红点计数
     */
    String ACTION_APP_START = BIU_SERVICE_ACTION_PREFIX + "app_start";
}
