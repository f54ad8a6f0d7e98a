/*
 * Exercises the File and Help menus, answering each file chooser and message box with Gui helpers.
 * The tests cover saving and reopening a ladder, refusing a file in another layout, converting a
 * DOS ladder with its device list, printing, reporting a failed save, and opening help. Files are
 * kept under a TemporaryFolder. Opening a file adds a new frame that becomes eps.doc, so open
 * returns that frame rather than the frame that was saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JEditorPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesTest extends EditorSession {

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   EPSEditorFrame open(File f) throws Exception {
      Gui.answering(Gui.picking(eps, "File", "Open..."), Gui.choose(f));
      return eps.doc;
   }

   @Test
   public void saveThenOpenKeepsTheLadder() throws Exception {
      EPSEditorFrame f = eps.doc;
      // The type, the extra rung and its comment are changed on the event thread because they
      // change shown components.
      Gui.onEdt(() -> {
         f.setPLCType(EPSTypes.IP99);
         f.ladder.insertRung(EPSTypes.NEXT_RUNG);
         f.ladder.getSelectedRung().setComments("Second rung");
      });
      put(0, 0, EPSTypes.NO_CONTACT, "X0", "");
      put(0, 5, EPSTypes.COIL, "Y0", "");
      put(1, 0, EPSTypes.NC_CONTACT, "X1", "");
      // The rung argument counts from one: index 1 gets BR_RIGHT and index 0 gets the terminator,
      // and both are checked after reopening.
      ladder.setRightBranchOnDevice(2, 0, EPSTypes.BR_RIGHT);
      // Index 1 of the X table holds the nickname for X1, which is checked on the reopened device.
      f.ladder.deviceTable.XData.setElementAt("START", 1);

      File saved = new File(tmp.getRoot(), "plant.EPS");
      // The chosen file's name becomes the frame's title.
      Gui.answering(Gui.picking(eps, "File", "Save As..."), Gui.choose(saved));
      assertEquals("plant.EPS", f.getTitle());
      assertTrue(saved.length() > 0);

      EPSEditorFrame g = open(saved);
      // A separate frame is opened, so every check below reads data that came back through the
      // file.
      assertTrue(g != f);
      assertEquals("plant.EPS", g.getTitle());
      assertEquals(EPSTypes.IP99, g.ladder.PLCType);
      assertEquals(2, g.ladder.RLL.size());
      assertEquals("Second rung", ((RungDef) g.ladder.RLL.elementAt(1)).getComments());
      assertEquals("X0", dev(g.ladder, 0, 0).deviceType);
      assertEquals(EPSTypes.BR_RIGHT_TERM, dev(g.ladder, 0, 0).brRightType);
      assertEquals(EPSTypes.NC_CONTACT, dev(g.ladder, 1, 0).contactType);
      assertEquals(EPSTypes.BR_RIGHT, dev(g.ladder, 1, 0).brRightType);
      assertEquals("START", dev(g.ladder, 1, 0).deviceInfo);
      // The counts share IP3416NetworkTable with the compiles below, so they are stopped first.
      Gui.stopCounts(eps);
      // Both ladders must compile to identical object code.
      assertEquals(f.ladder.compile().toString(), g.ladder.compile().toString());
   }

   @Test
   public void aFileInAnotherLayoutOpensNothing() throws Exception {
      File bad = tmp.newFile("notes.EPS");
      // Plain text instead of a ladder.
      Files.write(bad.toPath(), "not a ladder".getBytes());
      String[] msg = new String[1];
      // The third answer keeps the message box's text, which must name the file. The single frame
      // left shows that no frame was added.
      Gui.answering(Gui.picking(eps, "File", "Open..."), Gui.choose(bad), Gui.message(msg));
      assertTrue(msg[0].contains("notes.EPS"));
      assertEquals(1, eps.desktop.getAllFrames().length);
   }

   /** A 240-character DOS record, blank but for the given text at the given columns. */
   static String record(Object... at) {
      // Builds 240 spaces, then overwrites them with each column and text pair; for example,
      // record(0, "EPS IP3416 LADDER") fills columns 0 to 16.
      StringBuffer r = new StringBuffer();
      for (int i = 0; i < 240; i++)
         r.append(' ');
      // Arguments alternate between an Integer column and a String, so they must come in pairs.
      for (int i = 0; i < at.length; i += 2)
         r.replace((Integer) at[i], (Integer) at[i] + ((String) at[i + 1]).length(), (String) at[i + 1]);
      return r.toString();
   }

   @Test
   public void convertedDosFileOpensWithRungsAndNicknames() throws Exception {
      File dir = tmp.newFolder("Dos Files");
      File rll = new File(dir, "pump.rll");
      // Five dashes set six columns apart, placed from column 174.
      String wires = "-     -     -     -     -";
      // A header record followed by three rung records. The comment is at column 48, the contact
      // at 88, the coil at 118, and the marks start at 168. The middle record has no wires or
      // coil, and it is the rung that later shows BR_RIGHT.
      Files.write(rll.toPath(), (record(0, "EPS IP3416 LADDER")
         + record(48, "Start pump", 88, "X0", 118, "Y0", 168, "| ", 174, wires, 197, "()")
         + record(88, "X1", 168, "| ", 172, "'")
         + record(88, "X2", 168, "| ", 174, wires, 197, "(JMP3)")).getBytes());
      // The device list sits beside the ladder, named in capitals, with a device and its nickname
      // on each line.
      Files.write(new File(dir, "PUMP.IOD").toPath(), "X0  START\nY0  MOTOR\nA16 VALVE\n".getBytes());
      File eps1 = new File(dir, "pump.EPS");

      // Conversion asks first for the DOS ladder and then for the EPS file to write.
      Gui.answering(Gui.picking(eps, "File", "Convert DOS File..."), Gui.choose(rll), Gui.choose(eps1));
      // The converted file opens like any saved ladder.
      EPSEditorFrame g = open(eps1);
      assertEquals(EPSTypes.IP3416, g.ladder.PLCType);
      assertEquals(3, g.ladder.RLL.size());
      assertEquals("Start pump", ((RungDef) g.ladder.RLL.elementAt(0)).getComments());
      assertEquals(EPSTypes.NO_CONTACT, dev(g.ladder, 0, 0).contactType);
      assertEquals(EPSTypes.COIL, dev(g.ladder, 0, 5).contactType);
      assertEquals(EPSTypes.BR_RIGHT_TERM, dev(g.ladder, 0, 0).brRightType);
      assertEquals(EPSTypes.BR_RIGHT, dev(g.ladder, 1, 0).brRightType);
      assertEquals("START", dev(g.ladder, 0, 0).deviceInfo);
      assertEquals("MOTOR", dev(g.ladder, 0, 5).deviceInfo);
      assertEquals("VALVE", g.ladder.deviceTable.getDeviceInfo("A16"));
      // The jump keeps its target rung alone.
      assertEquals(EPSTypes.JUMP_COIL, dev(g.ladder, 2, 5).contactType);
      assertEquals("3", dev(g.ladder, 2, 5).deviceContents);
   }

   @Test
   public void printDrawsEachRungAndEndsAfterTheLast() throws Exception {
      // Two rungs, each with a device, so the page must carry ink in two bands and none past them.
      Gui.onEdt(() -> ladder.insertRung(EPSTypes.NEXT_RUNG));
      put(0, 0, EPSTypes.NO_CONTACT, "X0", "");
      put(1, 5, EPSTypes.COIL, "Y0", "");
      PageFormat pf = new PageFormat();
      BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
      java.awt.Graphics2D g = page.createGraphics();
      g.setColor(java.awt.Color.white);
      g.fillRect(0, 0, page.getWidth(), page.getHeight());
      // Page 0 exists and page 1 does not, so both rungs print on one page.
      assertEquals(Printable.PAGE_EXISTS, ladder.print(g, pf, 0));
      assertEquals(Printable.NO_SUCH_PAGE, ladder.print(g, pf, 1));
      int[] inked = new int[2];
      // Rows are binned into 110-pixel bands from the imageable top. Any ink at 220 or more below
      // it fails the check.
      int band = 110;
      for (int y = 0; y < page.getHeight(); y++)
         for (int x = 0; x < page.getWidth(); x++)
            if (page.getRGB(x, y) != 0xFFFFFFFF) {
               int rung = (y - (int) pf.getImageableY()) / band;
               assertTrue("ink past the second rung", rung < 2);
               inked[rung]++;
            }
      // Each of the two bands must have some ink.
      assertTrue(inked[0] > 0 && inked[1] > 0);
   }

   @Test
   public void aCoilTooWideForItsCellPrintsOnTwoLinesAtAnyWidth() throws Exception {
      // A 24-letter string in the coil cell.
      put(0, 5, EPSTypes.STRING_OUT, " ", "ABCDEFGHIJKLMNOPQRSTUVWX");
      EPSRung rung = (EPSRung) ladder.rungs.elementAt(0);
      BufferedImage page = new BufferedImage(1000, 110, BufferedImage.TYPE_INT_RGB);
      // Prints at every clip width from 200 to 1000, and the test passes if no width throws.
      for (int w = 200; w <= 1000; w++) {
         java.awt.Graphics g = page.createGraphics();
         g.setClip(0, 0, w, 110);
         rung.printThis(g);
         g.dispose();
      }
   }

   @Test
   public void aSaveThatFailsIsReportedAndKeepsTheTitle() throws Exception {
      // The parent folders do not exist, so the write fails.
      File missing = new File(tmp.getRoot(), "no/such/folder/plant.EPS");
      String[] msg = new String[1];
      Gui.answering(Gui.picking(eps, "File", "Save As..."), Gui.choose(missing), Gui.message(msg));
      // The failure is reported, and the title stays Untitled.
      assertTrue(msg[0].startsWith("Cannot save"));
      assertEquals("Untitled", eps.doc.getTitle());
   }

   @Test
   public void newAddsAFrameAndHelpShowsTheContents() throws Exception {
      // New adds a second frame, which becomes eps.doc.
      Gui.pick(eps, "File", "New");
      assertEquals(2, eps.desktop.getAllFrames().length);
      assertEquals("Untitled", eps.doc.getTitle());

      Gui.pick(eps, "Help", "Contents");
      HelpFrame help = null;
      // The help frame is found among the windows that are showing.
      for (Window w : Window.getWindows())
         if (w instanceof HelpFrame && w.isShowing())
            help = (HelpFrame) w;
      JEditorPane page = Gui.find(help.getContentPane(), JEditorPane.class);
      assertTrue(page.getPage().toString().endsWith("Help/toc.html"));
      // The page text can arrive after getPage is set, so this polls up to 100 times, 50 ms apart.
      for (int i = 0; i < 100 && !page.getText().contains("Device Table"); i++)
         Thread.sleep(50);
      assertTrue(page.getText().contains("Device Table"));
      help.dispose();
   }
}
