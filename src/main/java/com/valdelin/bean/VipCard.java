/*
 * Serializable bean holding only a private place name and place number.
 */
package com.valdelin.bean;

import java.io.Serializable;

public class VipCard implements Serializable{
	private String placeName;
	private String placeNo;
}
