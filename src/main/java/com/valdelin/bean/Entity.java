/*
 * Abstract base with no members that makes its subclasses Serializable.
 */
package com.valdelin.bean;

import java.io.Serializable;

/**
 * 实体基类，子类存入 ACache
 */
public abstract class Entity implements Serializable {

	private static final long serialVersionUID = 1L;
}
