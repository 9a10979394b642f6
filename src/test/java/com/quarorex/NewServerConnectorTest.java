/*
 * Checks what each NewServerConnector call returns: first against an AppServerStandIn started for
 * each test, then against the address the quarorex.server property held before the test. Setup
 * saves that property and points it at the started server, and teardown stops the server and puts
 * the saved value back. The second test switches the property during the test and expects the
 * calls to fail, so it relies on the address being read when each call is made.
 */
package com.quarorex;

import com.quarorex.data.communication.NewLinksProvider;
import com.quarorex.data.communication.NewServerConnector;
import com.quarorex.data.jsonobjects.PrescriptionLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import appserver.AppServerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The connector's status and error paths, against the server stand-in and against a closed port. */
@RunWith(RobolectricTestRunner.class)
public class NewServerConnectorTest {

    final AppServerStandIn server = new AppServerStandIn();
    final NewServerConnector connector = NewServerConnector.getInstance();
    String closedServer;

    @Before
    public void startServer() throws IOException {
        // Saved so teardown can restore it and the no-connection test can aim at an address with
        // nothing behind it.
        closedServer = System.getProperty("quarorex.server");
        System.setProperty("quarorex.server", server.start());
    }

    @After
    public void stopServer() {
        server.stop();
        System.setProperty("quarorex.server", closedServer);
    }

    @Test
    public void answersCarryTheStatusAndTheBodyOf2xxAnd4xx() throws IOException {
        // The String overload of postJson returns the status at index 0 and the body at index 1,
        // and the creation body carries the new code.
        String created = connector.postJson("{\"rx\":{\"drug\":\"Acyclovir\"}}", NewLinksProvider.linkForPrescriptionInitialSend())[1];
        // Keeps only the word characters of the "code" value. For example,
        // {"success":true,"code":"AB12"} yields AB12, and a body without a match comes back
        // unchanged.
        String code = created.replaceAll(".*\"code\":\"(\\w+)\".*", "$1");
        assertTrue(connector.postJson(new PrescriptionLog(60, true), NewLinksProvider.linkForLog(code)).contains("\"success\":true"));
        // PUT yields only the status code.
        assertEquals(204, connector.sendPutRequest(new PrescriptionLog(60, false), NewLinksProvider.linkForLog(code)));
        assertEquals("200", connector.sendGetRequest(NewLinksProvider.linkToGetPrescriptionCompliance(code))[0]);

        String[] unknown = connector.sendGetRequest(NewLinksProvider.linkForMonitorExistingPrescription("QXZW"));
        assertEquals("404", unknown[0]);
        assertTrue(unknown[1].contains("\"success\":false"));
        assertEquals("404", connector.postJson("", NewLinksProvider.linkForExistingPrescription("QXZW"))[0]);
        // On a 404 the object overload of postJson answers null rather than the error body.
        assertNull(connector.postJson(new PrescriptionLog(60, true), NewLinksProvider.linkForLog("QXZW")));
        // Appending X makes an unknown code, and PUT returns the 404 as its value instead of
        // throwing.
        assertEquals(404, connector.sendPutRequest(new PrescriptionLog(60, true), NewLinksProvider.linkForLog(code + "X")));
        assertTrue(connector.sendDelete(NewLinksProvider.linkForUnsubscribePrescription(code)).contains("\"success\":true"));
    }

    @Test
    public void withoutConnectionTheCallsAnswerNothing() {
        System.setProperty("quarorex.server", closedServer);
        String link = NewLinksProvider.linkForLog("QXZW");
        // With no server reachable, both postJson overloads and sendDelete give null and PUT gives
        // -1, while GET instead throws IOException.
        assertNull(connector.postJson(new PrescriptionLog(60, true), link));
        assertArrayEquals(null, connector.postJson("", link));
        assertEquals(-1, connector.sendPutRequest(new PrescriptionLog(60, true), link));
        assertNull(connector.sendDelete(link));
        try {
            connector.sendGetRequest(link);
            fail("no IOException");
        } catch (IOException expected) {
        }
    }
}
