package com.bridelix;

/**
 * 此类用于存放全局变量，便于管理网络连接设置
 */
public class GlobalParams {

	/**
	 * 网络代理 IP 设置 全局变量  ""代表无代理
	 */
	public static String PROXY_IP = "";
	
	/**
	 * 网络 代理PORT 端口设置 全局变量
	 */
	public static int PROXY_PORT = 0;
}
