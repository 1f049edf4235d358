/*
 * Prints arrays to standard output: bytes as two-digit hex, either braced with commas or run
 * together, and object arrays through ArrayUtils.toString.
 */
package com.zenrora.infrastructure.console;

import org.apache.commons.lang3.ArrayUtils;

public class Monitor {
	/**
	 * 按16进制字符串显示字节数组内容, 便于精确检查内容的一致性
	 * @param target
	 * @param continuous
	 */
	public static void print(byte[] target, boolean continuous){
		StringBuilder sb;
		if (!continuous)
			sb = new StringBuilder("{");
		else
			sb = new StringBuilder();
		for (byte b : target){
			sb.append("0x");
			// Masking with 0xFF stops sign extension, so the bytes {1, -85} print as {0x01,0xab},
			// or as 0x010xab when continuous.
			String hex = Integer.toHexString(b & 0xFF);
			if (hex.length() == 1)
				sb.append('0').append(hex);
			else
				sb.append(hex);
			if (!continuous)
				sb.append(',');
		}
		if (!continuous){
			// This guard makes an empty array print {}.
			if (target.length > 0)
				sb.deleteCharAt(sb.length()-1);
			sb.append('}');
		}
		System.out.println(sb.toString());
	}
	
	public static void print(Object[] target){
		System.out.println(ArrayUtils.toString(target));
	}
}
