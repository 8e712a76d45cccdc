/*
 * A single entry of a listing reply, as ListResponse keeps them in its file list; its five fields
 * are stored as set, with no checks.
 */
package com.dralero.system.fileserverbean;

/**
 * 列举文件指令返回的单个文件信息
 *
 */
public class HTTPFileInfo {
    /**
     * Name and dir are separate fields; nothing here joins them into a path.
     */
    private String name;
    private String dir;
    private boolean file;
    private long size;
    private long lastModified;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public boolean isFile() {
        return file;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
