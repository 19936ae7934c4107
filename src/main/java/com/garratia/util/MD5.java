package com.garratia.util;

/**
 * MD5 摘要（UTF-8，32 位小写十六进制），即 reconstruction.utils.MD5.getMD5
 */
public class MD5 extends reconstruction.utils.MD5 {
}
