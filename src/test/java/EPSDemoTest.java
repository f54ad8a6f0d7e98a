/*
 * Checks that starting the program opens one frame titled Untitled whose ladder holds a single
 * rung, that the rung has a device in every column with its index as its number, and that the
 * status bar's first label names IP3416.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EPSDemoTest {

   @Test
   public void startOpensAnUntitledFrameWithOneBlankRung() throws Exception {
      EPSDemo eps = Gui.start();
      try {
         assertEquals("Untitled", eps.doc.getTitle());
         assertEquals(1, eps.desktop.getAllFrames().length);
         assertEquals(1, eps.doc.ladder.RLL.size());
         EPSRung rung = eps.doc.ladder.getSelectedRung();
         // The rung has MAXDEVICES + 1 slots, so the loop below runs through column MAXDEVICES
         // inclusive.
         assertEquals(EPSTypes.MAXDEVICES + 1, rung.devices.length);
         for (int i = 0; i <= EPSTypes.MAXDEVICES; i++)
            assertEquals(i, rung.getRungDef().getDeviceDef(i).deviceNum);
         assertTrue(Gui.status(eps.doc, 0).contains("IP3416"));
      }
      finally {
         // The step counts are stopped and awaited before the window is disposed.
         Gui.stopCounts(eps);
         Gui.onEdt(() -> eps.dispose());
      }
   }
}
