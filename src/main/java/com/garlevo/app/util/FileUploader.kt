package com.garlevo.app.util

import com.garlevo.app.activity.network.fetchData
import com.garlevo.app.core.entity.FileInfo
import com.garlevo.app.util.io.file.DirUtils
import f.a.r
import java.io.File

object FileUploader {
    /**
     * Two requests in sequence: initialize returns a token, then the file is put with it.
     */
    @JvmStatic
    fun uploadFile(file: File): r<FileInfo> {
        return uploadFilePre2(file)
            .a { putFile(it) }
    }

    /**
     * Stores the local path on the result because putFile reads filePath to find the file to send.
     */
    @JvmStatic
    fun uploadFilePre2(file: File): r<FileInfo> {
        // 1、获取凭证
        return fetchData<FileInfo>("/oss/upload/initialize",
            FileInfo::class.java,
            mapOf("name" to file.name, "size" to DirUtils.getFileSize(file).toString()))
            // 保存文件路径
            .c { it.filePath = file.path };
    }

    @JvmStatic
    fun putFile(fileInfo: FileInfo): r<FileInfo> {
        // Throws NullPointerException when fileInfo carries no token.
        val fileToken = fileInfo.fileToken!!
        return fetchData("/oss/upload/putobject",
            FileInfo::class.java,
            args   = mapOf("file_token" to (fileToken)),
        extra = mapOf("file" to DirUtils.getFile(fileInfo.filePath)))
    }
}
