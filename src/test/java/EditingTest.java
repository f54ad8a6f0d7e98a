/*
 * Drives the ladder editor through mouse events, menu picks and the modal dialogs they open, then
 * checks the DeviceDef values that the ladder's RLL holds. Each test starts on a fresh program
 * from EditorSession. Gui.answering posts an action to the event thread and hands each dialog it
 * opens, in order, to the next consumer. The consumers must therefore match the dialogs the action
 * raises, including the ErrorMsg that a refused entry opens. Writes through put, or straight to
 * brRightType, set up state without dialogs, so each check sees only the effect of the step under
 * test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class EditingTest extends EditorSession {

   /**
    * Returns the displayed rung component, while dev reads the RungDef held in RLL.
    */
   EPSRung rung(int i) {
      return (EPSRung) ladder.rungs.elementAt(i);
   }

   void select(int rung, int col) throws Exception {
      // Runs through invokeAndWait, so the selected rung and column are set before a following
      // menu pick reads them.
      Gui.onEdt(() -> ladder.select(rung, col));
   }

   @Test
   public void pressSelectsAndClickEditsThroughTheValidator() throws Exception {
      // A press on column 2 only selects it and recolours the cells; a click opens the contact
      // dialog.
      EPSDevice d2 = rung(0).devices[2];
      Gui.onEdt(() -> d2.dispatchEvent(Gui.mouse(d2, MouseEvent.MOUSE_PRESSED)));
      assertEquals(2, ladder.selectedDevice);
      assertEquals(rung(0).selectedColor, d2.cont.getBackground());
      assertEquals(rung(0).unselectedColor, rung(0).devices[0].cont.getBackground());

      // Each run of this click opens the dialog again, so the same click serves for both the
      // accepted entry and the refused one below.
      Runnable click = () -> d2.dispatchEvent(Gui.mouse(d2, MouseEvent.MOUSE_CLICKED));
      // Field 0 takes the device name and icon button 1 accepts; X3 on the starting IP3416 becomes
      // a normally open contact.
      Gui.answering(click, d -> { Gui.type(d, 0, "X3"); Gui.click(d, 1); });
      assertEquals("X3", dev(0, 2).deviceType);
      assertEquals(EPSTypes.NO_CONTACT, dev(0, 2).contactType);

      // Q3 is refused. The second consumer closes the ErrorMsg with its only button, and the
      // device keeps X3.
      Gui.answering(click, d -> { Gui.type(d, 0, "Q3"); Gui.click(d, 1); },
                    err -> { assertTrue(err instanceof ErrorMsg); Gui.click(err, 0); });
      assertEquals("X3", dev(0, 2).deviceType);

      // The coil column opens the coil dialog.
      EPSDevice coil = rung(0).devices[5];
      // Y2 entered here is stored as a COIL.
      Gui.answering(() -> coil.dispatchEvent(Gui.mouse(coil, MouseEvent.MOUSE_CLICKED)),
                    d -> { Gui.type(d, 0, "Y2"); Gui.click(d, 1); });
      assertEquals(EPSTypes.COIL, dev(0, 5).contactType);
      assertEquals("Y2", dev(0, 5).deviceType);
   }

   /**
    * The coil component is captured when this is called, and the returned Runnable clicks it each
    * time it runs.
    */
   Runnable clickCoil() {
      EPSDevice coil = rung(0).devices[5];
      return () -> coil.dispatchEvent(Gui.mouse(coil, MouseEvent.MOUSE_CLICKED));
   }

   /** Answers the coil dialog: kind 0 is a coil, 1 arithmetic, 2 a string. */
   static Consumer<JDialog> enter(int kind, String type, String contents) {
      // The radio button chooses the kind before the fields are filled: field 0 holds the device,
      // field 1 the contents, and icon button 1 accepts.
      return d -> {
         Gui.all(d, JRadioButton.class).get(kind).doClick();
         Gui.type(d, 0, type);
         Gui.type(d, 1, contents);
         Gui.click(d, 1);
      };
   }

   /**
    * Answers the ErrorMsg that a refused entry raises. Without it the dialog stays open and
    * task.get in answering runs out its 20 seconds.
    */
   static final Consumer<JDialog> REFUSED = err -> { assertTrue(err instanceof ErrorMsg); Gui.click(err, 0); };

   @Test
   public void expressionsAreCheckedWholeOnEachType() throws Exception {
      // Operators alone and a bracket that does not follow its L are refused, not thrown.
      Gui.answering(clickCoil(), enter(0, "T1", "+"), REFUSED);
      Gui.answering(clickCoil(), enter(1, "D3", "L"), REFUSED);
      // An indirect reference after the first operand, and a math function of a register.
      Gui.answering(clickCoil(), enter(1, "D3", "D1+L[D2]"));
      // An accepted entry is stored exactly as typed.
      assertEquals("D1+L[D2]", dev(0, 5).deviceContents);
      Gui.answering(clickCoil(), enter(1, "D3", "ISIN(D1)+5"));
      assertEquals("ISIN(D1)+5", dev(0, 5).deviceContents);
      // Parentheses that group, which the compiler cannot follow, stay refused.
      Gui.answering(clickCoil(), enter(1, "D3", "(D1+D2)*3"), REFUSED);
      // The refused grouping leaves the last accepted contents in place.
      assertEquals("ISIN(D1)+5", dev(0, 5).deviceContents);

      // A bad last operand is reported on the IP1612.
      Gui.pick(eps, "PLC", "IP1612");
      // On IP1612, a coil entry with D1+D99 as contents is refused, and the contents from the
      // earlier entries remain.
      Gui.answering(clickCoil(), enter(0, "T1", "D1+D99"), REFUSED);
      assertEquals("ISIN(D1)+5", dev(0, 5).deviceContents);
   }

   @Test
   public void stringsTakeFormatsAnywhereOnEachType() throws Exception {
      // The same three entries are tried on two PLC types, so the string check must accept them on
      // both.
      for (String plc : new String[] { "IP3416", "IP99" }) {
         Gui.pick(eps, "PLC", plc);
         // Empty type and contents still give a STRING_OUT. The next two entries put a
         // backslash-delimited field before text, and then a doubled backslash after text.
         Gui.answering(clickCoil(), enter(2, "", ""));
         assertEquals(EPSTypes.STRING_OUT, dev(0, 5).contactType);
         Gui.answering(clickCoil(), enter(2, "", "\\1dD1\\ rpm"));
         assertEquals("\\1dD1\\ rpm", dev(0, 5).deviceContents);
         Gui.answering(clickCoil(), enter(2, "", "Tank\\\\1"));
         assertEquals("Tank\\\\1", dev(0, 5).deviceContents);
      }
   }

   @Test
   public void coilDialogAcceptsPlainRelayCoilsAndTimerPresets() throws Exception {
      EPSDevice coil = rung(0).devices[5];
      Runnable click = () -> coil.dispatchEvent(Gui.mouse(coil, MouseEvent.MOUSE_CLICKED));
      // R5 with an empty second field is accepted as a plain relay coil.
      Gui.answering(click, d -> { Gui.type(d, 0, "R5"); Gui.type(d, 1, ""); Gui.click(d, 1); });
      assertEquals("R5", dev(0, 5).deviceType);
      // A timer coil keeps its preset as its contents.
      Gui.answering(click, d -> { Gui.type(d, 0, "T2"); Gui.type(d, 1, "100"); Gui.click(d, 1); });
      assertEquals("T2", dev(0, 5).deviceType);
      assertEquals("100", dev(0, 5).deviceContents);
      // A preset out of 0-32767 stays refused.
      Gui.answering(click, d -> { Gui.type(d, 0, "T3"); Gui.type(d, 1, "40000"); Gui.click(d, 1); },
                    err -> { assertTrue(err instanceof ErrorMsg); Gui.click(err, 0); });
      // The refused T3 entry leaves T2 in place.
      assertEquals("T2", dev(0, 5).deviceType);

      // R6 with no preset is accepted on IP99 as well.
      Gui.pick(eps, "PLC", "IP99");
      Gui.answering(click, d -> { Gui.type(d, 0, "R6"); Gui.type(d, 1, ""); Gui.click(d, 1); });
      assertEquals("R6", dev(0, 5).deviceType);
   }

   @Test
   public void editMenuSetsElementTypesAndDeletesContacts() throws Exception {
      // The Edit menu acts on the selected device, so rung 0, column 1 is selected first.
      select(0, 1);
      // Picking a contact type opens the device dialog, and accepting it sets both the type and
      // the name.
      Gui.answering(Gui.picking(eps, "Edit", "Normally Closed Contact"),
                    d -> { Gui.type(d, 0, "X4"); Gui.click(d, 1); });
      assertEquals(EPSTypes.NC_CONTACT, dev(0, 1).contactType);
      assertEquals("X4", dev(0, 1).deviceType);

      // Delete Contact empties the slot, leaving EMPTY_CONTACT and an empty device name.
      Gui.pick(eps, "Edit", "Delete Contact");
      assertEquals(EPSTypes.EMPTY_CONTACT, dev(0, 1).contactType);
      assertEquals("", dev(0, 1).deviceType);

      // No Contact opens no dialog, because pick waits for the click to finish and gives no
      // answers.
      Gui.pick(eps, "Edit", "No Contact");
      assertEquals(EPSTypes.NO_CONTACT_RUNG, dev(0, 1).contactType);
      // Delete Contact leaves a NO_CONTACT_RUNG as it is.
      Gui.pick(eps, "Edit", "Delete Contact");
      assertEquals(EPSTypes.NO_CONTACT_RUNG, dev(0, 1).contactType);
   }

   @Test
   public void branchMenusSetAndDeleteAnOrBranch() throws Exception {
      // A second rung is needed so that a right branch from rung 1 can reach up to rung 0.
      Gui.pick(eps, "Edit", "Insert Rung Below");
      put(0, 0, EPSTypes.NO_CONTACT, "X0", "");
      put(0, 5, EPSTypes.COIL, "Y0", "");
      put(1, 0, EPSTypes.NO_CONTACT, "X1", "");
      select(1, 0);
      // Branching from rung 1, column 0 marks that slot BR_RIGHT and marks the slot above
      // BR_RIGHT_TERM.
      Gui.pick(eps, "Edit", "Right Branch", "Branch");
      assertEquals(EPSTypes.BR_RIGHT, dev(1, 0).brRightType);
      assertEquals(EPSTypes.BR_RIGHT_TERM, dev(0, 0).brRightType);

      // Deleting clears both ends of the branch.
      Gui.pick(eps, "Edit", "Delete Right Branch");
      assertEquals(EPSTypes.BR_RIGHT_NONE, dev(1, 0).brRightType);
      assertEquals(EPSTypes.BR_RIGHT_NONE, dev(0, 0).brRightType);

      // Left branches work the same way from column 2, with BR_LEFT_TERM at the upper end.
      select(1, 2);
      Gui.pick(eps, "Edit", "Left Branch", "Branch");
      assertEquals(EPSTypes.BR_LEFT, dev(1, 2).brLeftType);
      assertEquals(EPSTypes.BR_LEFT_TERM, dev(0, 2).brLeftType);
      Gui.pick(eps, "Edit", "Delete Left Branch");
      assertEquals(EPSTypes.BR_LEFT_NONE, dev(0, 2).brLeftType);
   }

   @Test
   public void branchWalkPassesEmptySlotsAndStopsAtTheFirstOther() throws Exception {
      // Four rungs in all, so a branch from index 3 can pass through index 2 before it ends.
      for (int i = 0; i < 3; i++)
         Gui.pick(eps, "Edit", "Insert Rung Below");
      // An empty right slot on index 2 is one the walk can pass through.
      dev(2, 0).brRightType = EPSTypes.BR_RIGHT_EMPTY;
      // The rung argument counts from one, so 4 marks the slot at index 3.
      ladder.setRightBranchOnDevice(4, 0, EPSTypes.BR_RIGHT);
      assertEquals(EPSTypes.BR_RIGHT, dev(3, 0).brRightType);
      // The walk turns the empty slot into CONT_UP and ends at the first other slot, index 1,
      // which becomes TERM. Index 0 is left alone.
      assertEquals(EPSTypes.BR_RIGHT_CONT_UP, dev(2, 0).brRightType);
      assertEquals(EPSTypes.BR_RIGHT_TERM, dev(1, 0).brRightType);
      assertEquals(EPSTypes.BR_RIGHT_NONE, dev(0, 0).brRightType);

      // A TERM on index 0 shows that the delete walk stops at index 1.
      dev(0, 0).brRightType = EPSTypes.BR_RIGHT_TERM;
      // Deleting turns the passed slot back to EMPTY and clears the terminator at index 1, and
      // index 0 keeps its TERM.
      ladder.deleteRightBranchOnDevice(4, 0);
      assertEquals(EPSTypes.BR_RIGHT_NONE, dev(3, 0).brRightType);
      assertEquals(EPSTypes.BR_RIGHT_EMPTY, dev(2, 0).brRightType);
      assertEquals(EPSTypes.BR_RIGHT_NONE, dev(1, 0).brRightType);
      assertEquals(EPSTypes.BR_RIGHT_TERM, dev(0, 0).brRightType);

      // Terminate empties a slot that only passed a branch up, as deleting does.
      dev(2, 0).brRightType = EPSTypes.BR_RIGHT_CONT_UP;
      // Terminate on index 3 ends the branch there and empties the CONT_UP slot above it.
      select(3, 0);
      Gui.pick(eps, "Edit", "Right Branch", "Terminate");
      assertEquals(EPSTypes.BR_RIGHT_TERM, dev(3, 0).brRightType);
      assertEquals(EPSTypes.BR_RIGHT_EMPTY, dev(2, 0).brRightType);
   }

   /**
    * Paints the branch on the event thread into an image of its own size, clipped as given. Pixels
    * that are not painted stay at the image's initial black.
    */
   BufferedImage paint(Branch b, Rectangle clip) throws Exception {
      BufferedImage img = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_RGB);
      java.awt.Graphics g = img.createGraphics();
      g.setClip(clip);
      Gui.onEdt(() -> b.paint(g));
      g.dispose();
      return img;
   }

   @Test
   public void aBranchRepaintedInPartDrawsItsWiresInPlace() throws Exception {
      // A continuing right branch is drawn through column 1's branch area.
      dev(0, 1).brRightType = EPSTypes.BR_RIGHT_CONT;
      Branch b = rung(0).devices[1].brRight;
      // Validate lays out the frame, so the branch has a size before its image is made.
      Gui.onEdt(() -> eps.doc.validate());
      // The top half only. Painting clipped to it must match the full paint pixel for pixel, so
      // the wire positions must not depend on the clip bounds.
      Rectangle top = new Rectangle(0, 0, b.getWidth(), b.getHeight() / 2);
      BufferedImage whole = paint(b, new Rectangle(b.getSize())), part = paint(b, top);
      for (int y = 0; y < top.height; y++)
         for (int x = 0; x < top.width; x++)
            assertEquals(whole.getRGB(x, y), part.getRGB(x, y));
   }

   /**
    * Gives the x of a device's origin in ladder coordinates, read on the event thread.
    */
   int column(int rung, int col) throws Exception {
      return Gui.onEdt(() -> SwingUtilities.convertPoint(rung(rung).devices[col], 0, 0, ladder).x);
   }

   @Test
   public void columnsStandAtOneXWhateverTheNicknamesAndCoil() throws Exception {
      Gui.pick(eps, "Edit", "Insert Rung Below");
      put(0, 0, EPSTypes.NO_CONTACT, "X0", "");
      // A long coil expression and, below, a long X0 nickname are the text widths set against the
      // column positions.
      put(0, 5, EPSTypes.ARITH_ENTRY, "D3", "D1+D2+D4+D5+D6+D7");
      put(1, 0, EPSTypes.NO_CONTACT, "X1", "");
      // Index 0 of the X table, which refreshDeviceInfo copies to the X0 device, as the next
      // assertion checks.
      ladder.deviceTable.XData.setElementAt("MAIN PUMP START BUTTON", 0);
      Gui.onEdt(() -> { ladder.refreshDeviceInfo(); eps.doc.validate(); });
      assertEquals("MAIN PUMP START BUTTON", dev(0, 0).deviceInfo);
      // Column 1 and then column 0 must start at the same x on both rungs.
      assertEquals(column(0, 1), column(1, 1));
      assertEquals(column(0, 0), column(1, 0));
   }

   @Test
   public void rungCommentsReachTheRungDef() throws Exception {
      // The comment dialog's text area receives the text, and icon button 1 accepts it.
      Gui.answering(Gui.picking(eps, "Edit", "Rung Comment..."),
                    d -> { Gui.find(d, JTextArea.class).setText("Fill tank"); Gui.click(d, 1); });
      assertEquals("Fill tank", rung(0).getRungDef().getComments());

      // Clicking the comment itself edits it too.
      JTextArea shown = rung(0).comments;
      // Clicking the rung's shown comment opens the dialog again. Both the RungDef and the shown
      // text area must take the new text.
      Gui.answering(() -> shown.dispatchEvent(Gui.mouse(shown, MouseEvent.MOUSE_CLICKED)),
                    d -> { Gui.find(d, JTextArea.class).setText("Drain tank"); Gui.click(d, 1); });
      assertEquals("Drain tank", rung(0).getRungDef().getComments());
      assertEquals("Drain tank", shown.getText());
   }

   @Test
   public void insertAndDeleteRungsRenumber() throws Exception {
      // X0 on the first rung marks where the original rung ends up after the inserts.
      put(0, 0, EPSTypes.NO_CONTACT, "X0", "");
      Gui.pick(eps, "Edit", "Insert Rung Below");
      // Insert Below and then Insert Above leave three rungs, with the original still at index 0
      // and the selection on index 1.
      Gui.pick(eps, "Edit", "Insert Rung Above");
      assertEquals(3, ladder.RLL.size());
      assertEquals("X0", dev(0, 0).deviceType);
      assertEquals(1, ladder.selectedRung);
      for (int i = 0; i < 3; i++) {
         assertEquals(i + 1, rung(i).getRungNumber());
         // The label is the one-based number padded to three digits and followed by three spaces,
         // so index 1 shows 002 and three spaces.
         assertEquals("00" + (i + 1) + "   ", rung(i).rungLabel.getText());
         // The panel's component order must match the rungs vector.
         assertEquals(rung(i), ladder.rungPanel.getComponent(i));
      }
      select(0, 0);
      // Three deletes on three rungs still leave one rung, and it is renumbered 1.
      Gui.pick(eps, "Edit", "Delete Rung");
      Gui.pick(eps, "Edit", "Delete Rung");
      Gui.pick(eps, "Edit", "Delete Rung");
      assertEquals(1, ladder.RLL.size());
      assertEquals(1, rung(0).getRungNumber());
      assertEquals("001   ", rung(0).rungLabel.getText());
   }

   /**
    * Clicks every JButton with this text, searching nested containers.
    */
   static void press(JDialog d, String button) {
      for (JButton b : Gui.all(d, JButton.class))
         if (b.getText().equals(button))
            b.doClick();
   }

   @Test
   public void deviceTableNicknamesShowOnTheDevices() throws Exception {
      put(0, 0, EPSTypes.NO_CONTACT, "X3", "");
      Gui.answering(Gui.picking(eps, "Edit", "Device Table..."), d -> {
         // Row 3, column 1 of the table is where the nickname shown on X3 is set.
         Gui.find(d, JTable.class).setValueAt("PUMP", 3, 1);
         press(d, "Close");
      });
      // The nickname reaches both the RungDef and the rung component's own DeviceDef.
      assertEquals("PUMP", dev(0, 0).deviceInfo);
      assertEquals("PUMP", rung(0).devices[0].deviceDef.deviceInfo);
   }

   @Test
   public void analogNicknamesShowOnTheirDevices() throws Exception {
      put(0, 5, EPSTypes.ARITH_ENTRY, "A24", "D1");
      Gui.answering(Gui.picking(eps, "Edit", "Device Table..."), d -> {
         // Ain and Aout switch the table that is shown, and row 0 of each gets a name. A24 shows
         // the Ain name.
         press(d, "Ain");
         Gui.find(d, JTable.class).setValueAt("LEVEL", 0, 1);
         press(d, "Aout");
         Gui.find(d, JTable.class).setValueAt("VALVE", 0, 1);
         press(d, "Close");
      });
      assertEquals("LEVEL", dev(0, 5).deviceInfo);
      // Editing the coil in its dialog looks the nickname up as well.
      Gui.answering(clickCoil(), enter(1, "A16", "D1"));
      assertEquals("VALVE", dev(0, 5).deviceInfo);
   }
}
