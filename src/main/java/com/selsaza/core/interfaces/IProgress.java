package com.selsaza.core.interfaces;

/**
 * @param totalSize 文件大小，如果为0，则表示文件传输大小未知
 * @param currentSize 已解析到的数据大小
 * @param progress 已解析到的进度
 */
@FunctionalInterface
public interface IProgress {
    /**
     * downloadApk treats progress as a percentage against a maximum of 100.
     */
    void onProgress(int progress, long currentSize, long totalSize);
}
