/*
 * Throttles reads from a wrapped stream so that each connection stays under its share of a
 * configured total bandwidth. The static block turns the configured KB/s limits into bytes per
 * second. Before each read, check() reports how many bytes remain in the current one-second
 * window; when none remain, waitForAvailable() sleeps until the window ends. The per-connection
 * cap is the direction's total divided by the shared connection counter, and it is recomputed on
 * every check, so it follows connections as they come and go. update() adds the bytes actually
 * read to the window's tally.
 */
package com.dralero.system.fileserver.http.bean;

import com.dralero.system.fileserver.config.Config;
import com.dralero.system.fileserver.config.ConfigDef;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *@ClassName: FlowControlInputStream.java
 *@Description: 带宽限流输入流
 */
public class FlowControlInputStream extends FilterInputStream {
	/**
	 * Live connection counters, one per direction. This class only reads them, dividing the
	 * matching total by the count when the count is above zero.
	 */
	public static AtomicInteger UPLOAD_CONNECTION = new AtomicInteger(0);
	/**
	 * Totals in bytes per second, fixed once by the static block below.
	 */
	public static AtomicInteger TOTAL_UPLOAD_MAXBPS = new AtomicInteger(0);
	public static AtomicInteger DOWNLOAD_CONNECTION = new AtomicInteger(0);
	public static AtomicInteger TOTAL_DOWNLOAD_MAXBPS = new AtomicInteger(0);
	static {
		// 设置下载的总带宽；空的或非数字的设置读作null，按0（不限速）处理
		Integer downloadLimit = Config.INSTANCE.getInteger(ConfigDef.HTTP_DOWNLOAD_SPEED_LIMIT);
		int maxbps = downloadLimit == null ? 0 : downloadLimit;
		TOTAL_DOWNLOAD_MAXBPS.set(maxbps * 1024); // 配置单位为KB/s,换算成字节需要乘1024
		// Example: a setting of 512 gives 524288 bytes per second. A setting of 0 or below is
		// replaced by Integer.MAX_VALUE, so check() grants an effectively unlimited window.
		if(maxbps < 0 || maxbps == 0){	//非法情况，所有的值设置为最大
			TOTAL_DOWNLOAD_MAXBPS.set(Integer.MAX_VALUE);
		}
		// Settings above 1000000 KB/s are clamped to 1024000000 bytes per second, overriding the
		// product set above.
		if(maxbps > 1000000){		//非法情况，程序按1000M处理
			TOTAL_DOWNLOAD_MAXBPS.set(1024000000);
		}
		// 设置上传的总带宽
		maxbps = Config.INSTANCE.getInteger(ConfigDef.HTTP_UPLOAD_SPEED_LIMIT);
		// Same conversion and clamping as for downloads.
		TOTAL_UPLOAD_MAXBPS.set(maxbps * 1024);
		if(maxbps < 0 || maxbps == 0){	//非法情况，所有的值设置为最大
			TOTAL_UPLOAD_MAXBPS.set(Integer.MAX_VALUE);
		}
		if(maxbps > 1000000){		//非法情况，程序按1000M处理
			TOTAL_UPLOAD_MAXBPS.set(1024000000);
		}
	}
	/**
	 * The constructor and calcCurrentMaxbps() treat any flag other than DOWNLOAD_FLAG, including
	 * null, as upload.
	 */
	private String io_flag = null;	//标志，是上传流控还是下载流控
	public static String UPLOAD_FLAG = "upload";	//上传流控标志
	public static String DOWNLOAD_FLAG = "download";	//下载流控标志
	
	private long timestamp;	//时间戳，用于记录当前计时周期的起点
	
	/**
	 * Bytes allowed per one-second window for this stream. It starts at the direction's total and
	 * is replaced by the per-connection share whenever the counter is positive.
	 */
	private int maxbps;		//当前最大输入大小
	
	/**
	 * bytesread of the last completed window, copied at rollover in check(), so getCurrentbps()
	 * reports bytes per roughly one second.
	 */
	private int currentbps;	//当前实际输入大小

	private int bytesread;	//在这个时间戳的期间读入的大小
	
	/**
	 * 构造方法
	 * @param in
	 * @param flag
	 */
	public FlowControlInputStream(InputStream in, String flag) {
		super(in);
		this.io_flag = flag;
		currentbps = 0;
		bytesread = 0;
		// Opening the first window at construction means the full quota is available at once.
		timestamp = System.currentTimeMillis();
		if(DOWNLOAD_FLAG.equals(io_flag)){
			maxbps = TOTAL_DOWNLOAD_MAXBPS.get();
		} else{
			maxbps = TOTAL_UPLOAD_MAXBPS.get();
		}
		calcCurrentMaxbps();
	}
	
	// 计算每个连接的当前最大速度
	private void calcCurrentMaxbps(){
		if(DOWNLOAD_FLAG.equals(io_flag)){
			if(DOWNLOAD_CONNECTION.get() > 0){
				// Integer division. Example: a total of 1048576 bytes/s shared by 4 download
				// connections gives each stream 262144 bytes per window. With a count of 0, the
				// previous maxbps is kept.
				maxbps = TOTAL_DOWNLOAD_MAXBPS.get() / DOWNLOAD_CONNECTION.get();
			}
		} else{
			if(UPLOAD_CONNECTION.get() > 0){
				maxbps = TOTAL_UPLOAD_MAXBPS.get() / UPLOAD_CONNECTION.get();
			}
		}
	}
	/**
	 * 重写read输入流方法
	 */
	@Override
	public int read() throws IOException {
		// Locking on the wrapped stream keeps the quota check, the read and the tally of one call
		// together against other callers that share that stream.
		synchronized (in) {
			int available = check();
			// When the window's quota is used up, sleep until the window is one second old; the
			// next check() then rolls over to a fresh window.
			if (available == 0) {
				waitForAvailable();
				available = check();
			}
			int value = in.read();
			update(1);
			return value;
		}
	}
	/**
	 * 重写read输入流方法
	 */
	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	/**
	 * 重写read输入流方法
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		synchronized (in) {
			int available = check();
			if (available == 0) {
				waitForAvailable();
				available = check();
			}
			// Caps the request at the remaining quota so one call cannot overrun the window. For
			// example, len 8192 with 3000 bytes left reads at most 3000.
			int n = in.read(b, off, Math.min(len, available));
			// A return of -1 at end of stream adds nothing, because update() ignores non-positive
			// counts.
			update(n);
			return n;
		}
	}
	/**
	 * 获取当前能够读入的数据大小
	 * @return
	 */
	private int check() {
		calcCurrentMaxbps(); //实时更新当前每个连接的最大速度（连接数是实时变动的）
		long now = System.currentTimeMillis();
		int res = 0;
		// Once a second has passed, the finished window's count is published as currentbps and the
		// whole quota is granted again.
		if(now - timestamp >= 1000){	//一秒钟已经过了
			timestamp = now;
			currentbps = bytesread;
			bytesread = 0;
			res = maxbps;
		} else{		//未到一秒钟，还可以读出这么多在这一秒钟内
			res = maxbps - bytesread;
		}
		// bytesread can exceed maxbps when the per-connection share drops mid-window, so the
		// remainder is floored at zero.
		if(res < 0){
			res = 0;
		}
		return res;
	}
	/**
	 * 线程等待一定时间
	 */
	private void waitForAvailable() {
		// Sleeps for the rest of the window, measured from timestamp. The loop repeats because an
		// interrupt can end a sleep early.
		long time = System.currentTimeMillis() - timestamp;
		boolean isInterrupted = false;
		while(time < 1000){	//不够一秒
			try {
				Thread.sleep(1000 - time);
			} catch (InterruptedException e) {
				//记录中断，等待结束后恢复中断状态
				isInterrupted = true;
			}
			//重新计算一次当前时间
			time = System.currentTimeMillis() - timestamp;
		}
		if(isInterrupted){
			Thread.currentThread().interrupt();
		}
	}
	/**
	 * 更新读取的数据大小
	 * @param n
	 */
	private void update(int n) {
		if (n > 0) {
			bytesread += n;
		}
	}
	/**
	 * 获取当前网络速度
	 * @return  bps
	 */
	public int getCurrentbps(){
		return currentbps;
	}
	
	/**
	 * just for test
	 * @param args
	 */
	public static void main(String[] args) {
		// Reads a local file to its end through a download-throttled stream and prints the elapsed
		// seconds, so the timing reflects the configured limit.
		try {
			byte[] buffer = new byte[8092];
			long start = System.currentTimeMillis();
			FileInputStream in = new FileInputStream("E:\\ycctest.exe");
			FlowControlInputStream fin = new FlowControlInputStream(in, FlowControlInputStream.DOWNLOAD_FLAG);
			System.out.println("当前速率："+fin.check()/1000+"kbps");
			System.out.println("当前文件大小:"+fin.available()/1024+"kb");
			while(fin.read(buffer) > 0){
				
			}
			fin.close();
			long end = System.currentTimeMillis();
			System.out.println("读取文件完成，共花掉"+(end-start)/1000+"秒");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
