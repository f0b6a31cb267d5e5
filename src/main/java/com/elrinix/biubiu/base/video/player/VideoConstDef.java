/*
 * Groups the video module's shared constants: player type and screen mode enums, buffering event
 * codes, reasons a play ended, and play result codes.
 */
package com.elrinix.biubiu.base.video.player;

public interface VideoConstDef {

    /**
     * 播放器类型
     */
    enum PlayerType {
        APOLLO
    }

    /**
     * 播放器模式
     */
    enum ScreenMode {
        NORMAL, FULLSCREEN
    }

    /**
     * 播放器事件
     */
    interface PlayerEvent {
        /**
         * Same values as Android MediaPlayer's buffering start and end info codes.
         */
        int MEDIA_INFO_BUFFERING_START = 701;
        int MEDIA_INFO_BUFFERING_END = 702;
    }

    /**
     * 播放结束的原因
     */
    interface PlayEndType {
        int NONE = -1; //不是结束
        int SLIDE = 1; // 翻页
        int ERROR = 2; //错误
        int COMPLETED = 3; //播放完成
        int PLAY_NEXT = 4; //循环播放
        int OTHER = 5;// 其他
    }

    /**
     * 播放结果
     */
    interface PlayResult {
        int UNKNOWN = -1;
        int SUCCESS = 0;
        int VPS_FAIL = 1;
        int OTH_FAIL = 2;
        int MANUAL_END = 3;
        int STOP_ON_MOBILE_NET = 4;//屏蔽播放能力
        int ERROR_NO_NET = 5;//网络错误
        int ERROR_DATA_INVALID = 6;//视频数据不合法
    }
}
