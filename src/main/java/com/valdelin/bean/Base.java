package com.valdelin.bean;

/**
 * 列表数据的基类，JSONTool 按子类型解析
 */
public class Base {
}
