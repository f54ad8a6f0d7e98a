/**
 * One entry of the compilers' branch stack: the rung and device column where compiling goes on,
 * the branch type that pushed it, and whether it marks a return point inside an OR chain.
 */
class StackStruc {

   public int rungNumber ;
   public int deviceNumber ;
   public int brType ;
   public boolean orand ;

   public StackStruc(int rung, int device, int brType) {
      this(rung, device, brType, false) ;
   }

   public StackStruc(int rung, int device, int brType, boolean orand) {
      rungNumber = rung ;
      deviceNumber = device ;
      this.brType = brType ;
      this.orand = orand ;
   }

   public String toString() {
      return new StringBuffer().append(rungNumber).append(",")
            .append(deviceNumber).append(",")
            .append(brType).append(",")
            .append(orand).toString() ;
   }
}
