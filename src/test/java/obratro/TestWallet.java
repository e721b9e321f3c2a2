package obratro;

import java.io.File;

import obratro.gui.Loader;
import obratro.util.Constants;
import obratro.util.Db;

/**
 * Starts each test on an empty wallet and settings database, in the test home and working
 * directory that Surefire sets inside target/.
 */
public class TestWallet {

    public static void fresh() {
        Db.walletClose();
        delete(new File(Constants.walletPathOnlyUnix));
        delete(new File("settings"));
        Loader.walletStructure();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
