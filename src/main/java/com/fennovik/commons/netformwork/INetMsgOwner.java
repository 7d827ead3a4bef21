package com.fennovik.commons.netformwork;

/**  
 * 所属拥有者
 */
public interface INetMsgOwner {
}
