package com.fennovik.commons.netformwork;

/**  
 * 消息级别
 */
public enum EMsgLevel {
	/**
	 * 高 报文级别
	 */
	high(0),
	
	/**
	 * 正常 报文绑定级别
	 */
	normal(1), 
	
	/**
	 * 低 报文绑定级别
	 */
	low(2);
	
	
	private  int level;
	private EMsgLevel(int level){
		// A smaller number means a higher level: high is 0 and low is 2.
		this.level = level;
	}
	
	/**
	 * 返回级别
	 * @return int
	 */
	public int getLevel(){ 
		return this.level;
	}
    

    
}
