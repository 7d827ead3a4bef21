/*
 * Singleton that holds one ANetProxyInfoFactory and asks it again on every getNetProxyInfo call. A
 * factory that starts returning a different value therefore takes effect on the next connection
 * built, as SendTest and ServerInfoMgrTest rely on. Setting a factory replaces the previous one.
 */
package com.fennovik.commons.netformwork;

/**  
 * 代理信息代理
 */
public class NetProxyInfoProxy {

	//实现类
	private ANetProxyInfoFactory factory; 
	
	//单例模式
	private static final NetProxyInfoProxy instance = new NetProxyInfoProxy();
	private NetProxyInfoProxy(){};
	public static final NetProxyInfoProxy getInstance(){
		return instance;
	}
	
	/**
	 * 指定代理信息工厂
	 * @param factory
	 */
	public final void setNetProxyInfoFactory(ANetProxyInfoFactory factory){
		this.factory = factory;
	}
	
	/**
	 * 得到代理信息
	 * @return
	 */
	public final NetProxyInfo getNetProxyInfo(){
		// setNetProxyInfoFactory must be called first.
		return this.factory.getNetProxyInfo();
	}
	
}
