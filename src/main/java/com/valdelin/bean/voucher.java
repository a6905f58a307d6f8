package com.valdelin.bean;

/**
 * 优惠券（仅作字段类型）
 */
public class voucher {
}
