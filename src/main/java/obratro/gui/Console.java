/*
 * Reports whether the JVM runs without a display, by asking the AWT graphics environment.
 */
package obratro.gui;

import java.awt.GraphicsEnvironment;

public class Console {
    /**
     * True when the program runs without a display.
     */
    public static boolean isSystemHeadless() {
        return GraphicsEnvironment.isHeadless();
    }
}
