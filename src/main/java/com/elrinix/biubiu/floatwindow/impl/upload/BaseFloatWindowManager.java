/*
 * Keeps one view-model mirror per Activity so a single floating window appears to follow the user
 * from screen to screen. show looks up or creates the target activity's mirror through
 * createMirror, copies state into it from the mirror that was current until then, shows it, and
 * makes it current. dismiss drops one activity's mirror, and dismissAll tears down every mirror.
 * currentMirror and currentActivityHash are shared with subclasses, which read the current mirror
 * when they push updates.
 */
package com.elrinix.biubiu.floatwindow.impl.upload;

import android.app.Activity;

import com.elrinix.biubiu.features.post.BiuBiuVideoMergePostActivity;
import com.elrinix.biubiu.floatwindow.base.IFloatWindow;
import com.elrinix.common.util.collection.CollectionUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFloatWindowManager<T extends BaseFloatWindowManager.InnerMirror> implements IFloatWindow {
    /**
     * 每个Activity对应一个vm，以Activity的hashcode为key
     */
    private Map<Integer, T> mirrorsByActivity = new HashMap<>();
    /**
     * 当前正在显示的Activity链接的镜像
     */
    protected T currentMirror;
    /**
     * 当前正在显示悬浮窗的activity的hashcode
     */
    protected int currentActivityHash;

    @Override
    public void show(Activity targetActivity) {
        // Activities of this type never get a window; returning here leaves the current mirror and
        // hash untouched.
        if(targetActivity instanceof BiuBiuVideoMergePostActivity){
            return;
        }

        T vmPrime = mirrorsByActivity.get(targetActivity.hashCode());
        if(null == vmPrime){
            vmPrime = createMirror(targetActivity);
            mirrorsByActivity.put(targetActivity.hashCode(), vmPrime);
        }

        // On the first show currentMirror is null, so copyFrom receives null and sets defaults,
        // and only then is the show animated; later shows carry position and progress over without
        // animation.
        vmPrime.copyFrom(currentMirror);
        vmPrime.show(currentMirror == null);

        // Updated only after copyFrom, so the copy above reads the mirror of the previously shown
        // activity.
        currentMirror = vmPrime;
        currentActivityHash = targetActivity.hashCode();
    }

    @Override
    public void dismiss(Activity activity) {
        T vmPrime = mirrorsByActivity.get(activity.hashCode());
        if(null != vmPrime){
            vmPrime.dismiss(false);
            mirrorsByActivity.remove(activity.hashCode());
        }

        // When the activity had no mirror, vmPrime is null and this matches only if nothing is
        // current, so the reset changes nothing then.
        if(vmPrime == currentMirror){
            currentMirror = null;
            currentActivityHash = 0;
        }
    }

    @Override
    public void dismissAll() {
        // The current mirror is dismissed with animation and removed from the map first, so the
        // walk below does not dismiss it a second time.
        if(currentMirror != null){
            currentMirror.dismiss(true);
            mirrorsByActivity.remove(currentActivityHash);
            currentMirror = null;
            currentActivityHash = 0;
        }

        // Every remaining mirror belongs to an activity that is not on screen, so each is removed
        // without animation.
        CollectionUtil.walkMap(mirrorsByActivity, new CollectionUtil.MapVisitor() {
            @Override
            public void walk(Object key, Object value) {
                InnerMirror mirror = (InnerMirror) value;
                if(null != mirror){
                    mirror.dismiss(false);
                }
            }
        });
        // Clearing after the walk leaves the manager empty, so the next show creates fresh
        // mirrors.
        mirrorsByActivity.clear();
    }

    /**
     * 创建一个{@link InnerMirror}镜像View Model镜像
     */
    public abstract T createMirror(Activity targetActivity);

    /**
     * 手动实现一个低配版的MVVM模型，与View绑定的ViewModel。
     * 可在{@link IFloatWindow#show(Activity)}、{@link IFloatWindow#dismiss(Activity)}时使用，
     * 在多个Activity中隔离View中的数据逻辑
     */
    public interface InnerMirror<O> {

        /**
         * 和其他的{@link InnerMirror}复制状态，例如 创建新的ViewModel时，需要将上一个
         * ViewModel的状态迁移到新的ViewModel中
         */
        void copyFrom(O other);

        /**
         * 显示，包括将View加入到WindowManager，背景的切换等。
         */
        void show(boolean animation);

        /**
         * 消失，包括将View从WindowManager删除，背景的切换等。
         */
        void dismiss(boolean animation);
    }
}
