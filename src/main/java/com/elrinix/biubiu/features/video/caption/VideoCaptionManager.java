/*
 * Keeps the caption styles for videos in a process-wide singleton. stylesByName starts with five
 * built-in styles in a fixed order and also collects every remote style parsed later, keyed by
 * type; remoteStyles holds the list from the last LoadRemoteStylesAction run. The constructor
 * registers a CmsRemoteConfig listener. On the first config update it loads styles and title
 * keywords through an AsyTask, then unregisters itself. getStyle and getDefaultStyle fall back
 * from remote entries to the built-in black style.
 */
package com.elrinix.biubiu.features.video.caption;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.cms.CMSBitmapHelper;
import com.elrinix.biubiu.media.video.bean.TextStyle;
import com.elrinix.biubiu.media.video.biubiu.TitleKeywords;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.cms.CmsResult;
import com.elrinix.xlib.cms.UpdateListener;
import com.elrinix.xlib.json.JsonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class VideoCaptionManager {
    // single instance
    private static final VideoCaptionManager instance = new VideoCaptionManager();

    public static VideoCaptionManager getInstance() {
        return instance;
    }

    public LinkedHashMap<String, TextStyle> stylesByName = new LinkedHashMap<>();
    public List<TextStyle> remoteStyles = new ArrayList<>();

    /**
     * Number of built-in styles; parseStyles falls back to this many entries from the front of
     * stylesByName.
     */
    private int defaultStyleCount = 5;

    private VideoCaptionManager() {
        stylesByName.put("black", new TextStyle("black", "#FF000000", 0, 0));
        stylesByName.put("red", new TextStyle("red", "#FFE33751", 0, 0));
        stylesByName.put("purple", new TextStyle("purple", "#FF7546E2", 0, 0));
        stylesByName.put("star", new TextStyle("star", "#FF193268",
                R.drawable.biubiu_caption_one, R.drawable.biubiu_caption01_thumbnail));
        stylesByName.put("blink", new TextStyle("blink", "#FF3E006F",
                R.drawable.biubiu_caption_two, R.drawable.biubiu_caption02_thumbnail));
        // Taken from the map, so it follows the built-in list if entries above are added or
        // removed.
        defaultStyleCount = stylesByName.size();

        CmsRemoteConfig.getInstance().addListener(new UpdateListener() {
            @Override
            public void onUpdated() {
                AsyTask.create(new AsyAction() {
                    @Override
                    public Object run() {
                        // The returned list is dropped here, but the call still matters because
                        // parseStyles registers each valid remote style in stylesByName.
                        loadRemoteStyles();
                        try {
                            CmsResult result = CmsRemoteConfig.getInstance().getResult("video_title_highlight_keywords");
                            // The value is comma-separated, so a,b gives two keywords; a null
                            // value leaves TitleKeywords unchanged, and any exception is ignored.
                            String keywords = result.getValue("keywords");
                            if (keywords != null) {
                                TitleKeywords.keywords = keywords.split(",");
                            }
                        } catch (Exception e) {
                        }
                        return null;
                    }
                }).start();
                // Removing itself after scheduling makes this load run only on the first update.
                CmsRemoteConfig.getInstance().removeListener(this);
            }
        });
    }

    /**
     * Reads the video_caption_types items as TitleStyleBean records and resolves image file paths
     * by item index, only for items that name both images. Any failure leaves styles null or
     * partly filled, and parseStyles then decides what survives.
     */
    public List<TextStyle> loadRemoteStyles() {
        List<TitleStyleBean> styles = null;
        try {
            CmsResult result = CmsRemoteConfig.getInstance().getResult("video_caption_types");
            styles = JsonUtils.fromJsonList(result.getJsonItems().toString(), TitleStyleBean.class);
            if (styles != null) {
                for (int i = 0; i < styles.size(); i++) {
                    TitleStyleBean item = styles.get(i);
                    if (item.bigimg != null && item.smallimg != null) {
                        item.smallimgPath = CMSBitmapHelper.getInstance().getFilePath(result, i, "smallimg");
                        item.bigimgPath = CMSBitmapHelper.getInstance().getFilePath(result, i, "bigimg");
                    }
                }
            }
        } catch (Exception e) {
        }
        return parseStyles(styles);
    }

    // 读取本地样式和远程样式
    public List<TextStyle> parseStyles(List<TitleStyleBean> styles) {
        List<TextStyle> targetStyles = new ArrayList<>();
        if (styles != null) {
            for (TitleStyleBean item : styles) {
                // Since && binds tighter than ||, an item is kept when it has a type and either a
                // color or both image paths.
                if (item != null && !StringUtil.isEmpty(item.type)
                        && (!StringUtil.isEmpty(item.color) || !StringUtil.isEmpty(item.bigimgPath) && !StringUtil.isEmpty(item.smallimgPath))) {
                    TextStyle style = null;
                    try {
                        style = new TextStyle(item.type, item.color, item.bigimgPath, item.smallimgPath, item.desc);
                        // Putting a built-in name again replaces its style but keeps its place in
                        // the map's insertion order.
                        stylesByName.put(item.type, style);
                    } catch (Exception e) {
                    }
                    // style stays null when the constructor throws, so only that item is skipped.
                    if (style != null) {
                        targetStyles.add(style);
                    }
                }
            }
        }

        // 读取本地样式
        if (targetStyles.isEmpty()) {
            // With no valid remote item, the first defaultStyleCount keys are returned. Those are
            // the built-in names black, red, purple, star and blink, because new remote keys are
            // appended after them.
            int index = 0;
            for (String key : stylesByName.keySet()) {
                index++;
                if (index > defaultStyleCount) {
                    break;
                }
                targetStyles.add(stylesByName.get(key));
            }
        }
        return targetStyles;
    }

    /**
     * Looks up the exact name first, then uses the first remote style, then black.
     */
    public TextStyle getStyle(String name) {
        TextStyle style = stylesByName.get(name);
        if (style == null && remoteStyles != null && !remoteStyles.isEmpty()) {
            style = remoteStyles.get(0);
        }
        if (style == null) {
            style = stylesByName.get("black");
        }
        return style;
    }

    /**
     * Case-insensitive position of name in a copy of remoteStyles. Returns 0 when name is null or
     * not found, which is the same value as a match at the first position.
     */
    public int indexOfStyle(String name) {
        if (name != null && remoteStyles != null) {
            int index = 0;
            for (TextStyle item : new ArrayList<>(remoteStyles)) {
                if (StringUtil.equalsIgnoreCase(item.name, name)) {
                    return index;
                }
                index++;
            }
        }
        return 0;
    }

    public TextStyle getDefaultStyle() {
        TextStyle style = null;
        if (remoteStyles != null && !remoteStyles.isEmpty()) {
            style = remoteStyles.get(0);
        }
        if (style == null) {
            style = stylesByName.get("black");
        }
        return style;
    }

    public interface Listener {
        void onInited();
    }

    /**
     * Stores the loaded list as remoteStyles before calling onInited, so the listener sees the new
     * list.
     */
    public static final class LoadRemoteStylesAction implements AsyAction {
        public LoadRemoteStylesAction(VideoCaptionManager manager, VideoCaptionManager.Listener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        final VideoCaptionManager manager;
        final VideoCaptionManager.Listener listener;

        @Override
        public final Object run() {
            manager.remoteStyles = manager.loadRemoteStyles();

            if (listener != null) {
                listener.onInited();
            }
            return null;
        }
    }
}
