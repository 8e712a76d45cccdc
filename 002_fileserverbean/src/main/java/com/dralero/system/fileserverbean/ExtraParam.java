/*
 * Holds how a zip sent with an upload is unpacked: which entries to take, whether they land as one
 * file or in a directory, and under what name. UploadParam carries it through the upload XML.
 */
package com.dralero.system.fileserverbean;

import java.util.List;

/**
 * 上传文件扩展信息：上传后从zip包中解出的文件
 *
 */
public class ExtraParam {
    /** 解出文件的保存名，保存类型为file时为文件名，否则为目录 */
    private String saveFileName;
    /** 保存类型 */
    private String saveFileType;
    /** 要解出的文件名 */
    private List<String> extraFileNameList;
    /** 扩展文件类型，目前只支持zip */
    private String extraFileType;

    public String getSaveFileName() {
        return saveFileName;
    }

    public void setSaveFileName(String saveFileName) {
        this.saveFileName = saveFileName;
    }

    public String getSaveFileType() {
        return saveFileType;
    }

    public void setSaveFileType(String saveFileType) {
        this.saveFileType = saveFileType;
    }

    /**
     * Null and an empty list stay distinct through the upload XML.
     */
    public List<String> getExtraFileNameList() {
        return extraFileNameList;
    }

    public void setExtraFileNameList(List<String> extraFileNameList) {
        this.extraFileNameList = extraFileNameList;
    }

    public String getExtraFileType() {
        return extraFileType;
    }

    public void setExtraFileType(String extraFileType) {
        this.extraFileType = extraFileType;
    }
}
