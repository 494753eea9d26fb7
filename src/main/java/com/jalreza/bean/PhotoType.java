/*
 * Each constant carries a path fragment, returned unchanged by getFileName.
 */
package com.jalreza.bean;

/**
 * 照片类型，决定照片保存的目录和文件名。
 */
public enum PhotoType {
    PROFILE("/profile"); // 用户头像

    private final String fileName;

    PhotoType(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
