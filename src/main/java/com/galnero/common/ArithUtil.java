package com.galnero.common;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class ArithUtil {

	/**
	 * 把以分为单位的金额，转换成以元为单位（可能有小数）
	 * @param fen
	 * @return
	 */
	public static String fenToYuanString(int fen) {
		// A negative amount gets its sign in front of the yuan text: -5 gives "-0.05".
		String sign = fen < 0 ? "-" : "";
		fen = Math.abs(fen);
		// Integer division; the remainder supplies the decimal digits.
		int yuanInt = fen / 100;
		String yuanStr = "";
		// 1200 gives "12", with no decimal point.
		if (fen % 100 == 0) {
			yuanStr = yuanInt + "";
		} else {
			String temp = (fen % 100) + "";
			// A two-digit remainder drops a trailing zero: 1230 gives "12.3".
			if (temp.length() == 2) {
				if (temp.endsWith("0")) {
					temp = temp.substring(0, 1);
				}
				yuanStr = yuanInt + "."+ temp;
			} else if (temp.length() == 1) {
				// A one-digit remainder is zero-padded: 1205 gives "12.05".
				yuanStr = yuanInt + ".0"+ temp;
			}
		}
		return sign + yuanStr;
	}

	//默认运算精度（保留小数位数）  
	private static final int DEFAULT_DIV_SCALE = 2;  

	//提供（相对）精确的加法运算。  
	//param v1 被加数  
	//param v2 加数  
	//return 两个参数的和  

	public static double add(double v1,double v2)    {  
		// Inputs are taken at their exact binary value; NaN or infinity throws
		// NumberFormatException.
		BigDecimal b1 = new BigDecimal(Double.valueOf(v1).doubleValue());  
		BigDecimal b2 = new BigDecimal(Double.valueOf(v2).doubleValue());  
		return b1.add(b2).setScale(DEFAULT_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();  
	}  

	//* 提供（相对）精确的减法运算。  
	//* param v1 被减数  
	//* param v2 减数  
	//* return 两个参数的差  

	public static double sub(double v1,double v2)    {  
		BigDecimal b1 = new BigDecimal(Double.valueOf(v1).doubleValue());  
		BigDecimal b2 = new BigDecimal(Double.valueOf(v2).doubleValue());  
		return b1.subtract(b2).setScale(DEFAULT_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();  
	}  

	//* 提供（相对）精确的乘法运算。  
	//* param v1 被乘数  
	//* param v2 乘数  
	//* return 两个参数的积  

	public static double mul(double v1,double v2)    {  
		BigDecimal b1 = new BigDecimal(Double.valueOf(v1).doubleValue());  
		BigDecimal b2 = new BigDecimal(Double.valueOf(v2).doubleValue());  
		return b1.multiply(b2).setScale(DEFAULT_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();  
	}  

	//* 提供（相对）精确的除法运算，结果四舍五入保留两位小数。  
	//* param v1 被除数  
	//* param v2 除数  
	//* return 两个参数的商   
	public static double div(double v1,double v2)    {  
		BigDecimal b1 = new BigDecimal(Double.valueOf(v1).doubleValue());  
		BigDecimal b2 = new BigDecimal(Double.valueOf(v2).doubleValue());  
		// A zero divisor throws ArithmeticException.
		return b1.divide(b2, DEFAULT_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();  
	}  


	 public static String getFormatDecimalString(String strInput,int iNumber)
	    {
	        // Null or empty input yields "0" whatever iNumber is.
	        if (TextUtils.isEmpty(strInput)) {
	            return "0";
	        }
	        try {
	            // Rounds half-up: "2.345" with iNumber 2 gives "2.35".
	            return new BigDecimal(strInput).setScale(iNumber, BigDecimal.ROUND_HALF_UP).toString();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return new DecimalFormat("###.#").format(0);
	    }
}
