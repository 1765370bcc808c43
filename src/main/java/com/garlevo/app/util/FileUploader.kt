/*
 * Uploads a file in two chained requests through fetchData. The first sends the file's name and
 * size to get back a FileInfo carrying a token, then stores the local path on it. The second sends
 * that token together with the file.
 */
package com.garlevo.app.util

import com.garlevo.app.activity.network.fetchData
import com.garlevo.app.core.entity.FileInfo
import com.garlevo.app.util.storage.file.DirUtils
import io.reactivex.Single
import java.io.File

object FileUploader {
    @JvmStatic
    fun uploadFile(file: File): Single<FileInfo> {
        return uploadFilePre2(file)
            .flatMap { putFile(it) }
    }

    @JvmStatic
    fun uploadFilePre2(file: File): Single<FileInfo> {
        // 1、获取凭证
        return fetchData<FileInfo>("/oss/upload/initialize",
            FileInfo::class.java,
            mapOf("name" to file.name, "size" to DirUtils.getFileSize(file).toString()))
            // 保存文件路径
            .doOnSuccess { it.filePath = file.path };
    }

    @JvmStatic
    fun putFile(fileInfo: FileInfo): Single<FileInfo> {
        // putFile needs fileToken and filePath already set, as uploadFilePre2 leaves them; a null
        // token throws here before any request is made.
        val fileToken = fileInfo.fileToken!!
        return fetchData("/oss/upload/putobject",
            FileInfo::class.java,
            args   = mapOf("file_token" to (fileToken)),
        extra = mapOf("file" to DirUtils.getFile(fileInfo.filePath)))
    }
}
