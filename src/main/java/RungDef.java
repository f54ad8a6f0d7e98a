import java.io.Serializable;

/**
 * One rung of the ladder as data: MAXDEVICES contacts and the coil, each a DeviceDef whose
 * deviceNum is its column, and the rung's comment. This is what the compilers, saving and
 * printing read.
 */
class RungDef implements Serializable {

   public int rungNumber ;
   private DeviceDef devices[] ;
   private String comments ;

   public RungDef(int rungNumber) {
      this.rungNumber = rungNumber ;
      devices = new DeviceDef[EPSTypes.MAXDEVICES + 1] ;
      for (int i = 0 ; i < devices.length ; i++) {
         devices[i] = new DeviceDef() ;
         devices[i].deviceNum = i ;
      }
      comments = "" ;
   }

   public DeviceDef getDeviceDef(int i) {
      return devices[i] ;
   }

   public void setDeviceDef(int i, DeviceDef d) {
      devices[i] = d ;
   }

   public String getComments() {
      return comments ;
   }

   /**
    * A null comment is kept as an empty one, so readers need no null check.
    */
   public void setComments(String s) {
      comments = (s == null) ? "" : s ;
   }

   public int getRungNumber() {
      return rungNumber ;
   }

   public void setRungNumber(int number) {
      rungNumber = number ;
   }
}
