package com.veldanor.veldanorApp.touchClasses;

/**
 * This class provides number utilities like <code>isEqual</code> and <code>clamp</code> etc...
 */
@SuppressWarnings("unused")
public class NumberUtils {
    /**
     * Default tolerances used by the two-argument isEqual overloads.
     */
    public static final float FLOAT_EPSILON = 0.001f;
    public static final double DOUBLE_EPSILON = 0.001d;

    /**Checks whether both numbers are equal using epsilon
     * 
     * @param number1 first number
     * @param number2 second number
     */
    public static boolean isEqual(float number1, float number2) {
        return isEqual(number1, number2, FLOAT_EPSILON);
    }

    /**Checks whether both numbers are equal using epsilon.
     *
     * @param number1 first number
     * @param number2 second number
     * @param epsilon the epsilon to use
     */
    public static boolean isEqual(float number1, float number2, float epsilon) {
        // Checking compare first makes NaN equal NaN and equal infinities match, where subtraction
        // would give NaN or NaN and fail the epsilon test. 0.0 and -0.0 differ under compare but
        // pass the epsilon check.
        if (Float.compare(number1, number2) == 0) {
            return true;
        } else return Math.abs(number1 - number2) <= epsilon;
    }

    /**Checks whether both numbers are equal using epsilon.
     *
     * @param number1 first number
     * @param number2 second number
     */
    public static boolean isEqual(double number1, double number2) {
        return isEqual(number1, number2, DOUBLE_EPSILON);
    }

    /**Checks whether both numbers are equal using epsilon.
     *
     * @param number1 first number
     * @param number2 second number
     * @param epsilon the epsilon to use
     */
    public static boolean isEqual(double number1, double number2, double epsilon) {
        if (Double.compare(number1, number2) == 0) {
            return true;
        } else return Math.abs(number1 - number2) <= epsilon;
    }

    /**
     * Clamps the value between min and max values.
     *
     * @param minValue  min value
     * @param maxValue  max value
     * @param value     value to be clamped
     * @return the clamped value
     */
    public static float clamp(float minValue, float maxValue, float value) {
        // If minValue is greater than maxValue, the result is always minValue.
        return Math.max(minValue, Math.min(maxValue, value));
    }

    /**
     * Clamps the value between min and max values.
     *
     * @param minValue  min value
     * @param maxValue  max value
     * @param value     value to be clamped
     * @return the clamped value
     */
    public static long clamp(long minValue, long maxValue, long value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    /**
     * Clamps the value between min and max values.
     *
     * @param minValue  min value
     * @param maxValue  max value
     * @param value     value to be clamped
     * @return the clamped value
     */
    public static int clamp(int minValue, int maxValue, int value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    /**
     * Clamps the value between min and max values.
     *
     * @param minValue  min value
     * @param maxValue  max value
     * @param value     value to be clamped
     * @return the clamped value
     */
    public static double clamp(double minValue, double maxValue, double value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }
}
