/*
 * Starts the local HTTP API from the menu and checks who may read it and what it returns. get
 * opens a raw socket bound to a chosen loopback address and sends a bare HTTP/1.0 request, so one
 * allowed source address and one other can be tried. enableApi sets the menu item, lets
 * MenuItem.enableApi react, then runs ObraTroGUI.backgroundTask so the change applies before the
 * next request.
 */
package obratro.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import obratro.ObraTroGUI;
import obratro.TestWallet;
import obratro.gui.MenuItem;
import obratro.util.Constants;
import obratro.util.Db;

import org.junit.Test;

public class ApiTest {

    /** GET the API from the given local address. */
    private static String get(String localAddress) throws IOException {
        // Binding to the given local address makes it the request's source; port 0 lets the system
        // choose the local port.
        try (Socket socket = new Socket(InetAddress.getByName(Constants.apiHost), Constants.apiPort, InetAddress.getByName(localAddress), 0)) {
            OutputStream out = socket.getOutputStream();
            out.write("GET /obratro HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // HTTP/1.0 without keep-alive lets the server close the connection, so reading to the
            // end of the stream returns the whole answer.
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void enableApi(boolean enabled) throws Exception {
        ObraTroGUI.enableApiMenuItem.setSelected(enabled);
        MenuItem.enableApi();
        ObraTroGUI.backgroundTask();
    }

    @Test
    public void enableApiServesTheAccountsToThisHostOnly() throws Exception {
        TestWallet.freshWithTwoAccounts();
        enableApi(true);
        String answer = get("127.0.0.1");
        // The account list must arrive wrapped in a Wallet(...) call, starting with account 1.
        assertTrue(answer, answer.contains("Wallet({\n\"Accounts\": [\n{\"AccountId\": \"1\""));
        // The answer must carry the nosniff header and must not be labelled as javascript.
        assertTrue(answer, answer.contains("X-Content-Type-Options: nosniff") && !answer.contains("javascript"));
        for (int id = 1; id <= 2; id++) {
            for (String column : new String[]{"address_rs", "public_key", "secret", "randomSalt"}) {
                // Each stored column must appear as a quoted JSON value, so the answer carries the
                // encrypted secret and the salt exactly as stored.
                assertTrue(column + id + answer, answer.contains("\": \"" + Db.selectFromWallet(column, "obratro_wallet", "account_id", id) + "\""));
            }
        }
        String refused = get("127.0.0.2");
        assertTrue(refused, refused.contains("{\"Error\": \"No access granted\"}") && !refused.contains("AccountId"));

        TestWallet.addAccount("third password");
        // An account added while the API runs appears in the next answer without a restart.
        assertTrue(get("127.0.0.1").contains(Db.selectFromWallet("address_rs", "obratro_wallet", "account_id", 3)));

        enableApi(false);
        try {
            get("127.0.0.1");
            fail("the port is still open");
        } catch (ConnectException expected) {
            // Once disabled, the port refuses connections and background marker 3 remains set.
            assertEquals(3, ObraTroGUI.backgroundMenu);
        }
    }
}
