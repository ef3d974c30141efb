/*
 * Holds one HTTP request parameter, as a name with a text value and optionally a file. Numeric and
 * boolean constructors store the String.valueOf form of the value, and the file constructor uses
 * the file name as the value. hasFile reports whether any parameter in a list carries a file.
 */
package com.zalratec.tiexuereader.myhttp;

import com.zalratec.tiexuereader.utils.CommonUtil;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

public final class SimpleRequestParam implements NameValuePair, Comparable<SimpleRequestParam> {

	/**
	 * Returns false when CommonUtil.isEmpty reports the list empty; otherwise it stops at the
	 * first file parameter.
	 */
	public static boolean hasFile(final List<SimpleRequestParam> params) {
		if (!CommonUtil.isEmpty(params)) {
			for (SimpleRequestParam param : params) {
				if (param.isFile()) {
					return true;
				}
			}
		}
		return false;
	}

	private String name = null;
	private String value = null;
	private File file = null;

	/**
	 * For example, 1.5 is stored as "1.5" and 3 as "3".
	 */
	public SimpleRequestParam(final String name, final double d) {
		this.name = name;
		this.value = String.valueOf(d);
	}

	public SimpleRequestParam(final String name, final int intValue) {
		this.name = name;
		this.value = String.valueOf(intValue);
	}

	public SimpleRequestParam(final String name, final long lValue) {
		this.name = name;
		this.value = String.valueOf(lValue);
	}

	public SimpleRequestParam(final String name, final File file) {
		// The assert runs only with assertions enabled; otherwise a null file fails at
		// file.getName().
		assert (file != null);
		this.name = name;
		this.file = file;
		this.value = file.getName();
	}

	public SimpleRequestParam(final String name, final String value) {
		this.name = name;
		this.value = value;
	}

	public SimpleRequestParam(final String name, final boolean b) {
		this.name = name;
		this.value = String.valueOf(b);
	}

	/**
	 * Copies only the name and value, so the copy is never a file parameter.
	 */
	public SimpleRequestParam(final NameValuePair param) {
		this.name = param.getName();
		this.value = param.getValue();
	}

	@Override
	public int compareTo(final SimpleRequestParam other) {
		// Sorts by name, then by value as text: for example "a"="10" sorts before "a"="2" because
		// '1' < '2'. Both names and values must be non-null here.
		int result = name.compareTo(other.getName());
		if (result == 0) {
			result = value.compareTo(other.getValue());
		}
		return result;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// Name must be non-null; a null value or file adds 0.
		int hashcode = name.hashCode();
		hashcode = 31 * hashcode + (value != null ? value.hashCode() : 0);
		hashcode = 31 * hashcode + (file != null ? file.hashCode() : 0);
		return hashcode;
	}

	public boolean isFile() {
		return file != null;
	}

	@Override
	public String toString() {
		return "[" + name + ":" + value + "]";
	}

}
