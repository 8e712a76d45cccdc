/*
 * Parses a multipart upload and writes each file part straight into the target file named by the
 * UploadParam, starting at a chosen offset, rather than into the FileItem. For each part it
 * increments a shared upload-connection counter, checks a write lock on the lowercased path,
 * copies the data through an optional speed-limiting stream, and shrinks the file when the new end
 * falls below its old length. It then reopens the written file and hands it to extractFile, which
 * unpacks listed top-level zip entries under the web root's default directory when the param asks
 * for it. If parsing fails, every item created so far is deleted.
 */
package com.dralero.system.fileserver.http.service.upload;

import com.dralero.system.fileserver.bootstrap.Bootstrap;
import com.dralero.system.fileserver.config.Config;
import com.dralero.system.fileserver.config.ConfigDef;
import com.dralero.system.fileserver.http.bean.FlowControlInputStream;
import com.dralero.system.fileserver.http.exception.FileOccupyException;
import com.dralero.system.fileserver.util.DirParseUtil;
import com.dralero.system.fileserver.util.FileChannelTruncator;
import com.dralero.system.fileserver.util.FileLockUtil;
import com.dralero.system.fileserver.util.IFileTruncator;
import com.dralero.system.fileserverbean.ExtraParam;
import com.dralero.system.fileserverbean.UploadParam;
import com.dralero.system.fileserverbean.def.HTTPClientDef;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemHeaders;
import org.apache.commons.fileupload.FileItemHeadersSupport;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.util.Streams;
import org.apache.log4j.Logger;

/**
 * The single UploadParam passed at construction decides the target file, offset and extraction for
 * every file part in the request.
 */
public class DirectDiskFileUpload_param extends DiskFileUpload{
	Logger log = Logger.getLogger(DirectDiskFileUpload_param.class);
	/**
	 * Read for path, position and extra settings; parseRequest overwrites its position when it
	 * arrives as -1.
	 */
	UploadParam param;
	public DirectDiskFileUpload_param(UploadParam param) {
		this.param = param;
	}
	/**
	 * Returns one FileItem per part, but file-part bytes go to param's file on disk, so the
	 * returned items only describe the parts.
	 */
	@Override
	public List<FileItem> parseRequest(RequestContext ctx) throws FileUploadException {
        List<FileItem> items = new ArrayList<FileItem>();
        boolean successful = false;
        try {
            FileItemIterator iter = getItemIterator(ctx);
            FileItemFactory fac = getFileItemFactory();
            // The factory is only used to create the FileItem placeholders, yet a missing one
            // stops the whole request.
            if (fac == null) {
                throw new NullPointerException(
                        "No FileItemFactory has been set.");
            }
            while (iter.hasNext()) {
                FileItemStream item = iter.next();
                String fileName = item.getName();
                FileItem fileItem = fac.createItem(item.getFieldName(), item.getContentType(),
                        item.isFormField(), fileName);
                items.add(fileItem);
                RandomAccessFile file = null;
                // Declared outside the try because the finally block reads them; lockFile stays
                // null for form fields.
                boolean lock = FileLockUtil.UNLOCKED;
                String lockFile = null;
                try{
                	// Incremented once per part and decremented in finally, and the decrement only
                	// runs while the counter is above zero.
                	FlowControlInputStream.UPLOAD_CONNECTION.incrementAndGet();
                	if(item.isFormField()){
                		InputStream is = item.openStream();
                		Streams.copy(is, fileItem.getOutputStream(), true);
                		extractFile(is);
                	}else{
                	    // orglen is the length before this write and later decides truncation.
                	    long length=0;long orglen=new File(param.getAbsoultFileName()).length();
                	    // -1 means append: for a 500-byte file the position becomes 500, so
                	    // writing starts at the current end and the log reports 500.
                	    if(param.getPosition()==-1){
                	    	String filename = param.getAbsoultFileName();
                	    	File tmp = new File(filename);
                	    	param.setPosition(tmp.length());//获取文件长度当做起点
                	    	length = tmp.length();
                	    	orglen = tmp.length();
                	    }
                	    // Any position not above zero at this point leaves length at 0, so writing
                	    // starts at the beginning of the file.
                	    if(param.getPosition()>0){
                	    	length=param.getPosition();
                	    }
                	    /*检验文件锁*/
                	    lockFile = param.getAbsoultFileName();
						// Lowercasing makes paths that differ only in letter case share one lock
						// entry.
						lockFile = lockFile.toLowerCase();
						lock = FileLockUtil.checkWriteLock(lockFile);
						// A held lock aborts the request with the occupy message before the file
						// is opened.
						if(lock == FileLockUtil.LOCKED){
							throw new FileUploadException(FileOccupyException.OCCUPY_EXCEPTION);
						}
                	    /*文件操作*/
                	    file = new RandomAccessFile(param.getAbsoultFileName(), "rw");
                		file.seek(length);
                		InputStream is = item.openStream();
                		// Throttling is applied only when the configured limit is positive.
                		if(Config.INSTANCE.getInteger(ConfigDef.HTTP_UPLOAD_SPEED_LIMIT)>0){
                			is = new FlowControlInputStream(is, FlowControlInputStream.UPLOAD_FLAG);
                		}
                		byte[] bytes = new byte[8*1024];
                		int size=0;long tranSize=0;
                		while((size=is.read(bytes))!=-1){
                			// length ends as the offset just after the last byte written, which is
                			// the new logical end of the file.
                			length+=size;
                			tranSize+=size;
                			file.write(bytes,0,size);
                		}
                		log.debug("upload filename:"+lockFile+";startPosition:"+param.getPosition()+" ;tranSize:"+tranSize+" ;fileSize:"+length);
                		/*仅shrink文件*/
                		if(isNeedTruncate(orglen,length)){
                			IFileTruncator truncator=FileChannelTruncator.INSTANCE;
                			truncator.truncate(file, length);
						}
                		// Extraction reads the whole file from disk, not just the uploaded part;
                		// the finally also closes the stream when extractFile returns without
                		// touching it.
                		InputStream extra = new FileInputStream(param.getAbsoultFileName());
                		try {
                			extractFile(extra);
                		} finally {
                			extra.close();
                		}
                	}
				} catch (FileUploadBase.FileUploadIOException e) {
                    // Unwraps the FileUploadException carried inside FileUploadIOException so
                    // callers see the real cause.
                    throw (FileUploadException) e.getCause();
                }catch (IOException e) {
                    throw new FileUploadBase.IOFileUploadException("Processing of " + FileUploadBase.MULTIPART_FORM_DATA
                            + " request failed. " + e.getMessage(), e);
                } finally {
					// Release is tried whenever the check did not return LOCKED; a release failure
					// is only printed so the counter and file cleanup still run.
					if (lock == FileLockUtil.UNLOCKED) {
						try {
							FileLockUtil.releaseWriteLock(lockFile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (FlowControlInputStream.UPLOAD_CONNECTION.get() > 0)
						FlowControlInputStream.UPLOAD_CONNECTION
								.decrementAndGet();
					if (file != null) {
						try {
							file.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}// finally end
                // Copies the part's headers onto the item when the item type can hold them.
                if (fileItem instanceof FileItemHeadersSupport) {
                    final FileItemHeaders fih = item.getHeaders();
                    ((FileItemHeadersSupport) fileItem).setHeaders(fih);
                }
            }
            successful = true;
            return items;
        } catch (FileUploadBase.FileUploadIOException e) {
            throw (FileUploadException) e.getCause();
        } catch (IOException e) {
            throw new FileUploadException(e.getMessage(), e);
        } finally {
            // On any failure all items created so far are deleted, and errors while deleting are
            // swallowed so the original exception propagates.
            if (!successful) {
                for (FileItem fileItem : items) {
                    try {
                        fileItem.delete();
                    } catch (Throwable e) {
                        // ignore it
                    }
                }
            }
        }
    }  
		/**
		 * Acts only when extra info is present and its type is zip; otherwise the stream is left
		 * as is. With save type "file" each chosen entry is written to one fixed name, else
		 * entries keep their names in a directory parsed from saveFileName.
		 */
		private void extractFile(InputStream is) {
			ExtraParam extraParam =param.getExtraParam();
			if(extraParam!=null ){
				//目前只支持zip包
				if("zip".equalsIgnoreCase(extraParam.getExtraFileType())){				
				RandomAccessFile file = null;
				try {
					String filePath= Bootstrap.WEB_PATH+File.separatorChar+HTTPClientDef.DEFAULT_DIR+File.separatorChar;
					File baseDir = new File(Bootstrap.WEB_PATH+File.separatorChar+HTTPClientDef.DEFAULT_DIR);
					if(!"file".equalsIgnoreCase(extraParam.getSaveFileType())){
						String dir = DirParseUtil.parse(extraParam.getSaveFileName());
						filePath=filePath+dir+File.separator;
					}
					ZipInputStream zis = new ZipInputStream(is);
					ZipEntry zipEntry = null;
					while ((zipEntry = zis.getNextEntry()) != null) {
						// Skips directories and any name with a slash after its first character,
						// so only top-level files are unpacked.
						if ((zipEntry.getName().indexOf("/") > 0)|| zipEntry.isDirectory()) { // 只解文件
                        	continue;
                        }
						// Only entry names listed in the extra param are extracted.
						if(!extraParam.getExtraFileNameList().contains(zipEntry.getName())){
							continue;
						}
						File target;
						if("file".equalsIgnoreCase(extraParam.getSaveFileType())){
							target = new File(filePath+extraParam.getSaveFileName());
						}else{
							target = new File(filePath+zipEntry.getName());
						}
						// Compares canonical paths so that a name or parsed directory resolving
						// outside the default directory is skipped.
						if(!isInsideDir(baseDir, target)){
							continue;
						}
						try{
							target.getParentFile().mkdirs();
							file = new RandomAccessFile(target,"rw");
							// Clears any previous content so a shorter entry does not leave old
							// bytes behind.
							file.setLength(0);
							int len=0;
							byte[] bytes = new byte[8*1024];
							// The zip stream returns -1 at the end of the current entry, so only
							// that entry's bytes are copied.
							while((len=zis.read(bytes,0,bytes.length))!=-1){
								file.write(bytes,0,len);
							}				
						}finally{
							if(file!=null){
								file.close();
							}
						}
					}
				} catch (Exception e) {
					// Extraction errors are printed and not rethrown, so the upload itself still
					// counts as successful.
					e.printStackTrace();
				} finally {
					try {
						if(is!=null){
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}			
			}
			}						
		}
	/**
	 * True only when the new end is strictly below the original length.
	 */
	private boolean isNeedTruncate(long orglen, long length){
		return orglen>length;
	}
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String base = baseDir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/web/dir2" from passing as inside
		// "/web/dir".
		if(!base.endsWith(File.separator)){
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}
}
