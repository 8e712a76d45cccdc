/*
 * Serves debug HTML pages chosen by the action parameter: a file listing with server statistics
 * and an optional MD5 column, a stack dump of all threads, and FTP start or suspend. GET and POST
 * both go to service, which sets UTF-8 for request and response and dispatches case-insensitively;
 * list builds the table header and parse builds each matching row.
 */
package com.dralero.system.fileserver.http.servlet;

import com.dralero.system.fileserver.bootstrap.Bootstrap;
import com.dralero.system.fileserver.ftp.FtpFileServer;
import com.dralero.system.fileserver.http.action.impl.ListAction;
import com.dralero.system.fileserver.http.action.impl.QueryServerAction;
import com.dralero.system.fileserver.util.HashUtil;
import com.dralero.system.fileserver.util.ThreadCountUtil;
import com.dralero.system.fileserverbean.HTTPFileInfo;
import com.dralero.system.fileserverbean.ListParam;
import com.dralero.system.fileserverbean.QueryServerResponse;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DebugServlet extends HttpServlet {

	private static final long serialVersionUID = 8616652555865313181L;
	/**
	 * One formatter is shared by all requests and SimpleDateFormat is not thread-safe, so parse
	 * formats inside a synchronized block on it.
	 */
	SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
	
	/**
	 * Any md5 parameter, even an empty one, switches to the wider five-column table and makes each
	 * row hash its file on disk.
	 */
	private void list(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		List<HTTPFileInfo> files = ListAction.list(ListParam.LIST_ALL);
		String md5 = req.getParameter("md5");
		PrintWriter out = resp.getWriter();
		out.println("<html><body>");
		QueryServerResponse serverInfo = QueryServerAction.getServerInfo();
		out.println("<center>");
		
		out.println("当前连接数："+serverInfo.getCurrentConnections()+"<br/>");
		out.println("最大连接数："+serverInfo.getMaxConnections()+"<br/>");
		// Integer division drops the remainder, so 3,145,727 bytes shows as 2 MB.
		out.println("已用空间："+serverInfo.getUseSpace()/1024/1024+" MB<br/>");
		out.println("剩余空间："+serverInfo.getRemainSpace()/1024/1024+" MB<br/>");
		// The link offers the opposite of the current state, pointing back to this servlet's
		// startftp or stopftp actions.
		if(serverInfo.getFtpServerStatus()==QueryServerResponse.FTPSERVER_STATUS_CLOSED){
			out.println("ftp状态：关闭(<a target='_blank' href='/debug?action=startftp'>开启</a>)<br/>");
		}else{
			out.println("ftp状态：运行(<a target='_blank' href='/debug?action=stopftp'>关闭</a>)<br/>");
		}
		if(md5!=null){
			out.println("<table border=1 width=1200 aligh=\"center\">");
			out.println("<tr><td width=35%>文件名</td><td width=15%>文件路径</td><td width=15%>文件大小(字节)</td><td width=20%>最后修改时间</td><td width=15%>MD5</td></tr>");
		}else{
			out.println("<table border=1 width=1000 aligh=\"center\">");
			out.println("<tr><td width=40%>文件名</td><td width=20%>文件路径</td><td width=20%>文件大小(字节)</td><td width=20%>最后修改时间</td></tr>");
		}
		
		for(HTTPFileInfo file:files){
			out.println(parse(file,md5));
		}
		out.println("</table>");
		out.println("</center>");
		out.println("</body></html>");
	}

	/**
	 * Prints the thread count, then each thread's name, state and stack frames.
	 */
	private void thread(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		PrintWriter out = resp.getWriter();
		out.println("<html><body>");
		out.println("<br>线程总数：" + ThreadCountUtil.countThreads()+ "\n<br>");
		for (Map.Entry<Thread, StackTraceElement[]> stackTrace : Thread
				.getAllStackTraces().entrySet()) {
			Thread thread = stackTrace.getKey();
			StackTraceElement[] traces = stackTrace
					.getValue();
			// Skips the thread rendering this page so its own frames do not appear.
			if (thread.equals(Thread.currentThread())) {
				continue;
			}
			out.println("<br>\n线程名称：" + thread.getName() + " 状态："
					+ thread.getState()+ "\n<br>");
			for (StackTraceElement element : traces) {
				out.println("\t" + element +"\n<br>");
			}
			out.println("<br>================================================================<br>");
		}
		out.println("</body></html>");
		out.flush();
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		service(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		service(req, resp);
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		req.setCharacterEncoding("utf-8");
		resp.setContentType("text/html;charset=utf-8");
		resp.setCharacterEncoding("utf-8");
		String action = req.getParameter("action");
		// A missing action gives 404; an unrecognised action matches no branch and returns an
		// empty response.
		if(action == null){
			resp.setStatus(HttpServletResponse.SC_NOT_FOUND,"action error");
			return;
		}
		if (action.equalsIgnoreCase("list")) {
			list(req,resp);
		} else if (action.equalsIgnoreCase("thread")) {
			thread(req,resp);
		}else if(action.equalsIgnoreCase("stopftp")){
			stopftp(req,resp);
		}else if(action.equalsIgnoreCase("startftp")){
			startftp(req,resp);
		}
	}
	/**
	 * Writes the success text right after start() returns; an exception from start() propagates
	 * instead.
	 */
	private void startftp(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		FtpFileServer.INSTANCE.start();
		PrintWriter out = resp.getWriter();
		out.println("<html><body>");
		out.println("ftp 启动成功");
		out.println("</body></html>");
	}
	private void stopftp(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		FtpFileServer.INSTANCE.suspend();
		PrintWriter out = resp.getWriter();
		out.println("<html><body>");
		out.println("ftp 停止成功");
		out.println("</body></html>");
	}
	/**
	 * Example: dir "a/b" and name "x.txt" give "/a/b/x.txt?debug"; with no dir the result is
	 * "/x.txt?debug".
	 */
	private String getSrc(HTTPFileInfo info) {
		String str = "";
		if(info.getDir()!=null&&info.getDir().length()>0){
			str += "/"+info.getDir();
		}
		str += "/"+info.getName();
		str += "?debug";
		return str;
	}

	// 转义HTML特殊字符，避免文件名被当作页面代码
	private String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// Ampersand is replaced first so the entities produced by later replacements are not
		// escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Column widths must match the header list chose for the same md5 flag, or the table columns
	 * misalign.
	 */
	private String parse(HTTPFileInfo info,String md5){
		// The disk path WEB_PATH/dir/name is built alongside the row and is only used for the MD5
		// cell.
		String file = Bootstrap.WEB_PATH;
		String str = "<tr><td width=35%>";
		if(md5==null){
			str = "<tr><td width=40%>";
		}
		if(info.getName()!=null&&info.getName().length()>0){
			str+="<a target='_blank' href='"+escapeHtml(getSrc(info))+"'>"+escapeHtml(info.getName())+"</a>";
		}
		if(md5==null){
			str +="</td><td width=20%>";
		}else{
			str +="</td><td width=15%>";
		}
		if(info.getDir()!=null&&info.getDir().length()>0){
			str +=escapeHtml(info.getDir());
			file += File.separator + info.getDir();
		}
		file += File.separator + info.getName();
		if(md5==null){
			str +="</td><td width=20%>";
		}else{
			str +="</td><td width=15%>";
		}
		str += info.getSize();
		str +="</td><td width=20%>";
		synchronized (sf) {
			str += sf.format(new Date(info.getLastModified()));
		}
		if(md5!=null){
			str +="</td><td width=15>";
			String md5str = HashUtil.getMD5(new File(file));
			// A null hash leaves the MD5 cell empty.
			if(md5str!=null){
				str += md5str;
			}
		}
		str +="</td></tr>";
		return str;
	}
}
