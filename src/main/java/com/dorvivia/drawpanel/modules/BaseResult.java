/*
 * Generic response envelope holding a return code, a message and a typed payload, with a toString
 * that prints all three.
 */
package com.dorvivia.drawpanel.modules;

public class BaseResult<T> {
	public int ReturnCode;
	public String msg;
	public T ReturnObject;

	@Override
	public String toString() {
		return "BaseResult{" +
				"ReturnCode=" + ReturnCode +
				", msg='" + msg + '\'' +
				", ReturnObject=" + ReturnObject +
				'}';
	}
}
