/*
 * A process-wide singleton that tracks one current video container in a public field.
 * dismissClient acts only when the given container is the current one, so a caller holding an
 * older container cannot close a newer one. hideCurrent dismisses the container but keeps the
 * reference, so resumeCurrent can later resume it.
 */
package com.elrinix.biubiu.features.base.card.video;

public final class VideoClientManager {
    private static final VideoClientManager instance = new VideoClientManager();

    public static VideoClientManager getInstance() {
        return VideoClientManager.instance;
    }

    private VideoClientManager() {
    }

    public IVideoClientContainer currentClient;

    // 仅当传入的容器为当前容器时关闭并清空当前容器
    public final void dismissClient(IVideoClientContainer container) {
        if (container == currentClient && currentClient != null) {
            currentClient.dismiss();
            currentClient = null;
        }
    }

    /**
     * Does nothing when there is no current client.
     */
    public final void dismissCurrent() {
        dismissClient(currentClient);
    }

    public final void resumeCurrent() {
        if (currentClient != null) {
            currentClient.onResume();
        }
    }

    public final void hideCurrent() {
        if (currentClient != null) {
            currentClient.dismiss();
        }
    }
}
