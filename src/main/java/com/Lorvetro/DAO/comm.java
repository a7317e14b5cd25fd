/*
 * Resolves a slash-separated path to a File and deletes it.
 */
package com.Lorvetro.DAO;


import java.io.File;

public class comm {
	
	/**
	* 根据指定的路径获取文件  
	*/
	public static File getPathFile(String path){  
		// The name keeps its leading slash: "/d/u.apk" gives parent "/d" and name "/u.apk". A path
		// without "/" throws StringIndexOutOfBoundsException.
		String fileName=path.substring(path.lastIndexOf("/"));  
		File downLoadFile=new File(path.substring(0, path.lastIndexOf("/")),fileName);  
		return downLoadFile;  
	} 
	/** 
	 * 删除下载的更新安装文件  
	 * @param path 
	 */ 
	public static void removeFile(String path){  
		File f=getPathFile(path);  
		f.delete();  
	}  
	 
}
