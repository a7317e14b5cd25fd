/*
 * Holds session data for the signed-in user, card users and selections as public static fields.
 * Any class reads or overwrites them directly, and they are shared by the whole process, so values
 * persist only while it lives.
 */
package com.Lorvetro.DAO;

/**
 * userName and UserName are separate fields that differ only in case, so the exact spelling
 * decides which one is read.
 */
public class UserInfo {

	/**
	 * 用户ID
	 */
	public static String userid = "";
	/**
	 * 用户名称
	 */
	public static String userName = "";
	/**
	 * 用户密码
	 */
	public static String userPass = "";
	/**
	 * 用户设备标示
	 */
	public static String getMAC = "";
	/*
	 * 执行动作
	 */
	public static int time = 7000;
	/*
	 * 导引支线
	 */
	public static int leading = -1;
	/**
	 * 卡用户ID
	 */
	public static String cardUserID = "";
	/**
	 * 卡用户Name
	 */
	public static String cardUserName = "";
	/**
	 * 退回用户ID
	 */
	public static String returnUserID = "";
	/**
	 * 退回用户name
	 */
	public static String returnUserName = "";
	/**
	 * 订单提清选择栏目id
	 */
	public static String chooseUserID = "";
	
	/**
	 * 订单提清选择栏目name
	 */
	public static String chooseUserName = "";
	/**
	 * 周日
	 */
	public static int Sun = -1;
	/*
	 * 首次登录标识
	 */
	public static boolean isFirstLogin=true;
	/**
	 * 获取公司ID
	 */
	public static String companyid="";
	/**
	 * 获取光照台印机ID
	 */
	public static String gztyid="";
	/**
	 * 获取用户UUID
	 */
	public static String UserUUID="";
	/**
	 * 获取用户卡编号
	 */
	public static String UserCard="";
	/**
	 * 获取用户卡姓名
	 */
	public static String UserName="";

}
