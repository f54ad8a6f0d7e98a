/*
 * Holds static file helpers. getOpenFile runs a modal open dialog owned by parent, offers two
 * extension filters with the first preselected, and returns the chosen file or null.
 */
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;

//****Class responsible for saving the file

class FileOperations
{

  public static void saveRLL(Vector RLL)
  {
  }
 
  public static void saveSubroutine(Vector RLL)
  {
  }

  public static File getOpenFile(EPSDemo parent)
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle("Open File");

    ExtensionFileFilter epsFilter = new ExtensionFileFilter("EPS","EPS for JAVA(tm)");
    ExtensionFileFilter rllFilter = new ExtensionFileFilter("rll","EPS for DOS");
    chooser.addChoosableFileFilter(epsFilter);
    chooser.addChoosableFileFilter(rllFilter);

    chooser.setFileFilter(epsFilter);
    chooser.setDialogType(JFileChooser.OPEN_DIALOG);


    // Null button text keeps the label set by the open dialog type. A cancel, an error, or
    // choosing a directory all end in a null return.
    int retval = chooser.showDialog(parent,null);
    if (retval == JFileChooser.APPROVE_OPTION)
    {
      File theFile = chooser.getSelectedFile();
      if ((theFile != null) && (theFile.isDirectory() == false))
      {
         return(theFile);
      }
    }
    return(null);
  }
}//End of class FileOperation
