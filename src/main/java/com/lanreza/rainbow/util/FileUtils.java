package com.lanreza.rainbow.util;

import java.io.File;

public final class FileUtils
{
    /**
     * 删除文件或目录（含子文件），不存在时返回 false
     */
    public static boolean delete(File file)
    {
        if (file == null || !file.exists())
        {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null)
        {
            for (File child : children)
            {
                delete(child);
            }
        }
        return file.delete();
    }
}
