/*
 * Rates a typed password for the new-account and encrypt-database dialogs. It shows the password's
 * length and Shannon entropy, then picks a progress value and label by combining
 * PasswordStrength's score with the entropy cut down to a whole number. Both methods run the same
 * steps on different fields, and later checks overwrite earlier ones, so the length rules at the
 * end take priority.
 */
package obratro.gui;

import obratro.ObraTroGUI;
import obratro.util.Convert;
import obratro.util.Memory;
import obratro.util.PasswordStrength;

public class Complexity {
    /**
     * Check new password complexity and strength.
     *
     */
    public static void newAccountPasswordField() {
        // Read as a char array so that it can be wiped at the end of the method.
        char[] checkPassword = ObraTroGUI.newAccountPasswordField.getPassword();
        ObraTroGUI.newAccountLengthValue.setText(Convert.intToString(checkPassword.length));
        double shannonEntropy = PasswordStrength.getShannonEntropy(new String(checkPassword));
        ObraTroGUI.newAccountEntropyValue.setText(String.valueOf(shannonEntropy));
        int showPasswordStrenght = PasswordStrength.checkPasswordStrength(new String(checkPassword));
        // convert double to long
        long shannonLong = (long) shannonEntropy;
        // Each tier needs both a high enough score and an exact entropy band. With score 100 and
        // entropy 3.2, only the "Good" tier matches. A pair that matches no tier, such as score 25
        // with entropy 3.5, or any entropy of 6 or more, leaves the bar and label as the previous
        // keystroke set them.
        if (showPasswordStrenght == 0 && shannonLong <= 1) {
            ObraTroGUI.newAccountjProgressBar.setValue(0);
            ObraTroGUI.newAccountPasswordStrengthLabel.setText("Complexity:");
        }
        if (showPasswordStrenght >= 25 && shannonLong == 2) {
            ObraTroGUI.newAccountjProgressBar.setValue(25);
            ObraTroGUI.newAccountPasswordStrengthLabel.setText("Complexity: Weak");
        }
        if (showPasswordStrenght >= 50 && shannonLong == 3) {
            ObraTroGUI.newAccountjProgressBar.setValue(50);
            ObraTroGUI.newAccountPasswordStrengthLabel.setText("Complexity: Good");
        }
        if (showPasswordStrenght >= 75 && shannonLong == 4) {
            ObraTroGUI.newAccountjProgressBar.setValue(75);
            ObraTroGUI.newAccountPasswordStrengthLabel.setText("Complexity: Very good");
        }
        if (showPasswordStrenght == 100 && shannonLong == 5) {
            ObraTroGUI.newAccountjProgressBar.setValue(100);
            ObraTroGUI.newAccountPasswordStrengthLabel.setText("Complexity: Strong");
        }
        // Five characters or fewer always show "Very weak", whatever tier matched above.
        if (checkPassword.length <= 5) {
            ObraTroGUI.newAccountjProgressBar.setValue(0);
            ObraTroGUI.newAccountPasswordStrengthLabel.setText("Complexity: Very weak");
        }
        // Checked after the length rule, so an empty field shows the plain "Complexity:" label
        // instead of "Very weak".
        if (checkPassword.length == 0) {
            ObraTroGUI.newAccountjProgressBar.setValue(0);
            ObraTroGUI.newAccountPasswordStrengthLabel.setText("Complexity:");
        }
        // clear memory; password
        Memory.clearPasswordMemory(checkPassword);
    }

    /**
     * Check encrypt database password complexity and strength.
     *
     */
    public static void encryptDatabase() {
        // The same steps as newAccountPasswordField, applied to the encrypt-database fields.
        char[] checkPassword = ObraTroGUI.encryptDatabasePasswordField.getPassword();
        ObraTroGUI.encryptDatabaseLengthValue.setText(Convert.intToString(checkPassword.length));
        double shannonEntropy = PasswordStrength.getShannonEntropy(new String(checkPassword));
        ObraTroGUI.encryptDatabaseEntropyValue.setText(String.valueOf(shannonEntropy));
        int showPasswordStrenght = PasswordStrength.checkPasswordStrength(new String(checkPassword));
        // Truncated like in newAccountPasswordField, so only entropies from 0 to 5 can select a
        // tier.
        long shannonLong = (long) shannonEntropy;
        if (showPasswordStrenght == 0 && shannonLong <= 1) {
            ObraTroGUI.encryptDatabasejProgressBar.setValue(0);
            ObraTroGUI.encryptDatabasePasswordStrengthLabel.setText("Complexity:");
        }
        if (showPasswordStrenght >= 25 && shannonLong == 2) {
            ObraTroGUI.encryptDatabasejProgressBar.setValue(25);
            ObraTroGUI.encryptDatabasePasswordStrengthLabel.setText("Complexity: Weak");
        }
        if (showPasswordStrenght >= 50 && shannonLong == 3) {
            ObraTroGUI.encryptDatabasejProgressBar.setValue(50);
            ObraTroGUI.encryptDatabasePasswordStrengthLabel.setText("Complexity: Good");
        }
        if (showPasswordStrenght >= 75 && shannonLong == 4) {
            ObraTroGUI.encryptDatabasejProgressBar.setValue(75);
            ObraTroGUI.encryptDatabasePasswordStrengthLabel.setText("Complexity: Very good");
        }
        if (showPasswordStrenght == 100 && shannonLong == 5) {
            ObraTroGUI.encryptDatabasejProgressBar.setValue(100);
            ObraTroGUI.encryptDatabasePasswordStrengthLabel.setText("Complexity: Strong");
        }
        if (checkPassword.length <= 5) {
            ObraTroGUI.encryptDatabasejProgressBar.setValue(0);
            ObraTroGUI.encryptDatabasePasswordStrengthLabel.setText("Complexity: Very weak");
        }
        if (checkPassword.length == 0) {
            ObraTroGUI.encryptDatabasejProgressBar.setValue(0);
            ObraTroGUI.encryptDatabasePasswordStrengthLabel.setText("Complexity:");
        }
        // clear memory; password
        Memory.clearPasswordMemory(checkPassword);
    }
}
