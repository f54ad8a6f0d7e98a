/*
 * Tests the PLC menu's Transmit and Dump commands against a ladder built before each test from a
 * NO_CONTACT X0 at (0, 0) and a COIL Y0 at (0, 5). Transmit tests point the "eps.port" system
 * property at a temporary file, then check the reported message and the bytes written there; the
 * Dump test captures System.out while the menu item runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransmitTest extends EditorSession {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Before
   public void build() {
      put(0, 0, EPSTypes.NO_CONTACT, "X0", "");
      put(0, 5, EPSTypes.COIL, "Y0", "");
   }

   String transmit() throws Exception {
      // The one-element array lets the message callback hand the dialog text back after the dialog
      // is answered.
      String[] msg = new String[1];
      Gui.answering(Gui.picking(eps, "PLC", "Transmit"), Gui.message(msg));
      return msg[0];
   }

   @Test
   public void transmitWritesTheObjectCodeToThePort() throws Exception {
      File port = tmp.newFile("ttyPLC");
      System.setProperty("eps.port", port.getPath());
      assertTrue(transmit().startsWith("67 steps"));
      Gui.stopCounts(eps);
      // The port file must hold exactly the string form of the object code compiled from the
      // current ladder.
      assertEquals(IP3416Compile.generateOBJ(eps.doc.ladder.RLL).toString(),
                   new String(Files.readAllBytes(port.toPath())));
   }

   @Test
   public void aPortThatCannotBeOpenedIsReported() throws Exception {
      System.setProperty("eps.port", new File(tmp.getRoot(), "no/such/tty").getPath());
      assertTrue(transmit().startsWith("Cannot open"));
   }

   @Test
   public void aTypeWithNoCompilerTransmitsNothing() throws Exception {
      File port = tmp.newFile("ttyPLC");
      System.setProperty("eps.port", port.getPath());
      // With the type switched to IP1610 the message reports no compiler, and the port file stays
      // empty.
      eps.doc.ladder.PLCType = EPSTypes.IP1610;
      assertTrue(transmit().contains("no compiler"));
      assertEquals(0, port.length());
   }

   @Test
   public void dumpPrintsEachRungAndDevice() throws Exception {
      Gui.onEdt(() -> eps.doc.ladder.getSelectedRung().setComments("Motor"));
      PrintStream out = System.out;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      System.setOut(new PrintStream(buf, true));
      try {
         Gui.pick(eps, "PLC", "Dump");
      }
      finally {
         // Restoring System.out in finally keeps a failing pick from leaving later output going
         // into the buffer.
         System.setOut(out);
      }
      String dump = buf.toString();
      assertTrue(dump.contains("Rung 1: Motor"));
      assertTrue(dump.contains("0 - 275,17,291,X0"));
      assertTrue(dump.contains("5 - 275,32,291,Y0"));
      assertTrue(dump.contains("3 - 275,20,291, "));
   }
}
