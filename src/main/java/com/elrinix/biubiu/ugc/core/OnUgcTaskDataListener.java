/*
 * Callback handed a list of upload tasks whenever its caller reports a change.
 */
package com.elrinix.biubiu.ugc.core;

import com.elrinix.biubiu.ugc.db.entity.UgcTask;

import java.util.List;

public interface OnUgcTaskDataListener {

    void onDataChanged(List<UgcTask> tasks);

}
