/*
 * Serves the wallet's account rows over HTTP through an embedded Jetty server. getWalletData keeps
 * the row arrays and count in static fields. startWalletServer starts or stops a server whose only
 * servlet, WalletApi, reads those fields on every GET to /obratro, so each answer reflects the
 * arrays passed in last. The allowed client address is also kept in a static field, aIp, which
 * every startWalletServer call sets. Answers are wrapped as Wallet({...}); around a JSON-like body
 * whose values pass through escape.
 */
package obratro.http;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import obratro.command.Processor;
import obratro.gui.Console;
import obratro.util.Constants;
import obratro.util.Db;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHandler;

public class Api {
    
    /**
     * Static, so a later call with isRunning false can stop the server an earlier call started.
     */
    public static Server server;
    
    /**
     * Filled from the database when the class loads and replaced by getWalletData. doGet uses it
     * as the bound of its loop.
     */
    static int countRows = Db.countAccountsWallet("obratro_wallet");
    
    /**
     * Parallel arrays: one index refers to the same account in every array.
     */
    static String id[], cl[], rs[], pKey[], lab[], se[], raSalt[], raIV[], sIt[], sKey[], sA[], aT[], timestamp[];
    static String aIp;
    
    /**
     * Keeps the caller's arrays by reference, so later changes to them appear in answers. rows
     * must not exceed any array's length, because doGet indexes each array up to rows - 1.
     */
    public static void getWalletData(int rows, String account_id[], String addressClassic[],
            String addressRs[], String publicKey[], String label[],
            String secret[], String randomSalt[], String randomIV[],
            String secretIterations[], String secretKeySize[],
            String shareAccount[], String accountType[], String createdTimestamp[]) {
        
        countRows = rows;
        
        id = account_id;
        
        cl = addressClassic;
        
        rs = addressRs;
        
        pKey = publicKey;

        lab = label;
        
        se = secret;
        
        raSalt = randomSalt;
        
        raIV = randomIV;
        
        sIt = secretIterations;
        
        sKey = secretKeySize;
        
        sA = shareAccount;
        
        aT = accountType;
        
        timestamp = createdTimestamp;
    }
    
    /**
     * With isRunning true, the host must answer InetAddress.isReachable within 5000 ms before any
     * server is built. The connector then binds to that host on Constants.apiPort. With isRunning
     * false, the server from an earlier start is stopped, with up to 10000 ms allowed.
     */
    public static void startWalletServer( boolean isRunning, String host, String allowHost ) throws IOException, Exception {
        
        aIp = allowHost;
        
        if ( isRunning && ( InetAddress.getByName( host ).isReachable(5000) ) ) {
            
            try {
                
                server = new Server();
                
                ServerConnector connector = new ServerConnector( server );

                connector.setPort( Constants.apiPort );
                
                connector.setHost(host);

                server.addConnector(connector);
                
                ServletHandler apiHandler = new ServletHandler();

                server.setHandler(apiHandler);

                server.setStopAtShutdown(true);

                apiHandler.addServletWithMapping( WalletApi.class ,"/obratro" );

                server.start();

                // Processor.isApiEnabled changes only in headless mode, on success and failure
                // alike.
                if ( Console.isSystemHeadless() ) {
                
                    Processor.isApiEnabled = true;
                }
                
                System.out.println("Api server successfully started.");
            }
            
            catch (Exception e) {
                
                System.err.println("Failed to start api server.");
                
                if ( Console.isSystemHeadless() ) {
                    
                    Processor.isApiEnabled = false;
                }
            }
            }
        
        else if ( isRunning ) {
            
            // Reached when a start is requested but the host did not answer in time. No server is
            // created, so server keeps its earlier value.
            System.out.println("Ip address seems not valid. Failed to start api server.");
            
            if ( Console.isSystemHeadless() ) {
                    
                    Processor.isApiEnabled = false;
                }
            
        }
        
        if ( isRunning == false ) {
            
            try {
                
                // Stopping has its own try, so a failure is printed instead of thrown to the
                // caller.
                server.setStopTimeout(10000);
                
                server.stop();
            }
            
            catch (Exception e) {
                
                System.err.println("Failed to stop api server.");
            }
        }
    }
    
    // Escapes a value for use inside a quoted JavaScript string; null stays null
    private static String escape( String value ) {
        
        // Backslashes are escaped first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, a"b becomes a\"b, and a\ becomes a\\.
        if ( value == null ) return null;
        
        return value.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ).replace( "\n", "\\n" ).replace( "\r", "\\r" );
    }
    
    @SuppressWarnings("serial")
    public static class WalletApi extends HttpServlet {
        
        @Override
        protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
            
            String ip = Api.aIp;
            
            // Access is granted when aIp is "*" or equals the remote address exactly. This is a
            // plain string match, so the same host written another way does not match.
            if ( ( ip.equals( request.getRemoteAddr() ) ) || ( ip.equals( "*" ) ) ) {
                
                // Plain text that a browser will not run as a script, so no web page can read the
                // secrets from another origin; local programs read the same answer.
                response.setContentType("text/plain");
                
                response.setHeader("X-Content-Type-Options", "nosniff");
                
                response.setStatus(HttpServletResponse.SC_OK);
                
                response.getWriter().println("Wallet({");
                
                response.getWriter().println("\"Accounts\": [");
                
                // With zero rows the list still holds one AccountQuantity object, and the wrapper
                // is closed here.
                if ( countRows == 0 ) {
                    
                    response.getWriter().println("{\"AccountQuantity\": \"0\"}");
                    
                    response.getWriter().println("]});");
                }
                
                else {
                    
                    // The loop starts at index 1, so entries run from 1 to countRows - 1. For
                    // example, countRows 3 writes elements 1 and 2.
                    for ( int i = 1; i < countRows; i++ ) {

                        response.getWriter().println( "{\"AccountId\": \"" + escape(id[i]) + "\", \"AddressClassic" +
                        "\": \"" + escape(cl[i]) + "\", \"AddressRs" + "\": \"" + escape(rs[i]) + "\", \"PublicKey" + "\": \"" +
                        escape(pKey[i]) + "\", \"Label" + "\": \"" + escape(lab[i]) + "\", \"Secret" + "\": \"" + escape(se[i]) +
                        "\", \"RandomSalt" + "\": \"" + escape(raSalt[i]) + "\", \"RandomIV" + "\": \"" + escape(raIV[i]) +
                        "\", \"SecretIteration" + "\": \"" + escape(sIt[i]) + "\", \"SecretKeySize" + "\": \"" + escape(sKey[i]) +
                        "\", \"ShareAccount" + "\": \"" + escape(sA[i]) + "\", \"AccountType" + "\": \"" + escape(aT[i]) + "\", \"CreatedDate" +
                        "\": \"" + escape(timestamp[i]) + "\"}" );
                        
                        // A separator follows every element except the one at countRows - 1, so no
                        // comma comes before the closing bracket.
                        if ( i != countRows - 1 ) response.getWriter().println( ", " );
                    }
                    
                    response.getWriter().println( "]});" );
                }
            }
            
            else {
                
                // Refused clients get the same wrapper with one Error object and still status 200,
                // so a caller must read the body to detect a refusal.
                response.setContentType("text/javascript");
                
                response.setStatus(HttpServletResponse.SC_OK);
                
                response.getWriter().println("Wallet({");
                
                response.getWriter().println("\"Accounts\": [");
                
                response.getWriter().println("{\"Error\": \"No access granted\"}");
                
                response.getWriter().println("]});");
            }
            
        }
        
    }
    
}
