/*
 * Checks each PLC's compiler and step count on small ladders, and how the PLC menu changes the
 * ladder's type, the status bar and the device check. Object code is compared as hex strings, so
 * each expected string fixes the exact bytes, including any header and the patched jump or
 * subroutine target. Step counts run on their own thread and share IP3416NetworkTable with direct
 * compiles. Tests that compile directly therefore call Gui.stopCounts first, while
 * stepCountFollowsEdits relies on that thread and reads its result from the status bar.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PLCTest extends EditorSession {

   /**
    * Rung 1: X0 OR X1 (rung 2) drives Y0; rung 3: X2 and the given coil (a jump to rung 4);
    * rung 4: X3 drives Y1.
    */
   void buildLadder(int plcType, int jumpType, String jumpName, String contents) throws Exception {
      // Counts are stopped before the rungs change, so none is compiling while the ladder is
      // built.
      Gui.stopCounts(eps);
      Gui.onEdt(() -> {
         eps.doc.setPLCType(plcType);
         // Three inserts give four rungs.
         for (int i = 0; i < 3; i++)
            ladder.insertRung(EPSTypes.NEXT_RUNG);
      });
      put(0, 0, EPSTypes.NO_CONTACT, "X0", "");
      put(0, 5, EPSTypes.COIL, "Y0", "");
      put(1, 0, EPSTypes.NO_CONTACT, "X1", "");
      // The rung argument counts from one: X1 at index 1 branches up to join X0 at index 0.
      ladder.setRightBranchOnDevice(2, 0, EPSTypes.BR_RIGHT);
      put(2, 0, EPSTypes.NO_CONTACT, "X2", "");
      // Rung 3's coil; for a jump or subroutine, its contents name the target rung.
      put(2, 5, jumpType, jumpName, contents);
      put(3, 0, EPSTypes.NO_CONTACT, "X3", "");
      put(3, 5, EPSTypes.COIL, "Y1", "");
   }

   @Test
   public void plcMenuChangesTypeStatusAndValidator() throws Exception {
      Gui.pick(eps, "PLC", "IP99");
      assertEquals(EPSTypes.IP99, ladder.PLCType);
      assertEquals(EPSTypes.IP99, ladder.deviceTable.PLCType);
      assertTrue(Gui.status(eps.doc, 0).contains("IP99"));

      EPSRung rung = ladder.getSelectedRung();
      // Opens the contact dialog for column 0 of the selected rung without a mouse event.
      Runnable edit = () -> rung.setContactType(EPSTypes.NO_CONTACT, 0);
      // On IP99, X20 is refused. Its ErrorMsg is answered with OK, and the slot stays
      // EMPTY_CONTACT.
      Gui.answering(edit, d -> { Gui.type(d, 0, "X20"); Gui.click(d, 1); }, Gui.OK);
      assertEquals(EPSTypes.EMPTY_CONTACT, dev(0, 0).contactType);

      Gui.pick(eps, "PLC", "IP3416");
      assertTrue(Gui.status(eps.doc, 0).contains("IP3416"));
      // The same entry is accepted after switching back to IP3416.
      Gui.answering(edit, d -> { Gui.type(d, 0, "X20"); Gui.click(d, 1); });
      assertEquals("X20", dev(0, 0).deviceType);
   }

   @Test
   public void ip3416CompilesTheOrAndPatchesTheJump() throws Exception {
      buildLadder(EPSTypes.IP3416, EPSTypes.JUMP_COIL, "JUMP", "4");
      // The header is 128 groups of four zeros, 512 characters, placed before the code.
      StringBuffer header = new StringBuffer();
      for (int i = 0; i < 128; i++)
         header.append("0000");
      // Rung 4 starts at word 7: 60 F0 61 F1 E0 | 62 0A | 63 E1 FF.
      assertEquals(header + "60000000F000000061000000F1000000E0000000"
                   + "620000000A000007" + "63000000E1000000" + "FF000000",
                   ladder.compile().toString());
      assertEquals(74, ladder.countSteps());
   }

   @Test
   public void ip99CompilesTheOrAndPatchesTheSubroutine() throws Exception {
      buildLadder(EPSTypes.IP99, EPSTypes.SUBROUTINE_COIL, "SUBROUTINE", "4");
      // Rung 4 starts at byte 9: 60 F0 61 F1 E0 | 62 X9 00 04 | 63 E1 FF.
      assertEquals("60F061F1E0" + "62090009" + "63E1" + "FF", ladder.compile().toString());
      assertEquals(12, ladder.countSteps());
   }

   @Test
   public void ip1612CompilesTheOr() throws Exception {
      // Y2 is a plain coil, so only the OR needs building. The 34 hex digits before 60F061F1E0
      // come first, and the rung code after them matches IP99's.
      buildLadder(EPSTypes.IP1612, EPSTypes.COIL, "Y2", "");
      assertEquals("A7D5332C0004000004120C340033000011" + "60F061F1E0" + "62E2" + "63E1" + "FF",
                   ladder.compile().toString());
      assertEquals(27, ladder.countSteps());
   }

   @Test
   public void ip3416CompilesAOneDigitConstant() throws Exception {
      Gui.stopCounts(eps);
      put(0, 5, EPSTypes.ARITH_ENTRY, "D3", "D1+5");
      // Load D1 (0x51), add 5, store in D3 (0x53).
      assertTrue(ladder.compile().toString().endsWith("138000510C00000512000053FF000000"));
   }

   @Test
   public void ip3416RegistersKeepClearOfNetworkAndLiteralAddresses() throws Exception {
      Gui.stopCounts(eps);
      // A D register and a networked counter are compiled together to compare the words they
      // produce.
      put(0, 0, EPSTypes.NO_CONTACT, "D32", "");
      put(0, 1, EPSTypes.NO_CONTACT, "5C3", "");
      String obj = ladder.compile().toString();
      // Characters 512 to 527 are the first two eight-digit words after the header.
      String d32 = obj.substring(512, 520), network = obj.substring(520, 528);
      assertTrue(d32.startsWith("1C00") && network.startsWith("1C00"));
      // The two words must differ, so the register and the network entry compile to different
      // words.
      assertNotEquals(d32, network);
      for (int addr : IP3416Code.X_ADDR)
         assertNotEquals(0x80, addr);
   }

   @Test
   public void analogDevicesOutsideATypesTablesCompileToNothing() throws Exception {
      Gui.stopCounts(eps);
      // The blank ladder's code is the reference for devices that compile to nothing.
      String blank = ladder.compile().toString();
      // A timer preset of an analog channel that is no IP3416 input, as an IP99 ladder holds it.
      put(0, 5, EPSTypes.COIL, "T1", "A8");
      assertEquals(blank, ladder.compile().toString());
      // A string showing an analog output, which cannot be read.
      put(0, 5, EPSTypes.STRING_OUT, " ", "\\3dA16\\");
      assertEquals(blank, ladder.compile().toString());
      // An analog input as an arithmetic destination stores nothing.
      put(0, 5, EPSTypes.ARITH_ENTRY, "A24", "D1");
      // The expected tail holds no store into A24.
      assertTrue(ladder.compile().toString().endsWith("13800051F9000000FF000000"));

      Gui.onEdt(() -> eps.doc.setPLCType(EPSTypes.IP99));
      put(0, 5, EPSTypes.COIL, "T1", "A24");
      // On IP99 the output is FF alone: the timer whose preset is A24 adds nothing.
      assertEquals("FF", ladder.compile().toString());
      put(0, 5, EPSTypes.ARITH_ENTRY, "A8", "D1");
      // Only 13 followed by D1's address from IP99Code.D_ADDR comes before FF.
      assertEquals("13" + Integer.toHexString(IP99Code.D_ADDR[1]).toUpperCase() + "FF", ladder.compile().toString());

      Gui.onEdt(() -> eps.doc.setPLCType(EPSTypes.IP1612));
      put(0, 5, EPSTypes.ARITH_ENTRY, "A16", "D1");
      // On IP1612, only 1351 comes before FF.
      assertTrue(ladder.compile().toString().endsWith("1351FF"));
   }

   @Test
   public void anExpressionThatFailsCompilesNoStore() throws Exception {
      Gui.stopCounts(eps);
      String blank = ladder.compile().toString();
      // An unknown function and an indirect reference through an X device both compile to the
      // blank ladder's code.
      put(0, 5, EPSTypes.ARITH_ENTRY, "D3", "IFOO(D1)");
      assertEquals(blank, ladder.compile().toString());
      put(0, 5, EPSTypes.ARITH_ENTRY, "D3", "D1+L[X1]");
      assertEquals(blank, ladder.compile().toString());
   }

   @Test
   public void networkTableTakesOnlyValidDevicesAndReusesEntriesWhenFull() throws Exception {
      Gui.stopCounts(eps);
      // A slave counter past C31 adds no entry, which would not fit the table's two digits.
      put(0, 0, EPSTypes.NO_CONTACT, "5C200", "");
      // The code is made of whole eight-digit words, and the 512-character header stays all zeros,
      // so the counter added no network entry.
      String obj = ladder.compile().toString();
      assertEquals(0, obj.length() % 8);
      assertEquals(0, obj.substring(0, 512).replace("0", "").length());

      // Clearing first gives an empty table, and 128 distinct ids then fill it.
      IP3416NetworkTable.clearNetworkTable();
      for (int id = 1; id <= 128; id++)
         IP3416NetworkTable.insertCommand(id, 'C', 0, false);
      // With the table full, id 1, which is already present, returns 0x100, and the new id 129
      // returns 0.
      assertEquals(0x100, IP3416NetworkTable.insertCommand(1, 'C', 0, false));
      assertEquals(0, IP3416NetworkTable.insertCommand(129, 'C', 0, false));
   }

   @Test
   public void ip1610HasNoCompilerAndNoCount() throws Exception {
      Gui.stopCounts(eps);
      // The field is set directly instead of through setPLCType.
      ladder.PLCType = EPSTypes.IP1610;
      // For this type, compile returns null and countSteps returns -1.
      assertEquals(null, ladder.compile());
      assertEquals(-1, ladder.countSteps());
   }

   /**
    * Polls the count label every 50 ms, up to 100 times, for a nonblank value other than not, and
    * fails if none appears.
    */
   String waitForCount(String not) throws Exception {
      for (int i = 0; i < 100; i++) {
         String s = Gui.onEdt(() -> Gui.status(eps.doc, 1)).trim();
         if (s.length() > 0 && !s.equals(not))
            return s;
         Thread.sleep(50);
      }
      throw new AssertionError("the step count did not change from " + not);
   }

   @Test
   public void stepCountFollowsEdits() throws Exception {
      // Waiting for a nonblank count lets the count thread finish its first run.
      String before = waitForCount("");
      assertEquals("65 words", before);
      put(0, 0, EPSTypes.NO_CONTACT, "X0", "");
      assertEquals("66 words", waitForCount(before));

      Gui.onEdt(() -> eps.doc.setPLCType(EPSTypes.IP99));
      // After the switch to IP99 the count is given in bytes rather than words.
      assertEquals("2 bytes", waitForCount("66 words"));
      // With the count thread stopped, an edit leaves the status unchanged even after 1.5 seconds,
      // though countSteps now differs from 2.
      eps.doc.stopStepCountThread();
      put(0, 1, EPSTypes.NO_CONTACT, "X1", "");
      Thread.sleep(1500);
      assertEquals("2 bytes", Gui.onEdt(() -> Gui.status(eps.doc, 1)).trim());
      assertNotEquals(2, ladder.countSteps());
   }
}
