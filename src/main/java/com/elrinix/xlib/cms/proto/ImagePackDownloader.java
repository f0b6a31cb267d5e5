/*
 * Downloads a resource's zip pack into the directory given by cmsData.getFile() and checks it
 * against the server's MD5. It then unpacks it there with ZipExtractor and removes the archive.
 */
package com.elrinix.xlib.cms.proto;

import android.text.TextUtils;

import com.elrinix.xlib.cms.CmsData;
import com.elrinix.xlib.cms.CmsRemoteConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class ImagePackDownloader {

    /**
     * 下载对应的资源包
     *
     * @param cmsData CMS 数据
     * @return 校验通过并解压成功时返回资源包文件，否则返回 null
     */
    public static File downloadPackage(final CmsData cmsData) throws IOException {
        File targetFile = null;
        // Uses the same configured HttpClient as the queries; a null response or a non-200 status
        // returns null without touching disk.
        HttpClient.Response resp = CmsRemoteConfig.getInstance().config.httpClient
                .get(cmsData.sourceUrl);
        if (resp != null && resp.code() == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = resp.stream();
            FileOutputStream outputStream = null;

            try {
                int length;
                File packageFile = new File(cmsData.getFile(), "image_package.zip");
                // 1、获取父文件夹，一起建好
                File parent = packageFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                // 2、创建出文件
                if (!packageFile.exists()) {
                    packageFile.createNewFile();
                }

                // 3、把数据搬进去 写入文件
                outputStream = new FileOutputStream(packageFile);
                byte[] buffer = new byte[4096];
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }

                // 4、md5 校验
                String md5 = cmsData.checksum;
                boolean crashed = false;
                // 如果远端没有给 MD5，跳过校验
                if (!TextUtils.isEmpty(md5)) {
                    // 获得文件 md5
                    String sourceMd5 = FileMd5.hexDigest(packageFile);
                    if (!md5.equalsIgnoreCase(sourceMd5)) {
                        crashed = true;
                    }
                }

                // 如果文件校验过不了，删除文件
                if (crashed) {
                    packageFile.delete();
                } else {
                    // 5、解压缩
                    ZipExtractor.unzip(packageFile.getPath(), cmsData.getFile().getPath());
                    packageFile.delete();
                    // A non-null result signals that verification passed and unzip completed.
                    targetFile = packageFile;
                }

            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        return targetFile;
    }
}
