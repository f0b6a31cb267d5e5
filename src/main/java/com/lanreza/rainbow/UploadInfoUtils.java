/*
 * Prepares an upload task in place so that later code can read its maps without null checks. A
 * null master map or file map becomes an empty HashMap, and so does a null extRequestParam on each
 * file entry. The same object is returned, which lets the call wrap an expression.
 */
package com.lanreza.rainbow;

import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.bean.UploadSlaverInfo;

import java.util.HashMap;
import java.util.Map;

final public class UploadInfoUtils
{

    /**
     * 标准化上传任务，将为null的extRequestParam和uploadFiles初始化为空Map
     *
     * @return 传入为null时返回null，否则返回传入的{@link UploadMasterInfo}对象
     */
    public static UploadMasterInfo normalize(UploadMasterInfo taskInfo)
    {
        if (taskInfo == null)
        {
            return null;
        }

        // init ext Req param
        if (taskInfo.extRequestParam == null)
        {
            // A capacity of 0 keeps the placeholder map small until something is put into it.
            taskInfo.extRequestParam = new HashMap<String, String>(0);
        }

        //slaver中也有extRequestParam,同样需要处理
        if (taskInfo.uploadFiles == null)
        {
            taskInfo.uploadFiles = new HashMap<String, UploadSlaverInfo>(0);
        }

        // Each value in uploadFiles must be non-null, because the loop reads its extRequestParam.
        for (Map.Entry<String, UploadSlaverInfo> entry : taskInfo.uploadFiles.entrySet())
        {
            if (entry.getValue().extRequestParam == null)
            {
                entry.getValue().extRequestParam = new HashMap<String, String>(0);
            }
        }

        return taskInfo;
    }
}
