/*
 * Carries the outcome of an operation: a result code, a message, optional payloads of several
 * types, and an attached JSON object. isSuc is true only when the code equals OP_SUCCESS (0),
 * which is also the default code.
 */
package com.zalratec.tiexuereader.entity.baseEntity;

import java.io.Serializable;

import org.json.JSONObject;

public class SimpleResult implements Serializable {

	public static final int OP_SUCCESS=0;
	public static final int OP_ERROR=-1;
	public static final int OP_FAILED=1;
	public static final int OP_CANCELED =2;
	public static final int OP_PARAME_RROR =3;
	
	private JSONObject jsonObject;
	private int resultCode=OP_SUCCESS;
	private String msg="";
	/**
	 * Defaults to "", but the coded constructors always overwrite it with their content argument,
	 * which may be null.
	 */
	private Object objectContent="";
	private String strContent="";
	/**
	 * Boxed Integer, so after setIntContent(null), getIntContent returns null and unboxing that to
	 * int throws NullPointerException.
	 */
	private Integer intContent=0;
	private long longContent=0;
	
	public SimpleResult(){}
	
	public SimpleResult(int code){
		// Delegating with nulls leaves msg and objectContent null, unlike the "" defaults of the
		// no-arg constructor.
		this(code,null,null);
	}
	
	public SimpleResult(int code,String message){
		this(code,message,null);
	}
	
	public SimpleResult(int code,String message,Object content){
		this.resultCode=code;
		this.msg=message;
		this.objectContent=content;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getObjectContent() {
		return objectContent;
	}

	public void setObjectContent(Object objectContent) {
		this.objectContent = objectContent;
	}

	public String getStrContent() {
		return strContent;
	}

	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}

	public Integer getIntContent() {
		return intContent;
	}

	public void setIntContent(Integer intContent) {
		this.intContent = intContent;
	}

	public boolean isSuc(){
		// For example, OP_FAILED (1) and OP_CANCELED (2) both give false.
		return resultCode==OP_SUCCESS;
	}



	public long getLongContent() {
		return longContent;
	}

	public void setLongContent(long longContent) {
		this.longContent = longContent;
	}
	
	
}
