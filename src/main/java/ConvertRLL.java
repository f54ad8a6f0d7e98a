/*
 * Converts a ladder source file and its companion device file into one stream of serialized
 * objects, while a modal dialog shows progress. openFiles asks for the source and destination
 * files and derives the .IOD path from the source name. It then opens the reader and writer that
 * the converter thread shares through public fields, so it must return true before startConversion
 * is called. The FileConverter thread writes Integer(1), the detected PLC type and each RungDef,
 * then the device table and any user table. It then closes the stream and asks the event thread to
 * hide the dialog.
 */
import java.awt.Container;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ConvertRLL extends JDialog {

   private String filename ;
   public ObjectOutputStream outStream ;
   public FileReader inStream ;
   public FileReader iodInStream ;

   public File source, iodSource, dest ;
   private EPSDemo eps ;
   private Container cont ;
   JLabel sLabel, dLabel ;
   JProgressBar progress ;

   /**
    * Returns the chosen file, or null if the user cancels or picks a directory. The dialog is
    * centred on the owner window.
    */
   public File openRLLFile() {
      JFileChooser chooser = new JFileChooser() ;
      chooser.setDialogTitle("Choose source file for conversion..") ;
      ExtensionFileFilter rllFilter = new ExtensionFileFilter("rll","EPS for DOS") ;
      chooser.addChoosableFileFilter(rllFilter) ;
      chooser.setFileFilter(rllFilter) ;
      chooser.setDialogType(JFileChooser.OPEN_DIALOG) ;
      int retval = chooser.showDialog(eps, null) ;
      if (retval == JFileChooser.APPROVE_OPTION) {
         File theFile = chooser.getSelectedFile() ;
         if (theFile != null && !theFile.isDirectory())
            return theFile ;
      }
      return null ;
   }

   public File createEPSFile() {
      JFileChooser chooser = new JFileChooser() ;
      chooser.setDialogTitle("Choose destination file for conversion..") ;
      ExtensionFileFilter epsFilter = new ExtensionFileFilter("EPS","EPS for Java(tm)") ;
      chooser.addChoosableFileFilter(epsFilter) ;
      chooser.setFileFilter(epsFilter) ;
      chooser.setDialogType(JFileChooser.SAVE_DIALOG) ;
      int retval = chooser.showDialog(eps, null) ;
      if (retval == JFileChooser.APPROVE_OPTION) {
         File theFile = chooser.getSelectedFile() ;
         if (theFile != null && !theFile.isDirectory())
            return theFile ;
      }
      return null ;
   }

   /**
    * A false result means nothing should be converted. Once the destination is chosen, the
    * FileOutputStream has already created or truncated it, even if a later step fails.
    */
   public boolean openFiles() {
      source = openRLLFile() ;
      if (source == null)
         return false ;
      try {
         // A path ending "pump.rll" becomes one ending "PUMP.IOD". Only the file's name is
         // upper-cased, as DOS names are, and without ".RLL" it is only upper-cased.
         File canonical = source.getCanonicalFile() ;
         StringBuffer sB = new StringBuffer(new File(canonical.getParentFile(), canonical.getName().toUpperCase()).getPath()) ;
         int idx = sB.toString().lastIndexOf(".RLL") ;
         if (idx >= 0) {
            sB.setCharAt(idx + 1, 'I') ;
            sB.setCharAt(idx + 2, 'O') ;
            sB.setCharAt(idx + 3, 'D') ;
         }
         iodSource = new File(sB.toString()) ;
      }
      catch (IOException e) {
         iodSource = null ;
         iodInStream = null ;
      }
      dest = createEPSFile() ;
      if (dest == null)
         return false ;
      try {
         // The ObjectOutputStream constructor writes its stream header at once, so the header
         // comes before the Integer(1) that the converter writes.
         outStream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(dest))) ;
      }
      catch (IOException e) {
         System.out.println("IOException occurred") ;
         return false ;
      }
      if (outStream == null)
         return false ;

      try {
         inStream = new FileReader(source) ;
      }
      catch (IOException e) {
         return false ;
      }
      try {
         iodInStream = new FileReader(iodSource) ;
      }
      catch (IOException e) {
         iodInStream = null ;
      }
      sLabel.setText(new StringBuffer("Converting ").append(source.getName()).toString()) ;
      dLabel.setText(new StringBuffer(" To ").append(dest.getName()).toString()) ;
      return true ;
   }

   /**
    * The thread must start before setVisible, because showing a modal dialog blocks this caller
    * until threadEnd hides it.
    */
   public void startConversion() {
      pack() ;
      Thread converter = new FileConverter(this) ;
      converter.start() ;
      setVisible(true) ;
   }

   public ConvertRLL(EPSDemo eps) {
      super(eps, true) ;
      this.eps = eps ;
      cont = getContentPane() ;
      cont.setLayout(new BoxLayout(cont, BoxLayout.Y_AXIS)) ;
      sLabel = new JLabel() ;
      cont.add(sLabel) ;
      dLabel = new JLabel() ;
      cont.add(dLabel) ;
      progress = new JProgressBar() ;
      cont.add(progress) ;
      // The maximum is set later by convertLadder, from the source file's length.
      progress.setMinimum(0) ;
   }

   /**
    * Runs the whole conversion off the event thread. It reads the source in fixed 240-character
    * records, one per rung, with device symbols, device types, contents and comments at fixed
    * offsets. It then updates the owner's progress bar and writes to the owner's output stream.
    */
   static class FileConverter extends Thread {
      /**
       * Reusable buffer holding exactly one 240-character source record.
       */
      private char[] rung ;
      private int nch ;
      /**
       * Running total of characters read, shown as the progress value. It is counted against the
       * file's byte length.
       */
      private int charsRead ;
      private StringBuffer sB ;
      /**
       * RungDef objects in file order. scanBranches rewrites their branch marks before any of them
       * is written.
       */
      private Vector RLL ;
      private int PLCType ;
      private final ConvertRLL owner ;

      /**
       * The steps must run in this order, because the rungs have to precede the device table in
       * the output.
       */
      public void run() {
         convertLadder() ;
         convertIODFile() ;
         try {
            owner.outStream.close() ;
         }
         catch (IOException e) {
         }
         //Notify the owner to hide its window if visible.
         threadEnd() ;
      }

      // The hide waits its turn on the event thread, so it comes after the modal dialog is shown
      // even when the conversion ends first.
      private void threadEnd() {
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               owner.setVisible(false) ;
            }
         }) ;
      }
      /**
       * Reads the companion file line by line. The first space-delimited field of each line, for
       * example "X12", names a device. The text from column 4 onward, trimmed, is stored at that
       * device's slot in the table for its letter. For example, "X12 START PB" stores "START PB"
       * at index 12 of XData. Lines whose field does not parse leave deviceChar 0, which matches
       * no case, so they are skipped.
       */
      private void convertIODFile() {

         DeviceTable deviceTable = new DeviceTable(PLCType) ;
         IP3416LookupTable lookupTable = null ;
         if (PLCType == EPSTypes.IP3416)
            lookupTable = new IP3416LookupTable() ;
         StringBuffer line = new StringBuffer() ;
         try {
            int ch ;
            // End of stream (-1) reads as 0xffff after the char cast, and ends a last line that
            // has no newline as one would.
            while ((ch = (char) owner.iodInStream.read()) != (char) 0xffff || line.length() > 0) {
               if (ch == (char) 0xffff)
                  ch = 10 ;
               if (ch != 10)
                  line.append((char) ch) ;
               if (ch != 10)
                  continue ;
               // The break leaves the "USER TABLE" text in line, which the check after the loop
               // relies on. At end of stream, line is empty instead.
               if (line.toString().lastIndexOf("USER TABLE") > -1)
                  break ;
               DeviceRepresentation d = new DeviceRepresentation(line.toString()) ;

               String type ;
               try {
                  // A line shorter than four characters yields " ", which trim turns into an empty
                  // string.
                  type = line.substring(4) ;
               }
               catch (StringIndexOutOfBoundsException e) {
                  type = " " ;
               }
               try {
                  switch (d.deviceChar) {
                     case 'A' :
                        // For analog devices, the table itself chooses the vector and the position
                        // from the device number.
                        deviceTable.analogData(d.deviceNum).setElementAt(type.trim(), deviceTable.analogIndex(d.deviceNum)) ;
                        break ;
                     case 'C' :
                        deviceTable.CData.setElementAt(type.trim(), d.deviceNum) ;
                        break ;
                     case 'D' :
                        deviceTable.DData.setElementAt(type.trim(), d.deviceNum) ;
                        break ;
                     case 'R' :
                        deviceTable.RData.setElementAt(type.trim(), d.deviceNum) ;
                        break ;
                     case 'T' :
                        deviceTable.TData.setElementAt(type.trim(), d.deviceNum) ;
                        break ;
                     case 'X' :
                        deviceTable.XData.setElementAt(type.trim(), d.deviceNum) ;
                        break ;
                     case 'Y' :
                        deviceTable.YData.setElementAt(type.trim(), d.deviceNum) ;
                        break ;

                  }
               }
               catch (ArrayIndexOutOfBoundsException e) {
               }
               line.setLength(0) ;
            }
            deviceTable.saveTable(owner.outStream, owner.progress) ;
             //Save the user table as it is.
            if (line.toString().lastIndexOf("USER TABLE") > -1) {
                int r ;
                // Copies everything after the user-table marker, with each character written as
                // its own Integer.
                while ((r = owner.iodInStream.read()) != -1) {
                    owner.outStream.writeObject(new Integer(r)) ;
                }
            }
            owner.iodInStream.close() ;
         }
         catch (IOException e) {
         }
            catch (NullPointerException e)  {

            }
      }

      /**
       * The first record is a header that is only searched for the PLC type. Each later full
       * record becomes a RungDef with six device slots. A read shorter than 240 characters ends
       * the loop without being converted. If an IOException or an out-of-range index occurs, no
       * RungDef is written, because writing happens only after the loop.
       */
      private void convertLadder() {
         owner.progress.setMaximum((int)owner.source.length()) ;
         int rungNumber = 0 ;
         try {
            owner.outStream.writeObject(new Integer(1)) ;
            nch = owner.inStream.read(rung, 0, rung.length) ;
            // An empty source writes only the leading Integer(1).
            if (nch == -1) {
               threadEnd() ;
               return ;
            }
            // The initializer also resets PLCType to 0. The bound keeps i + 5 inside the buffer.
            // The first "IP" found ends the scan even if the next character matches no case, which
            // leaves the type at 0.
            for (int i = PLCType = 0 ; i < (nch - 10) ; i++) {
               if (rung[i] != 'I')
                  continue ;
               if (rung[i + 1] != 'P')
                  continue ;

               switch (rung[i + 2]) {
                  case '1' :
                     // For example, "IP1610" has '0' five places after the 'I' and gives IP1610,
                     // while "IP1612" gives IP1612.
                     if (rung[i + 5] == '0')
                        PLCType = EPSTypes.IP1610 ;
                     else
                        PLCType = EPSTypes.IP1612 ;
                     break ;
                  case '3' :
                     PLCType = EPSTypes.IP3416 ;
                     break ;
                  case '9' :
                     PLCType = EPSTypes.IP99 ;
                     break ;
               }
               break ;
            }

            owner.outStream.writeObject(new Integer(PLCType)) ;
            DeviceDef[] d = new DeviceDef[6] ;
            while ((nch = owner.inStream.read(rung, 0, rung.length)) != -1) {
               charsRead += nch ;
               owner.progress.setValue(charsRead) ;
               owner.progress.revalidate() ;
               if (nch != rung.length)
                  break ;
               rungNumber++ ;
               RungDef r = new RungDef(rungNumber) ;
               for (int i = 0 ; i < 6 ; i++)
                  d[i] = new DeviceDef() ;
               StringBuffer buf = new StringBuffer() ;
               for (int i = 0 ; i < 6 ; i++) {
                  // The symbol columns are 168, 174, 180, 186, 192 and, for the last slot, 197
                  // instead of 198.
                  int j = 168 + i * 6 ;
                  if (i == 5)
                     j-- ;
                  String s ;
                  switch (rung[j]) {
                     case ' ' :
                        // Blank slots get 277/293 between neighbours, but keep a left branch (272)
                        // marked at the column before. The outer edges keep the DeviceDef defaults
                        // 275/291.
                        d[i].contactType = EPSTypes.NO_CONTACT_RUNG ;
                        if (i > 0 && d[i].brLeftType != EPSTypes.BR_LEFT)
                          d[i].brLeftType = EPSTypes.BR_LEFT_EMPTY ;
                        if (i < 5)
                          d[i].brRightType = EPSTypes.BR_RIGHT_EMPTY ;
                        break ;

                     case '|' :
                        switch (rung[j + 1]) {
                           case ' ' :
                              d[i].contactType = EPSTypes.NO_CONTACT ;
                              break ;

                           case '/' :
                              d[i].contactType = EPSTypes.NC_CONTACT ;
                              break ;

                           case '^' :
                              d[i].contactType = EPSTypes.PULSED_CONTACT ;
                              break ;

                           default :
                              d[i].contactType = EPSTypes.EMPTY_CONTACT ;
                              break ;
                        }
                        break ;

                     case '"' :
                        // Output devices always occupy slot 5 and end the loop. j keeps its
                        // earlier column, so a coil found at column 180 fills d[5] with text read
                        // from index 181, and slots 2 to 4 keep their DeviceDef defaults.
                        if (i < 5)
                           i = 5 ;
                        d[i].contactType = EPSTypes.STRING_OUT ;
                        // The text runs from just after the symbol through index 206 and is then
                        // cut at the last closing character. If there is none, setLength(-1)
                        // throws and the uncut text is kept.
                        s = new String(rung, j + 1, 206 - j) ;
                        buf = new StringBuffer(s) ;
                        try {
                           buf.setLength(s.lastIndexOf('\"')) ;
                        }
                        catch (IndexOutOfBoundsException e) {
                        }
                        break ;
                     case '[' :
                        if (i < 5)
                           i = 5 ;
                        d[i].contactType = EPSTypes.ARITH_ENTRY ;
                        s = new String(rung, j + 1, 206 - j) ;
                        buf = new StringBuffer(s) ;
                        try {
                           buf.setLength(s.lastIndexOf(']')) ;
                        }
                        catch (IndexOutOfBoundsException e) {
                        }

                        break ;
                     case '(' :
                        if (i < 5)
                           i = 5 ;
                        d[i].contactType = EPSTypes.COIL ;
                        s = new String(rung, j + 1, 206 - j) ;
                        buf = new StringBuffer(s) ;
                        //Scan for JMPx or Sx in 1st location
                        try {
                           buf.setLength(s.lastIndexOf(')')) ;
                        }
                        catch (IndexOutOfBoundsException e) {
                        }
                        if (buf.length() < 2)
                           break ;
                        switch (buf.charAt(0)) {
                           case 'J' :
                              // For example, "JMP5" becomes contents "5" with type JUMP_COIL.
                              if (buf.length() < 3 || buf.charAt(1) != 'M')
                                 break ;

                              //Found JMPx
                              s = buf.substring(3) ;
                              // The contents keep what follows "JMP", the target.
                              d[i].contactType = EPSTypes.JUMP_COIL ;
                              buf = new StringBuffer(s) ;
                              break ;
                           case 'S' :
                              // For example, "S12" becomes contents "12" with type
                              // SUBROUTINE_COIL. An 'S' not followed by a digit stays a plain
                              // coil.
                              if (!Character.isDigit(buf.charAt(1)))
                                 break ;
                              //Found Sx
                              s = buf.substring(1) ;
                              d[i].contactType = EPSTypes.SUBROUTINE_COIL ;
                              buf = new StringBuffer(s) ;
                              break ;
                        }
                        break ;
                     default :
                        d[i].contactType = EPSTypes.EMPTY_CONTACT ;
                        break ;
                  }
                  // The column four places after the symbol marks a branch. A quote sets this
                  // slot's right branch, and a backquote sets the next slot's left branch, which a
                  // blank next slot then keeps.
                  if (i < 5) {
                     switch (rung[j + 4]) {
                        case '\'' :
                           d[i].brRightType = EPSTypes.BR_RIGHT ;
                           break ;
                        case '`' :
                           d[i + 1].brLeftType = EPSTypes.BR_LEFT ;
                           break ;
                     }
                  }

                  // Only the output cases fill buf, and they end the loop, so every earlier slot
                  // gets empty contents.
                  d[i].deviceContents = buf.toString() ;
                  switch (d[i].contactType) {
                     case EPSTypes.SUBROUTINE_COIL :
                        d[i].deviceType = "SUBROUTINE" ;
                        break ;
                     case EPSTypes.JUMP_COIL :
                        d[i].deviceType = "JUMP" ;
                        break ;
                     default :
                        // Coils and later types take ten characters of type text and contacts take
                        // five, both starting at 88 + i * 6. Bars become spaces, and an empty
                        // result becomes " ", the same as the DeviceDef default.
                        if (d[i].contactType >= EPSTypes.COIL)
                           s = new String(rung, 88 + i * 6, 10) ;
                        else
                           s = new String(rung, 88 + i * 6, 5) ;
                        s = s.replace('|', ' ') ;
                        s = s.trim() ;
                        if (s.length() == 0)
                           s = " " ;
                        d[i].deviceType = s ;
                        break ;
                  }

                  r.setDeviceDef(i, d[i]) ;
               }
               // The three 32-character comment fields at 48, 128 and 208 are joined in that order
               // and trimmed.
               sB.setLength(0) ;
               sB.append(new String(rung, 48, 32)) ;
               sB.append(new String(rung, 128, 32)) ;
               sB.append(new String(rung, 208, 32)) ;
               r.setComments(sB.toString().trim()) ;

               r.setRungNumber(rungNumber) ;
               RLL.add(r) ;
            }
            scanBranches() ;

            for (int i = 0 ; i < RLL.size() ; i++) {
               owner.outStream.writeObject(RLL.elementAt(i)) ;
            }
         }
         catch (IOException ei) {
            System.out.println(new StringBuffer("I/O error #3").append(ei).toString()) ;
            threadEnd() ;
         }
         catch (IndexOutOfBoundsException ie) {
            System.out.println(new StringBuffer("Index out of range ---- ").append(ie).toString()) ;
            threadEnd() ;
         }
      }

      /**
       * Links each branch mark to the rungs above it in the same column. For a left or right mark,
       * the walk goes upward. An EMPTY slot becomes CONT_UP and the walk continues. A matching
       * mark becomes CONT, or a NONE becomes TERM, and the walk stops there, since setting k to 0
       * makes the next decrement end the loop. Other values are passed over unchanged. For
       * example, a left mark in column 2 of rung 3, above which rung 2 is EMPTY and rung 1 is
       * NONE, gives CONT_UP in rung 2 and TERM in rung 1.
       */
      private void scanBranches() {
         for (int i = 1 ; i < RLL.size() ; i++) {
            RungDef rung1 = (RungDef)RLL.elementAt(i) ;
            for (int j = 0 ; j < 6 ; j++) {
               DeviceDef dev1 = rung1.getDeviceDef(j) ;
               RungDef rung2 ;
               DeviceDef dev2 ;
               if (dev1.brLeftType == EPSTypes.BR_LEFT) {
                  for (int k = i - 1 ; k >= 0 ; k--) {
                     rung2 = (RungDef)RLL.elementAt(k) ;
                     dev2 = rung2.getDeviceDef(j) ;
                     switch (dev2.brLeftType) {
                        case EPSTypes.BR_LEFT :
                           dev2.brLeftType = EPSTypes.BR_LEFT_CONT ;
                           k = 0 ;
                           break ;
                        case EPSTypes.BR_LEFT_NONE :
                           dev2.brLeftType = EPSTypes.BR_LEFT_TERM ;
                           k = 0 ;
                           break ;
                        case EPSTypes.BR_LEFT_EMPTY :
                           dev2.brLeftType = EPSTypes.BR_LEFT_CONT_UP ;
                           break ;
                     }
                  }
               }

               if (dev1.brRightType == EPSTypes.BR_RIGHT) {
                  for (int k = i - 1 ; k >= 0 ; k--) {
                     rung2 = (RungDef)RLL.elementAt(k) ;
                     dev2 = rung2.getDeviceDef(j) ;
                     switch (dev2.brRightType) {
                        case EPSTypes.BR_RIGHT :
                           dev2.brRightType = EPSTypes.BR_RIGHT_CONT ;
                           k = 0 ;
                           break ;
                        case EPSTypes.BR_RIGHT_NONE :
                           dev2.brRightType = EPSTypes.BR_RIGHT_TERM ;
                           k = 0 ;
                           break ;
                        case EPSTypes.BR_RIGHT_EMPTY :
                           dev2.brRightType = EPSTypes.BR_RIGHT_CONT_UP ;
                           break ;
                     }
                  }
               }
            }
         }
      }
      /**
       * The buffer length of 240 fixes the record size that convertLadder treats as one rung.
       */
      FileConverter(ConvertRLL rll) {
         owner = rll ;
         rung = new char[240] ;
         charsRead = 0 ;
         sB = new StringBuffer() ;
         RLL = new Vector() ;
         setPriority(MAX_PRIORITY) ;
      }
   }
}
