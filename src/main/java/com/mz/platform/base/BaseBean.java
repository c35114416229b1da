/*
 * Adds no fields; each subclass declares its own serialVersionUID of 1.
 */
package com.mz.platform.base;

import java.io.Serializable;

/**
 * 所有数据实体的基类：可序列化，以便放入 Intent 传递。
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

}
