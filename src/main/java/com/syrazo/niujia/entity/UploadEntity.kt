package com.syrazo.niujia.entity

/**
 * 文件上传实体
 */
class UploadEntity(
        val fileUrl: String
)
