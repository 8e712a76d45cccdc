/*
 * Describes one upload request (local file name, remote directory, remote file name, start
 * position, overwrite flag and optional extra-file information) and serialises it to and parses it
 * from XML under Root. toXml assembles the string by concatenation, escaping text through
 * Dom4jTool, omitting optional elements that are null or empty, and nesting the ExtraParam fields
 * inside FileExtraInfo. toObj reads each element back independently. Absent elements therefore
 * leave the defaults of a fresh instance: position 0, replaceForce true and no extra information.
 */
package com.dralero.system.fileserverbean;

import com.dralero.system.fileserverbean.def.HTTPClientDef;
import com.dralero.system.fileserverbean.util.Dom4jTool;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * 上传入参类。
 */
public class UploadParam implements IPostParam {

    /**
     * 扩展文件类型====ZIP
     */
    public static final String EXTRA_FILE_TYPE_ZIP = "zip";

    /**
     * 扩展文件类型====FILE
     */
    public static final String EXTRA_FILE_SAVE_TYPE_FILE = "file";

    /** 待上传文件名 */
    private String locFileName;
    /** 文件存放路径 */
    private String dir;
    /** 要存放到远程的文件名 */
    private String realFileName;
    /** 上传开始的位置 */
    private long position;
    /** 远程文件名 */
    private String absoultFileName;
    /** 远程存在相同文件名，是否覆盖 */
    private boolean replaceForce = true;
    /**
     * 上传文件扩展信息
     */
    private ExtraParam extraParam;

    public String getLocFileName() {
        return locFileName;
    }

    public void setLocFileName(String locFileName) {
        this.locFileName = locFileName;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getRealFileName() {
        return realFileName;
    }

    public void setRealFileName(String realFileName) {
        this.realFileName = realFileName;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public String getAbsoultFileName() {
        return absoultFileName;
    }

    public void setAbsoultFileName(String absoultFileName) {
        this.absoultFileName = absoultFileName;
    }

    public boolean isReplaceForce() {
        return replaceForce;
    }

    public void setReplaceForce(boolean replaceForce) {
        this.replaceForce = replaceForce;
    }

    public ExtraParam getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(ExtraParam extraParam) {
        this.extraParam = extraParam;
    }

    @Override
    public boolean validate() {
        // Every instance is reported valid, whatever its fields hold.
        return true;
    }

    @Override
    public String toXml() {
        // A missing or empty local file name yields null rather than XML, so the same check just
        // below is always true once reached.
        if (this.getLocFileName() == null || this.getLocFileName().length() == 0) {
            return null;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root>";
        if (this.getLocFileName() != null
                && this.getLocFileName().length() > 0) {
            xml += "<LocFileName>" + Dom4jTool.escape(this.getLocFileName()) + "</LocFileName>";
        }
        // A null dir falls back to DEFAULT_DIR, while an empty string passes neither check and no
        // Dir element is written at all.
        if (this.getDir() == null) {
            xml += "<Dir>" + HTTPClientDef.DEFAULT_DIR + "</Dir>";
        }
        if (this.getDir() != null && this.getDir().length() > 0) {
            xml += "<Dir>" + Dom4jTool.escape(this.getDir()) + "</Dir>";
        }
        // Position and ReplaceForce are always written, as a decimal number and as "true" or
        // "false".
        xml += "<Position>" + this.getPosition() + "</Position>";
        if (this.getRealFileName() != null
                && this.getRealFileName().length() > 0) {
            xml += "<RealFileName>" + Dom4jTool.escape(this.getRealFileName()) + "</RealFileName>";
        }
        xml += "<ReplaceForce>" + this.isReplaceForce() + "</ReplaceForce>";

        // FileExtraInfo is written whenever extraParam is set, even if every field inside is empty
        // and the element ends up with no children.
        if (extraParam != null) {
            xml += "<FileExtraInfo>";
            {
                String saveFileName = extraParam.getSaveFileName();
                // Empty strings are left out here, so after toObj they come back as null rather
                // than "".
                if (saveFileName != null && !saveFileName.equals("")) {
                    xml += "<SaveFileName>" + Dom4jTool.escape(saveFileName) + "</SaveFileName>";
                }
            }
            {
                String saveFileType = extraParam.getSaveFileType();
                if (saveFileType != null && !saveFileType.equals("")) {
                    xml += "<SaveFileType>" + Dom4jTool.escape(saveFileType) + "</SaveFileType>";
                }
            }

            {
                List<String> extraFileNameList = extraParam
                        .getExtraFileNameList();
                // A non-null list, even an empty one, produces the ExtraFileNameList wrapper, and
                // an empty wrapper is parsed back as an empty list rather than null.
                if (extraFileNameList != null) {
                    xml += "<ExtraFileNameList>";
                    for (String str : extraFileNameList) {
                        xml += "<ExtraFileName>" + Dom4jTool.escape(str) + "</ExtraFileName>";
                    }
                    xml += "</ExtraFileNameList>";
                }
            }

            {
                String extraFileType = extraParam.getExtraFileType();
                if (extraFileType != null && !extraFileType.equals("")) {
                    xml += "<ExtraFileType>" + Dom4jTool.escape(extraFileType) + "</ExtraFileType>";
                }
            }
            xml += "</FileExtraInfo>";
        }
        xml += "</Root>";
        return xml;
    }

    @Override
    public IPostParam toObj(String xml) {
        if (xml == null) {
            return null;
        }
        UploadParam param = new UploadParam();
        // Exceptions thrown while parsing are not caught here and reach the caller; only a null
        // document is turned into a null result.
        Document doc = Dom4jTool.xmlString2Doc(xml);
        if (doc == null) {
            return null;
        }
        Node node = doc.selectSingleNode("/Root/LocFileName");
        if (node != null) {
            param.setLocFileName(node.getText());
        }
        node = doc.selectSingleNode("/Root/Dir");
        if (node != null) {
            param.setDir(node.getText());
        }
        node = doc.selectSingleNode("/Root/RealFileName");
        if (node != null) {
            param.setRealFileName(node.getText());
        }
        node = doc.selectSingleNode("/Root/Position");
        if (node != null) {
            // Non-numeric Position text makes Long.valueOf throw NumberFormatException.
            param.setPosition(Long.valueOf(node.getText()));
        }
        node = doc.selectSingleNode("/Root/ReplaceForce");
        if (node != null) {
            // Boolean.valueOf gives true only for "true" in any letter case, so any other text
            // turns overwriting off, while a missing element keeps the default true.
            param.setReplaceForce(Boolean.valueOf(node.getText()));
        }

        {
            node = doc.selectSingleNode("/Root/FileExtraInfo");
            if (node != null) {
                ExtraParam extraParam = new ExtraParam();
                {
                    Node tmpNode = node.selectSingleNode("SaveFileName");
                    if (tmpNode != null) {
                        extraParam.setSaveFileName(tmpNode.getText());
                    }
                }

                {
                    Node tmpNode = node.selectSingleNode("SaveFileType");
                    if (tmpNode != null) {
                        extraParam.setSaveFileType(tmpNode.getText());
                    }
                }

                {
                    Node tmpNode = node.selectSingleNode("ExtraFileType");
                    if (tmpNode != null) {
                        extraParam.setExtraFileType(tmpNode.getText());
                    }
                }

                {
                    Node tmpNode = node.selectSingleNode("ExtraFileNameList");
                    if (tmpNode != null) {
                        List<Node> extraFileNameNodeList = tmpNode
                                .selectNodes("./*");
                        if (extraFileNameNodeList != null) {
                            List<String> extraFileNameList = new ArrayList<String>();
                            for (Node tmp : extraFileNameNodeList) {
                                extraFileNameList.add(tmp.getText());
                            }
                            extraParam.setExtraFileNameList(extraFileNameList);
                        }
                    }
                }

                // Extra information is attached only when FileExtraInfo exists; otherwise
                // extraParam stays null.
                param.setExtraParam(extraParam);
            }

        }

        return param;
    }
}
