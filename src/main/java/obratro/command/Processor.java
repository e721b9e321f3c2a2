/*
 * Holds one shared static flag recording whether the API is enabled.
 */
package obratro.command;

/**
 * State of the program when it runs without a display.
 */
public class Processor {

    public static boolean isApiEnabled;

}
