/*
 * Appends an exception's stack trace to a text file on external storage, under a dashed line with
 * the local date and time. saveErrorLog joins the storage root, getLogPath() and getLogName(),
 * creating the folder and file when they are missing. It writes nothing when storage is not
 * mounted, and it prints any failure instead of rethrowing it. Both getters fill in defaults on
 * first use.
 */
package cn.com.belterix.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class ExceptionUtils {

	private String logPath;
	private String logName;
	
	public void saveErrorLog(Exception excp){
		// Local variable, separate from the field of the same name; it stays null unless storage
		// is mounted.
		String logPath = null;
		FileWriter fileWriter = null; //文件流写入方式
		PrintWriter printWriter = null;  //打印流写入方式
		try{
			//如果用户手机有sd卡，则将当前的错误信息写到错误log中
			if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){ //如果有SD卡
				String savePath = android.os.Environment.getExternalStorageDirectory()
						.getAbsolutePath() + getLogPath();
				File file = new File(savePath); //创建文件夹
				if(!file.exists()){
					file.mkdirs();
				}
				logPath = savePath + getLogName(); //保存的完整路径
			}
			if (logPath == null || logPath.length() == 0){ //没有目录
				return;
			}
			File logFile = new File(logPath); //保存错误信息的文件
			if(!logFile.exists()){
				logFile.createNewFile(); //创建新文件
			}
			// Append mode, so each call adds an entry below the earlier ones.
			fileWriter = new FileWriter(logFile,true); //启用追加写入方式
			printWriter = new PrintWriter(fileWriter);
			printWriter.println("--------------------"
					    		+new Date().toLocaleString()+"---------------------");
			excp.printStackTrace(printWriter);
			printWriter.close();
			fileWriter.close();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(printWriter!=null){
				printWriter.close();  //最后不要忘了关闭流
			}
			if(fileWriter!=null){
				try {
					fileWriter.close();
				} catch (IOException e) {
				}
			}
		}
	}

	//取得日志文件名称
	public String getLogName() {
		if (StringUtils.isEmpty(logName)) {
			logName = "errorlog.txt";
		}
		return logName;
	}
	
	//设置日志文件名称
	public void setLogName(String logName) {
		this.logName = logName;
	}

	//取得日志文件的路径
	public String getLogPath() {
		if (StringUtils.isEmpty(logPath)) {
			// Joined directly to the storage root and the file name, so it needs a slash at both
			// ends: root + "/belterix/errorLog/" + "errorlog.txt".
			logPath = "/belterix/errorLog/";  // 默认路径，相对于SD卡根目录
		}
		return logPath;
	}
	
	//设置日志文件的路径
	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

}
