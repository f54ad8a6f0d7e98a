/*
 * Shows a ladder's PLC type and its step count in the status line. setPLCType names
 * frame.ladder.PLCType when it is called. startStepCount starts one daemon thread that compiles
 * the ladder through countSteps about once a second and posts the result to the label on the event
 * thread. stopStepCount ends that thread.
 */
import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The line under a ladder: the frame's PLC type and, while the frame is active, the step count,
 * which a thread refreshes about once a second by compiling the ladder.
 */
class StatusBar extends JPanel implements Runnable {

   private EPSEditorFrame frame ;
   private JLabel plcLabel ;
   private JLabel stepLabel ;
   /**
    * The running counter thread, or null. run loops only while this field still names its own
    * thread, so clearing it ends the loop.
    */
   private Thread stepThread ;

   /**
    * Names the frame's ladder.PLCType.
    */
   public void setPLCType() {
      String name ;
      switch (frame.ladder.PLCType) {
         case EPSTypes.IP3416 : name = "IP3416" ; break ;
         case EPSTypes.IP1612 : name = "IP1612" ; break ;
         // IP1610 gets a name here, but EPSLadder.compile has no case for it, so its step count
         // stays blank.
         case EPSTypes.IP1610 : name = "IP1610" ; break ;
         case EPSTypes.IP99 : name = "IP99" ; break ;
         default : name = "" ;
      }
      plcLabel.setText(new StringBuffer(" PLC: ").append(name).toString()) ;
   }

   public synchronized void startStepCount() {
      if (stepThread != null)
         return ;
      stepThread = new Thread(this, "step count") ;
      stepThread.setDaemon(true) ;
      stepThread.start() ;
   }

   public synchronized void stopStepCount() {
      if (stepThread == null)
         return ;
      // Interrupting wakes the sleep, so the thread returns at once rather than after up to a
      // second.
      stepThread.interrupt() ;
      stepThread = null ;
   }

   public void run() {
      Thread me = Thread.currentThread() ;
      while (stepThread == me) {
         String text ;
         try {
            int steps = frame.ladder.countSteps() ;
            // A negative count means no compiler or a branch that could not be compiled, and is
            // shown as blank.
            if (steps < 0)
               text = "" ;
            else if (frame.ladder.PLCType == EPSTypes.IP3416)
               text = new StringBuffer().append(steps).append(" words ").toString() ;
            else
               text = new StringBuffer().append(steps).append(" bytes ").toString() ;
         }
         catch (RuntimeException e) {
            // The ladder changed while it was being compiled; the next pass counts it again.
            text = stepLabel.getText() ;
         }
         final String shown = text ;
         // This runs on the counter thread, so the label is set through the event thread.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               stepLabel.setText(shown) ;
            }
         }) ;
         try {
            Thread.sleep(1000) ;
         }
         catch (InterruptedException e) {
            return ;
         }
      }
   }

   public StatusBar(EPSEditorFrame frame) {
      this.frame = frame ;
      setLayout(new BorderLayout()) ;
      setBorder(BorderFactory.createLoweredBevelBorder()) ;
      plcLabel = new JLabel() ;
      stepLabel = new JLabel() ;
      add(plcLabel, BorderLayout.WEST) ;
      add(stepLabel, BorderLayout.EAST) ;
   }
}
