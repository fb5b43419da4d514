/*
 * Carries one untyped result row as numbered text slots plus an optional blob, so one bean class
 * can serve many query shapes without a class per result. Being Serializable, a row or a list of
 * rows can be passed whole between components.
 */
package com.valsabex.tst.beans;

import java.io.Serializable;

/**
 * A positional row read from the old database: field1 to field15 hold columns 0 to 14 as text,
 * image holds column 15 where the query has one. What each field means depends on the query.
 * Everything stays null until set; the image is kept by reference.
 */
public class CommonBean implements Serializable{
	/**
	 * Fixed serial version, so a serialized row still reads back after changes that keep the
	 * fields compatible; changing a field's type or removing a field breaks that.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every column arrives as text, numbers included, so readers convert it themselves, for
	 * example with AppProperties.getInteger.
	 */
	private String field1;
	private String field2;
	private String field3;
	private String field4;
	private String field5;
	private String field6;
	private String field7;
	private String field8;
	private String field9;
	private String field10;
	private String field11;
	private String field12;
	private String field13;
	private String field14;
	private String field15;
	private byte[] image;
	/**
	 * Slots count from 1 while columns count from 0, so column n lands in field n+1; for example,
	 * column 0 is read back through getField1.
	 */
	public String getField1() {
		return field1;
	}
	public void setField1(String field1) {
		this.field1 = field1;
	}
	public String getField2() {
		return field2;
	}
	public void setField2(String field2) {
		this.field2 = field2;
	}
	public String getField3() {
		return field3;
	}
	public void setField3(String field3) {
		this.field3 = field3;
	}
	public String getField4() {
		return field4;
	}
	public void setField4(String field4) {
		this.field4 = field4;
	}
	public String getField5() {
		return field5;
	}
	public void setField5(String field5) {
		this.field5 = field5;
	}
	public void setField6(String field6) {
		this.field6 = field6;
	}
	public void setField7(String field7) {
		this.field7 = field7;
	}
	public void setField8(String field8) {
		this.field8 = field8;
	}
	public void setField9(String field9) {
		this.field9 = field9;
	}
	public void setField10(String field10) {
		this.field10 = field10;
	}
	public void setField11(String field11) {
		this.field11 = field11;
	}
	public void setField12(String field12) {
		this.field12 = field12;
	}
	public void setField13(String field13) {
		this.field13 = field13;
	}
	public void setField14(String field14) {
		this.field14 = field14;
	}
	public void setField15(String field15) {
		this.field15 = field15;
	}
	/**
	 * Returns the very array that setImage received, so writing into it changes this row's image
	 * as well.
	 */
	public byte[] getImage() {
		return image;
	}
	public void setImage(byte[] image) {
		this.image = image;
	}

}
