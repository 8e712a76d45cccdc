/*
 * Checks that each parameter and response bean survives toXml followed by toObj on a fresh
 * instance, with values full of XML markup characters, and that toXml answers null or fills
 * defaults when required fields are missing. Most checks compare the two toXml strings, so any
 * field that toXml writes must also be read back by toObj.
 */
package com.dralero.system.fileserverbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dralero.system.fileserverbean.def.HTTPClientDef;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Each bean's toXml read back by toObj, and the rules of what toXml leaves out.
 */
public class BeanXmlTest {

    /**
     * Needs an accessible no-argument constructor on the bean; toObj is called on the new instance
     * and its result is returned.
     */
    @SuppressWarnings("unchecked")
    static <T extends IPostParam> T roundTrip(T bean) throws Exception {
        return (T) bean.getClass().getDeclaredConstructor().newInstance().toObj(bean.toXml());
    }

    @Test
    public void paramsRoundTrip() throws Exception {
        UploadParam upload = new UploadParam();
        // Ampersands, angle brackets and a double quote check that escaping on write is undone on
        // read.
        upload.setLocFileName("R&D <1>.zip");
        upload.setDir("x/y&z");
        upload.setRealFileName("real\".zip");
        upload.setPosition(-1);
        upload.setReplaceForce(false);
        ExtraParam extra = new ExtraParam();
        extra.setSaveFileName("out&in");
        extra.setSaveFileType("dir");
        extra.setExtraFileType("zip");
        extra.setExtraFileNameList(Arrays.asList("1&2.txt", "2.txt"));
        upload.setExtraParam(extra);
        UploadParam upload2 = roundTrip(upload);
        assertEquals(upload.toXml(), upload2.toXml());
        // The list keeps its order, and its escaped entry is read back as plain text.
        assertEquals(Arrays.asList("1&2.txt", "2.txt"), upload2.getExtraParam().getExtraFileNameList());
        // The append position -1 survives as a negative number.
        assertEquals(-1, upload2.getPosition());

        DownloadParam download = new DownloadParam();
        download.setFilename("f&<g>");
        download.setDir("d&e");
        download.setStartPosition(5);
        download.setLength(7);
        assertEquals(download.toXml(), roundTrip(download).toXml());

        ListParam list = new ListParam();
        list.setDir("d&e");
        list.setCase_list(ListParam.NO_CASED_QUERY);
        assertEquals(ListParam.NO_CASED_QUERY, roundTrip(list).getCase_list());

        DeleteParam delete = new DeleteParam();
        delete.setName("n&m");
        delete.setDir("d<e>");
        assertEquals(delete.toXml(), roundTrip(delete).toXml());

        QueryFileParam query = new QueryFileParam();
        query.setFileName("q&r");
        query.setDir("d");
        assertEquals(query.toXml(), roundTrip(query).toXml());

        BackupParam backup = new BackupParam();
        backup.setSrcDir("s&");
        backup.setSrcFileName("a<");
        backup.setDstDir("t>");
        backup.setDstFileName("b&c");
        assertEquals(backup.toXml(), roundTrip(backup).toXml());

        SyncResultQueryParam result = new SyncResultQueryParam();
        result.setId("7&8");
        // The id's ampersand comes back unescaped.
        assertEquals("7&8", roundTrip(result).getId());

        SyncParam sync = new SyncParam();
        sync.setId("9");
        sync.setLocFileName("f&g");
        sync.setDir("d");
        PostTarget withUser = new PostTarget("127.0.0.1", 8443);
        withUser.setUserName("root");
        withUser.setPassword("p:w&<");
        sync.getTargets().put(3L, withUser);
        sync.getTargets().put(1L, new PostTarget("localhost", 8099));
        SyncParam sync2 = roundTrip(sync);
        assertEquals(sync.toXml(), sync2.toXml());
        // Key 3 was put before key 1 and they come back in that order, so the targets map keeps
        // insertion order across the XML.
        assertEquals(Arrays.asList(3L, 1L), Arrays.asList(sync2.getTargets().keySet().toArray()));
        // A password holding a colon and markup characters is read back whole.
        assertEquals("p:w&<", sync2.getTargets().get(3L).getPassword());
        // A target without credentials comes back with a null user name, not an empty one.
        assertNull(sync2.getTargets().get(1L).getUserName());
    }

    @Test
    public void responsesRoundTrip() throws Exception {
        QueryFileResponse file = new QueryFileResponse();
        file.setLocFileName("f&<g>");
        file.setSize(10);
        file.setLastModified(20);
        assertEquals(file.toXml(), roundTrip(file).toXml());

        QueryServerResponse server = new QueryServerResponse();
        server.setUseSpace(1);
        server.setRemainSpace(2);
        server.setCurrentConnections(3);
        server.setMaxConnections(4);
        server.setFtpPort(2121);
        server.setFtpUserName("root&");
        server.setFtpPwd("h<a>sh&");
        server.setFtpServerStatus(QueryServerResponse.FTPSERVER_STATUS_CLOSED);
        assertEquals(server.toXml(), roundTrip(server).toXml());

        ListResponse list = new ListResponse();
        HTTPFileInfo info = new HTTPFileInfo();
        info.setName("R&D.txt");
        info.setDir("d<e>");
        info.setFile(true);
        info.setSize(5);
        info.setLastModified(6);
        list.getFileList().add(info);
        assertEquals(list.toXml(), roundTrip(list).toXml());

        SyncResultResponse sync = new SyncResultResponse();
        sync.setSync_status(SyncResultResponse.status_success);
        sync.getIds().addAll(Arrays.asList(2L, 1L));
        assertEquals(sync.toXml(), roundTrip(sync).toXml());

        BaseResponse plain = new BaseResponse();
        // A plain BaseResponse writes no XML, and toObj returns the same object whatever text it
        // is given.
        assertNull(plain.toXml());
        assertSame(plain, plain.toObj("bytes of a file"));
    }

    @Test
    public void toXmlLeavesOutWhatIsMissing() {
        // Beans missing their required fields give null rather than a partial document.
        assertNull(new UploadParam().toXml());
        assertNull(new DownloadParam().toXml());
        assertNull(new ListParam().toXml());
        assertNull(new DeleteParam().toXml());
        assertNull(new SyncResultQueryParam().toXml());
        SyncParam sync = new SyncParam();
        sync.setId("1");
        sync.setLocFileName("f");
        // A sync with an id and a file name but no dir and no targets still gives null.
        assertNull(sync.toXml());

        BackupParam backup = new BackupParam();
        backup.setSrcDir("s");
        backup.setSrcFileName("a");
        backup.setDstDir("s");
        // The same source and destination dir with no destination name gives null.
        assertNull(backup.toXml());
        backup.setDstDir("t");
        backup.setDstFileName(null);
        // With a different dir, a null destination name is read back as the source name a.
        assertEquals("a", ((BackupParam) backup.toObj(backup.toXml())).getDstFileName());

        QueryFileParam query = new QueryFileParam();
        query.setFileName("q");
        // A query without a dir is read back with HTTPClientDef.DEFAULT_DIR.
        assertEquals(HTTPClientDef.DEFAULT_DIR, ((QueryFileParam) query.toObj(query.toXml())).getDir());

        UploadParam upload = new UploadParam();
        upload.setLocFileName("u");
        upload.setExtraParam(new ExtraParam());
        // An ExtraParam without a list comes back with a null list, while an empty list comes back
        // empty, so the two cases stay apart.
        assertNull(((UploadParam) upload.toObj(upload.toXml())).getExtraParam().getExtraFileNameList());
        upload.getExtraParam().setExtraFileNameList(Collections.<String> emptyList());
        assertEquals(Collections.emptyList(),
                ((UploadParam) upload.toObj(upload.toXml())).getExtraParam().getExtraFileNameList());
    }
}
