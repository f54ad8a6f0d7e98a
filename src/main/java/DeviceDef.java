/*
 * Holds one ladder slot: its contact type, its left and right branch marks, three strings and a
 * device number. The converter fills these fields directly and serializes them. Custom
 * serialization writes the default fields first, then the three ints and three strings in a fixed
 * order that readObject reads back in the same order, so a change to one method needs the same
 * change to the other. setDeviceDef copies another slot's values into this one.
 */
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

// Class that simply serves as a data structure
// Outside classes will have to determine how to put the definitions of
// the contacts in the array in the correct order
class DeviceDef implements Serializable {

   public int contactType ;
   public int brLeftType ;
   public int brRightType ;
   public String deviceType ;
   public String deviceContents ;
   public String deviceInfo ;
   public int deviceNum ;

   /**
    * Example output: "0 - 272,3,291,X12", which is the number, then the left branch, contact and
    * right branch, then the type.
    */
   public String toString() {
      return new StringBuffer().append(deviceNum).append(" - ")
            .append(brLeftType).append(",")
            .append(contactType).append(",")
            .append(brRightType).append(",")
            .append(deviceType).toString() ;
   }

   /**
    * A null argument changes nothing. The ints and the number are always copied. A null string in
    * the source keeps this object's current value, so copying never introduces a null.
    */
   public void setDeviceDef(DeviceDef d) {
      if (d == null)
         return ;
      contactType = d.contactType ;
      brLeftType = d.brLeftType ;
      brRightType = d.brRightType ;
      if (d.deviceType != null)
         deviceType = d.deviceType ;
      if (d.deviceContents != null)
         deviceContents = d.deviceContents ;
      if (d.deviceInfo != null)
         deviceInfo = d.deviceInfo ;
      deviceNum = d.deviceNum ;
   }

   /**
    * The three ints are written as left, contact, right, and readObject must use the same order.
    * Data written by ConvertRLL depends on this layout.
    */
   private void writeObject(ObjectOutputStream out)
      throws IOException {
      out.defaultWriteObject() ;
      out.writeInt(brLeftType) ;
      out.writeInt(contactType) ;
      out.writeInt(brRightType) ;
      out.writeObject(deviceType) ;
      out.writeObject(deviceContents) ;
      out.writeObject(deviceInfo) ;
   }

   private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException {
      in.defaultReadObject() ;
      brLeftType = in.readInt() ;
      contactType = in.readInt() ;
      brRightType = in.readInt() ;
      deviceType = (String)in.readObject() ;
      deviceContents = (String)in.readObject() ;
      deviceInfo = (String)in.readObject() ;
   }

   /**
    * The defaults are an empty contact, no branch on either side, and single-space strings, which
    * the converter relies on for untouched slots.
    */
   public DeviceDef() {
      this(EPSTypes.EMPTY_CONTACT,
           EPSTypes.BR_LEFT_NONE,
           EPSTypes.BR_RIGHT_NONE,
           " ", " ", " ") ;
   }

   public DeviceDef(int contact) {
      this(contact,
           EPSTypes.BR_LEFT_NONE,
           EPSTypes.BR_RIGHT_NONE,
           " ", " ", " ") ;
   }

   public DeviceDef(int contact, int brL, int brR) {
      this(contact, brL, brR, " ", " ", " ") ;
   }

   public DeviceDef(int contact, int brL, int brR, String dT) {
      this(contact, brL, brR, dT, " ", " ") ;
   }

   public DeviceDef(int contact, int brL, int brR,
                    String dT, String dC) {
      this(contact, brL, brR, dT, dC, " ") ;
   }

   public DeviceDef(int contact, int brL, int brR,
                    String dT, String dC, String dI) {
      contactType = contact ;
      brLeftType = brL ;
      brRightType = brR ;
      deviceType = dT ;
      deviceContents = dC ;
      deviceInfo = dI ;
      // The device number always starts at 0, and callers set it afterwards.
      deviceNum = 0 ;
   }
}
