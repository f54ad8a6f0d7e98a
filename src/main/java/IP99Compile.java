import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

//<COMMENT ID="GENERAL" CATEGORY = "general">
//<P>This class will produce an file describing the
// object code to be loaded into the Siemens IP 99 PLC. It relies upon 
// the values filled in by the user using the GUI interface for defining
// the structure of the RLL. Relies on all error checking taking place
// before it is called.</P>
// 
// 
//</COMMENT>

class IP99Compile {

   /**
    * Arithmetic modes that pick the opcode in immediateArithOP and memArithOP. LOAD is the mode
    * for the first operand.
    */
   private static final int LOAD =0;
   private static final int ADD =1;
   private static final int SUB =2;
   private static final int DIV =3;
   private static final int MUL =4;

   
   //<COMMENT ID="compileDevice" CATEGORY="compileAll">
   //<P>IP 99 Compile Switch Method:</P>
   //<P>This routine is transfers the array of values contained
   // by an instance of DeviceDef into its object code equivalent.
   //</P>
   //<P>Arguments:
   // <I>DeviceDef d</I>:This is the object containing all object
   // specific data to be translated into object code.
   //</P>
   //<P>Returns: Character representation of object translation.
   //</P>
   //</COMMENT>
   public static String compileDevice(DeviceDef d) {     
     // contactType selects the compiler: 16 to 19 are contacts, 32 coils, 34 strings, 35
     // arithmetic and 38 a rung reference. Any other type yields "00", which generateOBJ treats as
     // no code. Type 16 reaches compileContact, which has no case for it, so it also yields "00".
     switch(d.contactType) {
            case EPSTypes.CONTACT :
            case EPSTypes.NO_CONTACT :
            case EPSTypes.NC_CONTACT :
            case EPSTypes.PULSED_CONTACT :
                 return (compileContact(d.contactType,
                                           d.deviceType) .toUpperCase());
            case EPSTypes.COIL :
                 return (compileCoil(d.deviceType,
                                         d.deviceContents).toUpperCase());
            case EPSTypes.STRING_OUT :
                 return(compileString(d.deviceContents).toUpperCase());
            case EPSTypes.ARITH_ENTRY :
                 return (compileArithmetic(d.deviceType,
                                              d.deviceContents).toUpperCase());
            case EPSTypes.SUBROUTINE_COIL :
                 // The contents hold a decimal rung number, which is written as "X9" plus four hex
                 // digits for generateOBJ to replace: "26" gives "X9001a". A value above 0xFFFF
                 // would need five digits and gives "00". This branch is not uppercased, but
                 // parseInt in generateOBJ accepts either case.
                 StringBuffer s = new StringBuffer(d.deviceContents.trim());
                              
                if (s. length() > 0) {
                   int num = Integer.parseInt(s.toString());
                           s.setLength(0);
                           s.append(Integer.toHexString(num));
                   if (s.length() > 4) {
                      return("00");
                           }
                   while (s.length() < 4) { s.insert(0,'0');}
                   return(new StringBuffer("X9").
                                    append(s.toString()).toString());
                } else {
                   return("00");
                }
            default :
                 return("00");
         }
      } // end compileDevice
   
    //<COMMENT ID="compileContact" CATEGORY="compileAll">
    //<P>IP 99 Compile Contact Method:</P>
    //<P>This routine is transfers the array of values contained
    // by an instance of DeviceDef into its object code equivalent. 
    //</P>
    //<P>Arguments:
    // <I>contactType</I>:This is the type of contact to be compiled.
    // <I>deviceType</I>:This is the device type which must follow
    // the syntax defined in the documentation.
    //</P>
    //<P>Returns: Character representation of object translation.
    //</P>
    //</COMMENT>

   private static String compileContact(int type, String deviceType) {
   
         StringBuffer obj = new StringBuffer();
         
         if (deviceType != null) {
                  deviceType = deviceType.trim();
         } else {
                  deviceType = "";
         }
         if ((deviceType == null) || (deviceType.length() < 2)) { 
                  return("00");
         }
               
         DeviceRepresentation d = new DeviceRepresentation(deviceType);
                  
         int addr = getCompileAddress(d,false); 
         // The low three bits of the device number, e.g. 5 for R37.
         int bitNum = ((d.deviceNum) & (0x07));                      
   
         switch (type) {
               // Determine the type of Contact and write
               //the HEX instruction code for it			 
            case EPSTypes.NO_CONTACT :
               switch (d.deviceChar) {
                  case 'C' :
                  case 'D' :
                     obj.append("1C");
                     obj.append(Integer.toHexString(addr));
                     break;
                  case 'R' :
                     // R0 to R31 fit one byte, 128+n (R5 gives "85"). Higher relays use the
                     // opcode, bit and address form.
                     if (d.deviceNum< 32) {
                           obj.append(Integer.toHexString(128+d.deviceNum));   
                     } else {
                           obj.append("20");
                           // The bit number is added to the opcode's second hex digit: "20" with
                           // bit 5 gives "25", then the address follows.
                           bitNum = Character.digit(obj.charAt(1),16)+bitNum;
                           obj.setCharAt(1,Integer.toHexString(bitNum).charAt(0));
                           obj.append(Integer.toHexString(addr));
                     }
                     break;
                  case 'T' :
                     obj.append("1A");
                     // T addresses are padded to two digits; C and D addresses are not.
                     obj.append(toHexString(addr,2));
                     break;
                  case 'X' :
                     obj.append(Integer.toHexString(96+d.deviceNum));
                     break;
                  case 'Y' :
                     obj.append(Integer.toHexString(192+d.deviceNum));
                     break;
                  default : return("00");
               }
               break;
            case EPSTypes.NC_CONTACT :
               // Same devices as type 17, each with a different opcode.
               switch (d.deviceChar) {
                  case 'C' :
                  case 'D' :
                     obj.append("1D");
                     obj.append(Integer.toHexString(addr));
                     break;
                  case 'R' :
                     if (d.deviceNum< 32) {
                           obj.append(Integer.toHexString(160+d.deviceNum));   
                     } else {
                           obj.append("28");
                           bitNum = Character.digit(obj.charAt(1),16) + bitNum;
                           obj.setCharAt(1,Integer.toHexString(bitNum).charAt(0));
                           obj.append(Integer.toHexString(addr));
                     }
                     break;
                  case 'T' :
                     obj.append("1B");
                     obj.append(toHexString(addr,2));
                     break;
                  case 'X' :
                     obj.append(Integer.toHexString(112+d.deviceNum));
                     break;
                  case 'Y' :
                     obj.append(Integer.toHexString(208+d.deviceNum));
                     break;
                  default : return("00");
               }
               break;
            case EPSTypes.PULSED_CONTACT :
               if (d.deviceChar == 'R') {
                  obj.append("30");
                  bitNum = Character.digit(obj.charAt(1),16)+bitNum;
                  obj.setCharAt(1,Integer.toHexString(bitNum).charAt(0));
                  obj.append(Integer.toHexString(addr));
               } else { return ("00"); }
               break;
            default :
               return("00");
         }
               
         // An odd-length result, such as an unpadded C or D address below 0x10, gives "00" so the
         // output stays whole bytes.
         if ((obj.length() % 2) != 0) { return ("00"); }
         return (obj.toString());
   
      } // end compileContact
   
   
   
    //<COMMENT ID="compileCoil" CATEGORY="compileAll">
    //<P>IP 99 Compile Coil Method:</P>
    //<P>This routine is transfers the array of values contained
    // by an instance of DeviceDef into its object code equivalent.
    //</P>
    //<P>Arguments:
    // <I>deviceType</I>:This is the device type which must follow
    // the syntax defined in the documentation.<BR>;
    // <I>deviceContents</I>:This is the contents of the coil.
    //</P>
    //<P>Returns: Character representation of object translation.
    //</P>
    //</COMMENT>

   private static String compileCoil(String deviceType, String deviceContents) {
   
      char chDC1 = 0;
      char chDC2 = 0;
      StringBuffer obj = new StringBuffer();
      String dT = deviceType.trim();      
      String dC = deviceContents.trim();
      int lenDC = dC.length();
         
      if (lenDC > 0) { chDC1 = dC.charAt(0);}
      if (lenDC > 1) { chDC2 = dC.charAt(1);}
         
      // Without a device type the contents name a control word:
      // E (FF), J (FC), JE (FE), MS (FA), MR (FB), RT (FD),
      // or S<n>, a reference to rung n
      int lenDT = dT.length();
      if( ( (lenDT == 0)    ||        (dT == null) )) {         
         if (lenDC < 1) { return("00"); }   
         switch (chDC1) {
            case 'E' :
               if (lenDC == 1) {return("FF");}
               break;
            case 'M' :
               if (lenDC != 2) { break; }
               if (chDC2 == 'S') { return("FA");}
               if (chDC2 == 'R') { return("FB");}
               break;
            case 'J' :
               if (lenDC == 1) { return("FC");}
               if ((lenDC == 2) && (chDC2 == 'E')) {return("FE");}
               break;
            case 'R' :
               if (lenDC == 2) { // RT MUST BE UPPERCASE
                  if (chDC2 == 'T') { return("FD");}
               }
               break;
            case 'S' :   // rung reference, resolved in generateOBJ
               int num;
               try {
                  // "S12" gives rung 12, emitted as "X9000c", which generateOBJ replaces with that
                  // rung's word offset.
                  num = Integer.valueOf(dC.substring(1,dC.length())
                          ).intValue();
               } catch (NumberFormatException e) {
                  return("00");
               }
               obj.append("X9");
               String s = Integer.toHexString(num);
               for (int i = 4; i > s.length(); i--) {
                  obj.append('0');
               }
               obj.append(s);
               return(obj.toString());
         }
         return("00");
      }
         
      if ((lenDT< 2) || (dT == null)) { return ("00"); }
      
      DeviceRepresentation d = new DeviceRepresentation(dT);
      int addr = getCompileAddress(d,true); 
      int bitNum = (d.deviceNum) & (0x07);
   
      switch (d.deviceChar) {
         case 'Y' :
            // A Y coil takes no contents (empty or one space) and encodes in one byte, 224+n.
            if ( (lenDC != 0) && 
                 ((lenDC != 1) || (chDC1 != ' ')) ) { return ("00"); }
            obj.append(Integer.toHexString(224+d.deviceNum));
            break;
         case 'C' :
         case 'D' :
            // && binds tighter than ||, so this means empty contents or a single space. The output
            // is "02", the two-digit address, then the address again unpadded.
            if ((lenDC == 0) || (lenDC == 1) && (chDC1 == ' ') ) {
               obj.append("02");
               String s = Integer.toHexString(addr);
               for (int i = 2; i > s.length(); i--) {
                  obj.append('0');
               }
               obj.append(s);            
               obj.append(Integer.toHexString(addr));
            } else if ((lenDC == 1) && (chDC1 == '^')) {
                  obj.append("1F");
                  String s = Integer.toHexString(addr);
                  for (int i = 2; i > s.length(); i--) {
                     obj.append('0');
                  }
                  obj.append(s);            
            } else { return ("00"); }
            break;
         case 'R' :
            // The contents pick the base opcode: none or a space gives 38, R 40, S 48, SS 50, ST
            // 58. The bit number is then added to its second digit, so R13 with "R" gives "45" and
            // the address.
            switch(lenDC) {
               case 0 : 
                  obj.append("38");
                  break;
               case 1 : 
                  switch(chDC1) {
                     case ' ': 
                        obj.append("38");
                        break;
                     case 'R' :
                        obj.append("40");
                        break;
                     case 'S' :
                        obj.append("48");
                        break;
                     default : 
                        return ("00");
                  }
                  break;
               case 2 : 
                  if (chDC1 != 'S') { return ("00"); }
                  switch (chDC2) {
                     case 'S' : obj.append("50"); break;
                     case 'T' :
                        obj.append("58");
                        // For ST the bit number is lowered by one, except that bit 0 stays 0.
                        if (bitNum > 0) { bitNum--; }
                              break;
                     default : 
                           return ("00");
                  }
                  break;
               default : 
                  // Three or more characters must be SU<n> or SD<n>. The output is "08", n as two
                  // hex digits with 0x80 set for SD, then the address: "SD5" gives "0885". This
                  // path returns before the odd-length check.
                  if (chDC1 != 'S') { return ("00"); }
                  if ((chDC2 != 'U') && (chDC2 != 'D')) { return ("00"); }
                  int num;
                  try {
                     num = (Integer.valueOf(dC.substring(2))).intValue();
                  } catch (NumberFormatException e) {
                     return("00");
                  }
                  if (chDC2 == 'D') { num = num | (0x80); }
                  obj.append("08");
                  String s = Integer.toHexString(num);
                  for (int i = 2; i > s.length(); i--) {
                     obj.append('0');
                  }
                  obj.append(s);
                  s = Integer.toHexString(addr);
                  for (int i = 2; i > s.length(); i--) {
                     obj.append('0');
                  }
                  obj.append(s);
                  return(obj.toString());
               }
               bitNum =  Character.digit(obj.charAt(1),16) + bitNum;
               obj.setCharAt(1,Integer.toHexString(bitNum).charAt(0));
               obj.append(Integer.toHexString(addr));
               break;
         case 'T' :
            // With empty contents a T coil emits "1E" and the address. Otherwise control drops
            // through to the forms below.
            if ( (lenDC == 0) ||
                   ((lenDC == 1) && (chDC1 == ' ')) ) {
               obj.append("1E");
               String s = Integer.toHexString(addr);
               for (int i = 2; i > s.length(); i--) { 
                  obj.append('0');
               }
               obj.append(s);
               break;
         }
         // Whole-number contents store a constant: "04", the two-digit address, then four hex
         // digits, so 100 gives "0064".
         boolean testNum = true;
         int num = 0;
         try {
            num = (Integer.valueOf(dC)).intValue();
         } catch (NumberFormatException e) {
            testNum = false;
         }
         if (testNum) {
            obj.append("04");
            String s =  Integer.toHexString(addr);
            for (int i = 2; i > s.length(); i--) { 
               obj.append('0'); 
            }
            obj.append(s);
            s = Integer.toHexString(num);
            for (int i = 4; i > s.length(); i--) {
               obj.append('0');
            }
            obj.append(s);
            break;
         }
   
         // More than one token means an expression, which is compiled first. The copy "03" then
         // uses the D_ADDR[0] address as its source.
         StringTokenizer st = new StringTokenizer(dC, "+-/*([");
         if (st.countTokens() > 1) {
            obj.append(compileArithmeticExpression(dC));
            obj.append("03");
            String s = Integer.toHexString(addr);
            for (int i = 2; i > s.length(); i--) { 
               obj.append('0');
            }
            obj.append(s);
            s = Integer.toHexString(IP99Code.D_ADDR[0]);
            for (int i = 2; i > s.length(); i--) { 
               obj.append('0');
            }
            obj.append(s);
            break;
         }
         // Determine if IN is A, T, C or D
         DeviceRepresentation temp =
               new DeviceRepresentation(dC);
         // store the addr of dC in str
         String str = "";
         // A single source may be T, D, C or A8 only. It becomes "03", the target address, then
         // the source address, looked up once the source is known to have one.
         switch (temp.deviceChar) {
            case 'T' :
            case 'D' :
            case 'C' :    
               str = Integer.toHexString(getCompileAddress(temp,false));
               break;
            case 'A' :
               if ( (temp.deviceNum < IP99Validate.AIN_MIN) || (temp.deviceNum > IP99Validate.AIN_MAX) ) {
                  return ("00");   // only A8
               } else {
                  str = Integer.toHexString(getCompileAddress(temp,false));
               }
               break;
            default :
               return ("00");
         } 
         obj.append("03");
         String s = Integer.toHexString(addr);
         for (int i = 2; i > s.length(); i--) { obj.append('0'); } // HH
         obj.append(s);
         for (int i = 2; i > str.length(); i--) { obj.append('0'); } // HH
         obj.append(str);   
         break;
   
      } // END case
      if ((obj.length() % 2) != 0) { return ("00"); }
      return (obj.toString());	
   } // end compileCoil
   
   //<COMMENT ID="compileArithmetic" CATEGORY="compileAll">
   //<P>IP 99 Compile Arithmetic Method:</P>
   //<P>This routine is transfers the array of values contained
   // by an instance of DeviceDef into its object code equivalent.
   //</P>
   //<P>Arguments:
   // <I>deviceType</I>:This is the device type which must follow
   // the syntax defined in the documentation.<BR>
   // <I>deviceContents</I>:This is the contents of the
   // arithmetic coil.
   //</P>
   //<P>Returns: Character representation of object translation.
   //</P>
   //</COMMENT>
   private static String compileArithmetic(String deviceType, 
                           String deviceContents) { 
         
      StringBuffer obj = new StringBuffer();
      String dT = deviceType.trim();      
      String dC = deviceContents.trim();
      int lenDT = dT.length();
         
      // Compile the expression first, the store of the result follows
      obj.append(compileArithmeticExpression(dC));
         
      // With no target and an empty expression, only F8 is emitted.
      if ( ( (lenDT == 0) || ((lenDT == 1) && (dT.charAt(0) == ' ')) )  &&
            (obj.toString().equals("11")) ) { return("F8"); }
         
      String s = "";
      // With no target, the expression is followed by F8.
      if (lenDT <= 0) { // REPRESENTS RESULT
         obj.append("F8");
         return(obj.toString());
      }
         
      DeviceRepresentation d = new DeviceRepresentation(dT);
         
      // A D, C or T target adds "12" and the two-digit address. A16 is the only analog target,
      // with "10"; other A numbers add nothing. The address is looked up once the target is known
      // to have one.
      switch (d.deviceChar) {
         case 'D' :
         case 'C' :
         case 'T' :
            s = Integer.toHexString(getCompileAddress(d,true));
            if (s != null) {
               obj.append("12");
               for (int i = 2; i > s.length(); i--) { obj.append('0'); }
               obj.append(s);
               break;
            }
            obj.append("F9");
            break;
         case 'A' :
            if ((d.deviceNum < IP99Validate.AOUT_MIN) || (d.deviceNum > IP99Validate.AOUT_MAX)) {
               break;
            } else {
               obj.append("10");
               s = Integer.toHexString(getCompileAddress(d,true));
               if (s != null) {
                  for (int i = 2; i > s.length(); i--) {
                     obj.append('0');
                  }
               }
               obj.append(s);
            }
            break;
         // For a target with no device letter, the untrimmed type is tested: a leading '0' adds
         // "1100", anything else adds F9.
         case '\0' :
            if (deviceType.charAt(0) == '0') {obj.append("1100"); }
            else obj.append("F9");
            break;
         default : break;
      }
         
      return(obj.toString());
               
   } // end compileArithmetic
      
      
   //<COMMENT ID="compileArithmeticExpression" CATEGORY="compileAll">
   //<P>IP 99 Compile Arithmetic Expresseion Method:</P>
   //<P>This routine is transfers the array of values contained
   // by an instance of DeviceDef into its object code equivalent.
   //</P>
   //<P>Arguments:
   // <I>deviceContents</I>:This is the device type which must follow
   // the syntax defined in the documentation.
   //</P>
   //<P>Returns: Character representation of object translation.
   //</P>
   //</COMMENT>
   private static String compileArithmeticExpression(String deviceContents) { 
   
      int mode = 0;
      StringBuffer obj = new StringBuffer();
      String dC = deviceContents.trim();
      int lenDC = dC.length();
                           
      // An empty expression gives "11", which compileArithmetic tests for.
      if (  (lenDC == 0) || 
            ((lenDC == 1) && (dC.charAt(0) == ' ')) ) { return("11"); }
         
            
      // Operators come back as tokens, so each pass reads one operand and then the operator after
      // it. That operator sets the mode for the next operand, and the first operand is always
      // loaded. There is no precedence: "D1+5*C2" compiles as load D1, add 5, multiply C2, which
      // is (D1+5)*C2.
      StringTokenizer st = new StringTokenizer(dC, "-+/*",true);
      while (st.hasMoreTokens()) {
         String token = st.nextToken("-+/*");
         String sign;
         if (st.hasMoreTokens()) { sign = st.nextToken("-+/*"); }
         else sign = "";
                  
         DeviceRepresentation d = 
            new DeviceRepresentation(token);
                  
            // An operand with no device letter is an immediate number.
            if (d.deviceChar == 0) {
               obj.append(immediateArithOP(mode,d.deviceNum));
            } else {
               switch (d.deviceChar) {
                  case 'C' :
                  case 'D' :
                  case 'T' :
                  case 'A' :
                     obj.append(memArithOP(mode,d));
                     break;
                  // Any other device turns the whole expression into "00", dropping the code built
                  // so far.
                  default:
                     return("00");
               }
            }
   
            if (sign.length() == 1) {
                  switch (sign.charAt(0)) {
                     case '+' :
                        mode = ADD;
                        break;
                        case '-' :
                           mode = SUB;
                           break;
                     case '/' :
                        mode = DIV;
                        break;
                     case '*' :
                        mode = MUL;
                        break;
                     default :
                        mode = LOAD;
                  }
            }
      }
      return(obj.toString());
   }      
       //<COMMENT ID="immediateArithmetic" CATEGORY="compileAll">
   //<P>IP 99 Immediate Arithmetic Method:</P>
   //<P>This routine is transfers the array of values contained
   // by an instance of DeviceDef into its object code equivalent.
   //</P>
   //<P>Arguments:
   // <I>mode</I>:Indicates the math mode which is currently 
   // active.<BR>
   // <I>numer</I>:The values specified from the GUI interface
   // to be processed as an immediate processing operation.
   //</P>
   //<P>Returns: Character representation of object translation.
   //</P>
   //</COMMENT>
   private static String immediateArithOP(int mode, int number) {
   
      StringBuffer sB = new StringBuffer();
            
      switch(mode) {
         case LOAD :
            sB.append("0B");
            break;
         case ADD  :
            sB.append("0C");
            break;
         case SUB  :
            sB.append("0D");
            break;
         case DIV :
            sB.append("0F");
            break;
         case MUL :
            sB.append("0E");
            break;
         default :
            return("00");
      }
      // The value is doubled, then padded to four hex digits: LOAD 5 gives "0B000a".
      String s = Integer.toHexString(number*2);
      for (int i = 4; i > s.length(); i--) {
         sB.append('0');
      }
      sB.append(s);
      return(sB.toString());
   } // end constant
      
   //<COMMENT ID="memArithmetic" CATEGORY="compileAll">
   //<P>IP 99 Memory Arithmetic Method:</P>
   //<P>This routine is transfers the array of values contained
   // by an instance of DeviceDef into its object code equivalent.
   //</P>
   //<P>Arguments:
   // <I>mode</I>:Indicates the math mode which is currently
   // active.<BR>
   // <I>d</I>:An instance of DeviceRepresentation indicating
   // the memory address to be used to calculate the arithmetic
   // function associated with.
   //</P>
   //<P>Returns: Character representation of object translation.
   //</P>
   //</COMMENT>
   private static String memArithOP(int mode, DeviceRepresentation d) {
            
      StringBuffer sB = new StringBuffer();
      String s;
      int addr = getCompileAddress(d,false); 
         
      switch (d.deviceChar) {
         // An analog input is first moved with "19" into the D_ADDR[1] location, and the operation
         // then reads that location. For example, ADD A8 gives "19", A8's input address, "14",
         // then the D_ADDR[1] address.
         case 'A' :
            sB.append("19");
            s = Integer.toHexString(addr);
            for (int i = 2; i > s.length(); i--) {
               sB.append('0');
            }
            sB.append(s);
            s = Integer.toHexString(IP99Code.D_ADDR[1]);
            break;
         case 'T' :
         case 'C' :
         case 'D' :
            s = Integer.toHexString(addr);
            break;
         default :
            return("00");
      }
   
      switch(mode) {
         case ADD :
            sB.append("14");
            break;
         case SUB :
            sB.append("15");
            break;
         case MUL :
            sB.append("16");
            break;
         case DIV :
            sB.append("17");
            break;
         case LOAD :
            sB.append("13");
            break;
         default :
            return("00");
      }
   
      for (int i = 2; i > s.length(); i--) {
         sB.append('0');
      }
      sB.append(s);
   
      return(sB.toString());
   
   }
   
     //<COMMENT ID="compileString" CATEGORY="compileAll">
     //<P>IP 99 Compile String Method:</P>
     //<P>This routine is transfers the values contained by an 
     // instance of DeviceDef into its object code equivalent. 
     //</P>
     //<P>Arguments:
     // <I>contents</I>:Text to be treated as an
     // ASCII string and be processed as such to create
     // the object data.
     //</P>
     //<P>Returns: Character representation of object translation.
     //</P>
     //</COMMENT>

   public static String compileString(String contents) {
         
      StringBuffer sB = new StringBuffer();
      // Backslashes come back as tokens. Text between backslashes is a format item; other text is
      // plain. "\\" gives a literal backslash and needs no closing one. Any other item must be
      // followed by a backslash or the end. A lone trailing backslash, or any failing part, makes
      // the whole result "00".
      StringTokenizer st = new StringTokenizer( contents, "\\",true);
      while (st.hasMoreTokens()) {
         String s;
         String token = st.nextToken();
         if (token.equals("\\")) {
            if (st. hasMoreTokens())  {
               token = st.nextToken();
               s = compileStringFormat(token);
               if (s.equals("00")) { return (s); } else {sB.append(s); }
               if (!token.equals("\\")) {
                  if (st.hasMoreTokens())  {
               	     if (!st.nextToken().equals("\\")) {
                        return("00");   
                     }
                  }
               }
            } else {
               return("00");
            }
         } else { 
            s = compileStringExpression(token);
            if (s.equals("00")) { return (s); } else {sB.append(s); }
         }
      }
      return(sB.toString());
   }
   
   
     //<COMMENT ID="compileStringExpression" CATEGORY="compileAll">
     //<P>IP 99 Compile String Expression Method:</P>
     //<P>This routine converts plain text into ASCII string
     // words, two characters per word.
     //</P>
     //<P>Arguments:
     // <I>expr</I>:Provided string to be transalated as an
     // ASCII string.
     //</P>
     //<P>Returns: Character representation of object translation.
     //</P>
     //</COMMENT>

   private static String compileStringExpression(String expr) {
         
      StringBuffer obj = new StringBuffer();
      char ch1;
      char ch2;
         
      // Each pair of characters becomes "0720" plus their hex codes. A lone last character is
      // repeated under "0721": "ABC" gives "07204142" then "07214343".
      for (int i = 0; i < expr.length(); i = i+2) {
         obj.append("0720");
         try {
            ch1 = expr.charAt(i);
         } catch (StringIndexOutOfBoundsException e) {continue;}
         try {
            ch2 = expr.charAt(i+1);
         } catch (StringIndexOutOfBoundsException e) {
            ch2 = ch1; 
            obj.setCharAt(obj.length() -1,'1');
         }
         // Two digits a character, its low byte, so the code keeps whole bytes.
         obj.append(toHexString(ch1 & 0xFF, 2));
         obj.append(toHexString(ch2 & 0xFF, 2));
      }
      return(obj.toString());
   }  
      
   //<COMMENT ID="compileStringFormat" CATEGORY="compileAll">
   //<P>IP 99 Compile String Format Method:</P>
   //<P>This routine is transfers the values contained by an
   // instance of DeviceDef into its object code equivalent.
   //</P>
   //<P>Arguments:
   // <I>expr</I>:Supplied format designation to be
   // the string to be transalated as an
   // ASCII format character string.
   //</P>
   //<P>Returns: Character representation of object translation.
   //</P>
   //</COMMENT>
   private static String compileStringFormat(String expr) {
         
      StringBuffer obj = new StringBuffer();
         
      // One-character items: '"' gives "07102222", '\' gives "07105C5C", 'e' gives "07080000".
      if (expr.length() == 1) {
         switch (expr.charAt(0)) {
            case '"' :
               return(new StringBuffer().append("07").
                                         append("1").
                                         append("0").
                                         append("2222").toString());
            case '\\' :
               return(new StringBuffer().append("07").
                                         append("1").
                                         append("0").
                                         append("5C5C").toString());
            case 'e' : 
               return("07080000"); 
            default : return("00");
         }
      } else if (expr.length() == 2) {
         // Two characters are a hex byte written twice after "0710": "0d" gives "07100d0d". Three
         // characters give "00".
         Integer i;
         try {
            i = Integer.valueOf(expr,16);
         } catch (NumberFormatException e) {
            return("00");
         }
         obj.append("0710");
         String s = Integer.toHexString(i.intValue());
         for (int j = 2; j > s.length(); j--) { obj.append('0');}
         obj.append(s);
         for (int j = 2; j > s.length(); j--) { obj.append('0');}
         obj.append(s);
         return(obj.toString());
      }
         
      if (expr.length() < 4) { // not enough chars?
         return("00");
      } else {   // send the character prepended to next string
         // Longer items are a digit, a letter a, d, h or v (coded 1 to 4), then a device name from
         // index 2. The output is "07", the digit, the code, then the address in four hex digits:
         // "3hD2" gives "0733" and the D_ADDR[2] address.
         char num = expr.charAt(0);
         if (!((num >='0') && (num <= '9'))) { return("00"); }
         DeviceRepresentation d =
               new DeviceRepresentation(expr.substring(2));
         // Of the analog devices only the input A8 can be read.
         int addr = ((d.deviceChar == 'A') && (d.deviceNum != 8)) ? -1 : getCompileAddress(d,false);
         // Names without a device letter are rejected.
         if ((d.deviceChar == 0) || (addr < 0)) { return("00"); }
            
         obj.append("07");
         obj.append(num);
         switch (expr.charAt(1)) {
            case 'a' :
               obj.append("1");
               break;
            case 'd' :
               obj.append("2");
               break;
            case 'h' :
               obj.append("3");
               break;
            case 'v' :
               obj.append("4");
               break;
            default :
               return("00");
         }
         String s = Integer.toHexString(addr);
         for (int j = 4; j > s.length() ; j--) {
            obj.append('0');
         }
         obj.append(s);
      }
      return(obj.toString());
   } 
    //<COMMENT ID="getCompileAddress" CATEGORY="compileAll">
    //<P>IP 99 Get Compile Address Method:</P>
    //<P>This routine looks up the RAM address of a device.
    //</P>
    //<P>Arguments:
    // <I>d</I>:the instance of DeviceRepresentation containing
    // a momory address to be converted into the RAM address
    // associated with it.<BR>
    // <I>write</I>:selects the analog output addresses instead
    // of the analog input addresses for 'A' devices.
    //</P>
    //<P>Returns: the RAM address, or 0 for other devices.
    //</P>
    //</COMMENT>
   private static int getCompileAddress(DeviceRepresentation d, 
                     boolean write) {
         
      int addr = 0;
      switch (d.deviceChar) {   // get the compile address
         // Analog outputs are numbered from 16 and inputs from 8. Lower A numbers give a negative
         // index and throw ArrayIndexOutOfBoundsException. X, Y and names with no device letter
         // return 0.
         case 'A' :
            if (write) {
               addr = IP99Code.AOUT_ADDR[d.deviceNum-16];
            } else  { addr = IP99Code.AIN_ADDR[d.deviceNum-8]; }
            break;
         case 'C' :
            addr = IP99Code.C_ADDR[d.deviceNum];
            break;
         case 'D' :
            addr = IP99Code.D_ADDR[d.deviceNum];
            break;
         case 'R' :
            addr = IP99Code.R_ADDR[d.deviceNum];
            break;
         case 'T' :
            addr = IP99Code.T_ADDR[d.deviceNum];
            break;
         default :
            break;
      }
      return(addr);
   
   }
      //<COMMENT ID="toHexString" CATEGORY="compileAll">
   //<P>IP 99 Make Character Representation Method:</P>
   //<P>This routine is transfers the values contained by
   // an instance of DeviceDef into its object code equivalent.
   //</P>
   //<P>Arguments:
   // <I>num</I>:the memory address as an integer to be
   // specified as a character string.<BR>
   // <I>numDigits</I>:the number of digits associated
   // the character conversion.
   //</P>
   //<P>Returns: Character String representation of 
   // object Hex number requested.
   //</P>
   //</COMMENT>
   private static String toHexString(int num, int numDigits) {
   
      StringBuffer s = new StringBuffer();
      String n = Integer.toHexString(num);
      // Pads to at least numDigits and never truncates: (10,2) gives "0a", (0x123,2) gives "123".
      for (int i = numDigits; i > n.length() ; i--) {
         s.append('0');
      }
      s.append(n);
      return(s.toString());
   }
   
    //<COMMENT ID="buildOBJFile" CATEGORY="compileAll">
    //<P>IP 99 Build OBJ File Method:</P>
    //<P>This routine is transfers the values contained by
    // an instance of DeviceDef into its object code
    // equivalent.
    //</P>
    //<P>Arguments:
    // <I>RLL</I>: A vector containing the structure of the
    // RLL definition which needs to be translated into
    // object code.
    //</P>
    //<P>Returns: Stringuffer representation of object
    // translation.
    //</P>
    //</COMMENT>
    public static StringBuffer generateOBJ(Vector RLL) {
      
               
      StringBuffer obj = new StringBuffer();
      String s;
      RungDef e;      
      DeviceDef d;
      int rung = 1;
      int nextRung = 2;
      int startDevice = 0;
      int brL;
      int brR;
      Stack branchStack = new Stack();
      boolean orand = false;
         
      StackStruc st;
      StackStruc st1;
      // Indexed by 1-based rung number, so slot 0 stays 0. Each entry is the word offset, counted
      // in pairs of hex characters, where that rung's code begins.
      int[] rungObjIdx = new int[RLL.size()+1]; // object data index
               
// Store each object element's data index within the array of data
// Setting up the jump references
         
      while (rung < (RLL.size()+1)) {
         e = (RungDef) RLL.elementAt(rung-1);
         rungObjIdx[rung] = obj.length()/2;
   
         // An odd character count means some device produced half a byte. It is only reported, and
         // compilation goes on.
         if ((obj.length() % 2) > 0) { //  CORRUPTED FILE
            System.out.println("Object Code is corrupt");
         }
         
         // Each rung holds six device columns, 0 to 5.
         while (startDevice < 6) {   
            d = e.getDeviceDef(startDevice);
   
            // At device 0 the next rung defaults to the following one and the OR section flag is
            // cleared.
            if (startDevice == 0) { nextRung = rung+1; orand = false; } 
            brL = d.brLeftType;
            brR = d.brRightType;
            s = compileDevice(d);
         
            switch (brL) {
               case EPSTypes.BR_LEFT :   // attached branch
                  // Inside an OR section no F3 is emitted.
                  if (!orand) { obj.append("F3"); }
                  break;
               case EPSTypes.BR_LEFT_CONT   : // top-left branch
                  if (!orand) { obj.append("F3");obj.append("F2"); }
                     st1 = null;
                  if (!branchStack.empty()) {
                     st1 = (StackStruc)branchStack.pop();
                  }
                  // findBranchTerm gives a 0-based index, and the +1 turns it into the 1-based
                  // rung number used here. The new entry is pushed beneath the previous top, so an
                  // entry already pending stays on top.
                  st = new StackStruc((
                          findBranchTerm(RLL,rung,startDevice,false)+1),
                                       startDevice,brL);
                  branchStack.push(st); 
                  if (st1 != null) { branchStack.push(st1); }
                  orand = false;
                  break;
               case EPSTypes.BR_LEFT_TERM   : // bottom-left branch
                  obj.append("F2");
                  st = new StackStruc((
                          findBranchTerm(RLL,rung,startDevice,false)+1),
                                       startDevice,brL);
                  branchStack.push(st);               
                  break;
            } 
            // "00" marks a device with no code. Nothing is emitted for it, though its branch codes
            // still are.
            if (!s.equals("00")) { obj.append(s); }
            // DEAL WITH RIGHT SIDE BRANCH
            switch (brR) { 
               case EPSTypes.BR_RIGHT   : 
                  // F7 follows an OR section entered from a right branch, and F1 is emitted
                  // otherwise.
                  if (orand) {obj.append("F7");}
                  else obj.append("F1");   
                  orand = false;
                  if (nextRung < rung+1) { nextRung = rung+1;}
                  if (!branchStack.empty()) {
                     st = (StackStruc)branchStack.pop();
                     rung = st.rungNumber;
                     try {
                        e = (RungDef) RLL.elementAt(rung-1);
                     } catch (ArrayIndexOutOfBoundsException ex) {
                        System.out.println("ERROR:: BR_RIGHT -- rung = "
                              +rung+"..... "+st.toString());
                        return(null);
                     }
                     // The device index is set one below the target because the loop increments it
                     // at the end of this pass. A deviceNumber of 0 therefore resumes at device 0.
                     startDevice = st.deviceNumber - 1;
                  }
                  break;
                  // There is no break, so 0x121 falls through into 0x122. It emits F1 or F7, then
                  // F0, and takes the same jump, but pushes no resume point (see the brR != 0x121
                  // test).
                  case EPSTypes.BR_RIGHT_CONT    : 
                     if (orand) {obj.append("F7");}   // handle AND'ing
                     else obj.append("F1");   
                     orand = false;
                  case EPSTypes.BR_RIGHT_TERM :
                     obj.append("F0"); 
                     // For 0x122, the stack top is reused as the jump target only outside an OR
                     // section, when it points past device 0 and its rung lies after the current
                     // one. Otherwise the end of the right branch is searched for.
                     if (!branchStack.empty() && (brR == EPSTypes.BR_RIGHT_TERM)) {
                        st1 = (StackStruc)branchStack.peek();
                        if ((orand) || (st1.deviceNumber <= 0) || 
                              (st1.rungNumber <= rung)) {
                           st = new StackStruc((
                              findBranchTerm(RLL,rung,startDevice,true)+1),
                                                0,brR);
                           } else {
                              st = (StackStruc)branchStack.pop();
                        }   
                     } else {
                        st = new StackStruc((
                           findBranchTerm(RLL,rung,startDevice,true)+1),
                                               0,brR);
                     }
                     if (brR != EPSTypes.BR_RIGHT_CONT) {
                        // This is the resume point: the next device of this rung, flagged by the
                        // fourth argument. It is popped once the branched rungs are done.
                        st1 = new StackStruc(rung,startDevice+1,brR,true);
                        branchStack.push(st1);
                     }
                     // A target outside the vector makes elementAt throw, and the whole compile
                     // then returns null. This includes rung 0, which results when findBranchTerm
                     // found no end.
                     rung = st.rungNumber;
                        try {
                          e = (RungDef) RLL.elementAt(rung-1);
                        } catch (ArrayIndexOutOfBoundsException ex) {
                           return(null); 
                        }
                     startDevice = st.deviceNumber - 1;
                     orand = true;
                     break;
            } // END SWITCH
            startDevice++;          
         } // END WHILE
            
         // After all six devices, with no branch pending, go on to nextRung. Otherwise resume at
         // the popped rung and device, using deviceNumber as is because no increment follows here.
         if (branchStack.empty()) {
            rung = nextRung;
            nextRung++;
            startDevice = 0;
         } else {
            st = (StackStruc) branchStack.pop();
            rung = st.rungNumber;
            // nextRung only moves forward, staying above every rung reached so far.
            if (nextRung < rung+1) { nextRung = rung+1;}
            startDevice = st.deviceNumber ;
         }
      
      } // END WHILE
         

      // The FF end word is appended only while the code holds fewer than 511 words.
      if ((obj.length() /2) < 511) {
         obj.append("FF");
      }
         
// Replace each X9 rung reference with the object word index of that rung
         
      for (int i = 0; i < obj.length(); i = i + 2) {
         s = obj.substring(i,i+2);
         if (s.equals("X9")) { 
            s = obj.substring(i+2,i+6);
            rung = Integer.parseInt(s,16);
            // A rung number past the table falls back to rung 1.
            if (rung >= rungObjIdx.length) {
               rung = 1;
            }
            rung = rungObjIdx[rung];
            // An offset beyond the end of the code falls back to 0.
            if (rung > (obj.length() / 2)) {
               rung = 0;
            }  // beyond the object file length
            s = Integer.toHexString(rung).toUpperCase();
            obj.setCharAt(i,'0');
            for (int k = i+2, j = k; j < k+4; j++) {
               obj.setCharAt(j,'0');
            }
            for (int k = i+6-s.length(), j = 0; 
                     j < s.length(); j++) {
               obj.setCharAt((k+j),s.charAt(j));
            }
         }
      }               
         
      return(obj);
         
   
   }
   
 
  // Returns the index of the first rung from startRung whose branch at
  // the given device is not a continuation, or -1 if there is none
  public static int findBranchTerm(Vector RLL, int startRung, 
                                       int device, boolean rightBranch) {
      RungDef e;
         // startRung is a 1-based rung number but i is a 0-based vector index, so the search
         // starts at the rung after startRung. Callers add 1 to turn the result back into a rung
         // number, which makes the -1 result become 0.
         for (int i = startRung; i < RLL.size(); i++) {   
            e = (RungDef) RLL.elementAt(i);              
            if (rightBranch) {
               if (e.getDeviceDef(device).brRightType 
                     != EPSTypes.BR_RIGHT_CONT_UP) {return(i);}
           } else {
               if (e.getDeviceDef(device).brLeftType != EPSTypes.BR_LEFT_CONT_UP) {
                  return(i);
               }
            }
         }
         return(-1);
  }
   
//<COMMENT ID="printStack" CATEGORY="compileAll">
//<P>IP 99 Print Stack Method:</P>
//<P>This routine displays the contents of the stack
// to the console to assist in development.
//</P>
//<P>Arguments:
// <I>st</I>:the branch stack to be displayed.<BR>
// <I>s</I>:a prefix for each printed line.
//</P>
//</COMMENT>
 private static void printStack(Stack st, String s) {
   if (st.size() == 0) 
      System.out.println(s + " STACK IS EMPTY");
   else for (int i = 0; i < st.size(); i++) {
      StackStruc e = (StackStruc) st.elementAt(i);
      System.out.println(s + " STACK #" + i + " -- "
            + e.rungNumber+","+e.deviceNumber+","+e.brType+","+e.orand);
   }
 }

} // END DEFINITION
