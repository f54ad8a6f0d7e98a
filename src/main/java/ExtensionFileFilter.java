import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for one file extension. Folders always pass, and the extension matches in
 * either case, since DOS names are upper case (PUMP.RLL).
 */
class ExtensionFileFilter extends FileFilter {

   private String extension ;
   private String description ;

   public ExtensionFileFilter(String extension, String description) {
      this.extension = extension ;
      this.description = description ;
   }

   public boolean accept(File f) {
      if (f.isDirectory())
         return true ;
      return f.getName().toUpperCase().endsWith("." + extension.toUpperCase()) ;
   }

   public String getDescription() {
      return new StringBuffer(description).append(" (*.").append(extension).append(")").toString() ;
   }
}
