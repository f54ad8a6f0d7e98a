import org.junit.After;
import org.junit.Before;

/** Starts the program before each test and closes it after, with helpers for the active ladder. */
abstract class EditorSession {

   EPSDemo eps;
   EPSLadder ladder;

   @Before
   public void start() throws Exception {
      eps = Gui.start();
      ladder = eps.doc.ladder;
   }

   @After
   public void stop() throws Exception {
      System.clearProperty("eps.port");
      Gui.stopCounts(eps);
      Gui.onEdt(() -> eps.dispose());
   }

   static DeviceDef dev(EPSLadder l, int rung, int col) {
      return ((RungDef) l.RLL.elementAt(rung)).getDeviceDef(col);
   }

   DeviceDef dev(int rung, int col) {
      return dev(ladder, rung, col);
   }

   /** Puts a contact or coil straight into the ladder, as an accepted dialog would. */
   void put(int rung, int col, int type, String device, String contents) {
      DeviceDef d = new DeviceDef(type, dev(rung, col).brLeftType, dev(rung, col).brRightType, device, contents);
      d.deviceNum = col;
      ladder.setDeviceDef(rung, d);
   }
}
