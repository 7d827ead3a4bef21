package com.fennovik.commons.netformwork;

/**
 * 代理
 */
public abstract class ANetProxyInfoFactory {
	
	/**
	 * 得到代理信息
	 * @return
	 */
	public abstract NetProxyInfo getNetProxyInfo();

}
