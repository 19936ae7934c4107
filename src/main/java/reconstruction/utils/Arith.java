/*
 * Adds and multiplies doubles through BigDecimal values built from each double's decimal string,
 * so mul(1.1, 3) returns 3.3 instead of 3.3000000000000003.
 */
package reconstruction.utils;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算：double 先转成字符串再交给 BigDecimal，避免 0.1+0.2 这类二进制误差
 */
public class Arith {

	private Arith() {
	}

	/** 精确加法 */
	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/** 精确乘法 */
	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}
}
