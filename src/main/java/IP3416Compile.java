/*
 * Compiles rungs of devices into object code, a string of eight-digit hex words. compileDevice
 * sends each device, by its contact type, to the contact, coil, string or arithmetic encoder. Each
 * encoder builds words from fixed opcodes and from device addresses returned by getCompileAddress,
 * and returns "00000000" when it fails. generateOBJ walks the rungs column by column, wraps device
 * words in branch words, and uses a stack to revisit rungs for parallel branches. It then appends
 * an end word, rewrites subroutine and jump targets from rung numbers to word positions, and puts
 * the output of IP3416NetworkTable in front. It clears that table at the start because address
 * lookups for remote devices go through it.
 */
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

class IP3416Compile {
    /**
     * Arithmetic operation modes. compileArithmeticExpression sets one for each operand from the
     * operator before it, and immediateArithOP and memArithOP turn it into the first four digits
     * of the word. LOAD starts each expression, and LOAD_D1 marks an operand followed by ':'.
     */
    final private static int LOAD = 0;
    final private static int ADD = 1;
    final private static int SUB = 2;
    final private static int DIV = 3;
    final private static int MUL = 4;
    final private static int LOAD_D1 = 5;

    /**
     * Compiles one device into a string of eight-digit hex words, uppercased for most kinds. It
     * returns "00000000" when the kind is unknown or any check fails. Every encoder here uses that
     * same string as its failure marker, so callers compare against it rather than testing for
     * null.
     */
    public static String compileDevice(DeviceDef d) {
        switch (d.contactType) {
        case EPSTypes.CONTACT:
        case EPSTypes.NO_CONTACT:
        case EPSTypes.NC_CONTACT:
        case EPSTypes.PULSED_CONTACT:
            return compileContact(d.contactType, d.deviceType).toUpperCase();
        case EPSTypes.COIL:
            return compileCoil(d.deviceType, d.deviceContents).toUpperCase();
        case EPSTypes.STRING_OUT:
            return compileString(d.deviceContents).toUpperCase();
        case EPSTypes.ARITH_ENTRY:
            return compileArithmetic(d.deviceType, d.deviceContents).toUpperCase();
        case EPSTypes.SUBROUTINE_COIL:
            // Subroutine coil: the contents are a decimal rung number, written as four hex digits
            // after 0900. For "12" the hex is "c", padded to "000c", giving "0900000c". This
            // result is not uppercased, but generateOBJ later overwrites those four digits.
            StringBuffer s = new StringBuffer(d.deviceContents.trim());

            if (s.length() <= 0)
                return "00000000";

            // The trimmed contents must parse as a decimal integer; parseInt is not guarded here.
            int num = (Integer.parseInt(s.toString()));

            s.setLength(0);
            s.append(Integer.toHexString(num));

            // A number above 0xFFFF needs more than four hex digits and would break the
            // eight-digit word, so it is rejected.
            if (s.length() > 4)
                return "00000000";

            while (s.length() < 4)
                s.insert(0,'0');

            return new StringBuffer("0900").append(s.toString()).toString();
        // Jump coil: the same encoding as the subroutine coil with prefix 0A00, so "7" gives
        // "0A000007".
        case EPSTypes.JUMP_COIL:
            StringBuffer s1 = new StringBuffer(d.deviceContents.trim());

            if (s1.length() <= 0)
                return "00000000";

            int num1 = (Integer.parseInt(s1.toString()));

            s1.setLength(0);
            s1.append(Integer.toHexString(num1));

            if (s1.length() > 4)
                return "00000000";

            while (s1.length() < 4)
                s1.insert(0,'0');

            return new StringBuffer("0A00").append(s1.toString()).toString();
        }
        return "00000000";
    }

    /**
     * Encodes one normally open, normally closed or pulsed contact. Local low-numbered X, Y and R
     * devices fit in a single opcode byte. Others take a four-digit opcode whose second digit
     * carries the bit number, followed by a four-digit address from getCompileAddress in read
     * mode. A device text shorter than two characters, an unsupported letter or a result whose
     * length is not a multiple of eight gives "00000000".
     */
    private static String compileContact(int type, String DT) {
        StringBuffer obj = new StringBuffer();
        String deviceType;
        if (DT != null)
            deviceType = DT.trim();
        else
            deviceType = "";
        if (deviceType == null || deviceType.length() < 2)
            return "00000000";
        // DeviceRepresentation splits the text into the fields read below: deviceChar, deviceNum
        // and slaveId, where a slaveId below 1 means the local unit.
        DeviceRepresentation d = new DeviceRepresentation(deviceType);
        int addr = getCompileAddress(d,false);
        // The bit position inside the addressed byte is the low three bits of the device number:
        // R13 gives 13 & 7 = 5.
        int bitNum = (d.deviceNum & 0x07);
        String s;
        switch (type) {
        case EPSTypes.NO_CONTACT:
            switch (d.deviceChar) {
            case 'X':
                if (d.deviceNum < 16 && d.slaveId < 1) {
                    // Local X0 to X15 need no address: the first byte is 0x60 plus the number, so
                    // X5 gives "65000000" and X15 gives "6f000000".
                    s = new StringBuffer().append(Integer.toHexString(0x60+d.deviceNum)).append("000000").toString();
                    return s;
                }
                // Bit 15 of the address swaps the opcode between 2000 and 2800; that flag is
                // masked off before the address is written.
                if ((addr & 0x8000) == 0x8000)
                    obj.append("2800");
                else
                    obj.append("2000");
                // Inputs 32 and 33 on the local unit are shifted by 6 bits
                if ((d.deviceNum == 32 || d.deviceNum == 33) && d.slaveId < 1)
                    bitNum += 6;
                // Adds the bit number to the opcode's second digit, which is 0 or 8, so the digit
                // stays one hex character. "2800" with bit 5 becomes "2D00", and local X33 gives
                // bit 1 + 6 = 7.
                bitNum = Character.digit(obj.charAt(1),16) + bitNum;
                obj.setCharAt(1,Integer.toHexString(bitNum).charAt(0));
                // Pads the address to four hex digits; together with the four-digit opcode this
                // makes one eight-digit word.
                s = Integer.toHexString(addr & 0x7FFF);
                for (int i = 4; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
                break;
            case 'Y':
                if (d.deviceNum < 16 && d.slaveId < 1) {
                    // Local Y0 to Y15 use a one-byte opcode of 0xC0 plus the number, so Y3 gives
                    // "c3000000".
                    s = new StringBuffer().append(Integer.toHexString(0xC0+d.deviceNum)).append("000000").toString();
                    return s;
                }
                obj.append("2000");
                bitNum = Character.digit(obj.charAt(1),16) + bitNum;
                obj.setCharAt(1,Integer.toHexString(bitNum).charAt(0));
                // When the address does not come from the network table, getCompileAddress has no
                // Y case and returns -1. Its hex form "ffffffff" makes the word twelve digits, so
                // the final length check turns it into "00000000".
                s = Integer.toHexString(addr);
                for (int i = 4; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
                break;
            case 'R':
                if (d.deviceNum < 32 && d.slaveId < 1) {
                    // Local R0 to R31 use one byte, 0x80 plus the number, up to 0x9F for R31.
                    s = new StringBuffer().append(Integer.toHexString(0x80+d.deviceNum)).append("000000").toString();
                    return s;
                }
                obj.append("2000");
                bitNum = Character.digit(obj.charAt(1),16) + bitNum;
                obj.setCharAt(1,Integer.toHexString(bitNum).charAt(0));
                s = Integer.toHexString(addr);
                for (int i = 4; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
                break;
            case 'C':
            case 'D':
                // Counters and data registers are addressed whole, so the bit number is not used;
                // the word is 1C00 plus the address.
                obj.append("1C00");
                s = Integer.toHexString(addr);
                for (int i = 4; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
                break;
            case 'T':
                // Timers likewise use 1A00 plus the address.
                obj.append("1A00");
                s = Integer.toHexString(addr);
                for (int i = 4; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
                break;
            default:
                return "00000000";
            }
            break;
        // Normally closed contacts mirror the normally open encoding with their own opcodes:
        // one-byte bases 0x70, 0xD0 and 0xA0, 2800 in place of 2000, and 1D00 and 1B00.
        case EPSTypes.NC_CONTACT:
            switch (d.deviceChar) {
            case 'X':
                if (d.deviceNum < 16 && d.slaveId < 1) {
                    s = new StringBuffer().append(Integer.toHexString(0x70+d.deviceNum)).append("000000").toString();
                    return s;
                }
                // The bit-15 flag swaps the opcodes the other way round from the normally open
                // case: 2000 when set, 2800 when clear.
                if ((addr & 0x8000) == 0x8000)
                    obj.append("2000");
                else
                    obj.append("2800");
                // Inputs 32 and 33 on the local unit are shifted by 6 bits
                if ((d.deviceNum == 32 || d.deviceNum == 33) && d.slaveId < 1)
                    bitNum += 6;
                bitNum = Character.digit(obj.charAt(1),16) + bitNum;
                obj.setCharAt(1,Integer.toHexString(bitNum).charAt(0));
                s = Integer.toHexString(addr & 0x7FFF);
                for (int i = 4; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
                break;
            case 'Y':
                if (d.deviceNum < 16 && d.slaveId < 1) {
                    s = new StringBuffer().append(Integer.toHexString(0xD0+d.deviceNum)).append("000000").toString();
                    return s;
                }
                obj.append("2800");
                bitNum = Character.digit(obj.charAt(1),16) + bitNum;
                obj.setCharAt(1,Integer.toHexString(bitNum).charAt(0));
                s = Integer.toHexString(addr);
                for (int i = 4; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
                break;
            case 'R':
                if (d.deviceNum < 32 && d.slaveId < 1) {
                    s = new StringBuffer().append(Integer.toHexString(0xA0+d.deviceNum)).append("000000").toString();
                    return s;
                }
                obj.append("2800");
                bitNum = Character.digit(obj.charAt(1),16) + bitNum;
                obj.setCharAt(1,Integer.toHexString(bitNum).charAt(0));
                s = Integer.toHexString(addr);
                for (int i = 4; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
                break;
            case 'C':
            case 'D':
                obj.append("1D00");
                s = Integer.toHexString(addr);
                for (int i = 4; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
                break;
            case 'T':
                obj.append("1B00");
                s = Integer.toHexString(addr);
                for (int i = 4; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
                break;
            default:
                return "00000000";
            }
            break;
        // Pulsed contacts exist only for R devices. They always use the four-digit 3000 opcode
        // with the bit number, even for R below 32.
        case EPSTypes.PULSED_CONTACT:
            switch (d.deviceChar) {
            case 'R':
                obj.append("3000");
                bitNum = Character.digit(obj.charAt(1),16) + bitNum;
                obj.setCharAt(1,Integer.toHexString(bitNum).charAt(0));
                s = Integer.toHexString(addr);
                for (int i = 4; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
                break;
            default:
                return "00000000";
            }
            break;
        default:
            return "00000000";
        }
        // Each word must be eight hex digits. An address that is too wide, or -1, leaves a length
        // that is not a multiple of eight, and the whole contact is rejected.
        if (obj.length() % 8 != 0) {
            return "00000000";
        }
        else {
            return obj.toString();
        }
    }

    /**
     * Encodes one coil. With no device type, the contents alone select a fixed word or a numbered
     * call or jump. Otherwise the device letter and the contents select the opcode, and the
     * address comes from getCompileAddress in write mode. Both arguments are trimmed before any
     * null check, so neither may be null.
     */
    private static String compileCoil(String deviceType, String deviceContents) {
        int num;
        char chDC1 = 0;
        char chDC2 = 0;
        StringBuffer obj = new StringBuffer();
        String dT = deviceType.trim();
        String dC = deviceContents.trim();
        int lenDC = dC.length();
        if (lenDC > 0)
            chDC1 = dC.charAt(0);
        if (lenDC > 1)
            chDC2 = dC.charAt(1);
        int i, lenDT = dT.length();
        // An empty device type means the contents alone choose the word; unknown contents fall
        // through to "00000000".
        if (lenDT == 0 || dT == null) {
            if (lenDC < 1)
                return "00000000";
            switch (chDC1) {
            case 'S':
                // "SY" is tested before the number parse, which would fail on "Y".
                if (lenDC==2 && chDC2=='Y') return "01000000";
                try {
                    // S followed by a decimal number calls a subroutine. "S12" gives "0900000c",
                    // whose number generateOBJ later replaces with the word index of rung 12.
                    num = Integer.valueOf(dC.substring(1)).intValue();
                } catch(NumberFormatException e) {
                    return "00000000";
                }
                obj.append("0900");
                String s = Integer.toHexString(num);
                for (i = 4; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
                return obj.toString();
            case 'M':
                if (lenDC != 2) return "00000000";
                if (chDC2=='S') return "FA000000";
                if (chDC2=='R') return "FB000000";
                break;
            case 'J':
                // A bare "J" and "JE" are single fixed words. "JM" plus a number is encoded like
                // the jump coil in compileDevice, so "JM5" gives "0A000005", while "JM" alone
                // fails the parse.
                if (lenDC == 1)
                    return "FC000000";
                else if (lenDC==2 && chDC2 == 'E')
                    return "FE000000";
                else if (chDC2=='M') {
                    try {
                        num = Integer.valueOf(dC.substring(2)).intValue();
                    } catch(NumberFormatException e) {
                        return "00000000";
                    }
                    obj.append("0A00");
                    s = Integer.toHexString(num);
                    for (i = 4; i > s.length(); i--)
                        obj.append('0');
                    obj.append(s);
                    return obj.toString();
                }
                break;
            case 'R':
                if (lenDC == 2 && chDC2 == 'T')
                    return "FD000000";
                break;
            case 'E':
                if (lenDC == 1) return "FF000000";
                break;
            default:
                break;
            }
            return "00000000";
        }
        // A one-character device type cannot name a device.
        if (dT==null || dT.length()<2)
            return "00000000";
        DeviceRepresentation d = new DeviceRepresentation(dT);
        int addr = getCompileAddress(d,true);
        String s;
        int bitNum = (d.deviceNum & 0x07);
        switch (d.deviceChar) {
        case 'Y':
            // An output coil takes no contents; only an empty field or a single space is accepted.
            if (lenDC != 0 && (lenDC!=1 || chDC1!=' '))
                return "00000000";
            if (d.slaveId > 0) {
                // A Y with a positive slave id is written through its network-table address with
                // opcode 0600.
                obj.append("0600");
                s = Integer.toHexString(addr);
                for (i = 4; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
            } else {
                // Otherwise a Y is a single byte E0 with the device number in the second digit, so
                // Y10 gives "EA000000".
                obj.append("E0000000");
                obj.setCharAt(1, Integer.toHexString(d.deviceNum).charAt(0));
            }
            break;
        case 'R':
            // For an R coil the contents choose the opcode: empty or space gives 3800, "R" gives
            // 4000, "S" 4800, "SS" 5000 and "ST" 5800. The bit number is then added to the second
            // digit.
            switch (lenDC) {
            case 0:
                obj.append("3800");
                break;
            case 1:
                switch (chDC1) {
                case ' ':
                    obj.append("3800");
                    break;
                case 'R':
                    obj.append("4000");
                    break;
                case 'S':
                    obj.append("4800");
                    break;
                default:
                    return "00000000";
                }
                break;
            case 2:
                if (chDC1 != 'S')
                    return "00000000";
                switch (chDC2) {
                case 'S':
                    obj.append("5000");
                    break;
                case 'T':
                    obj.append("5800");
                    break;
                default:
                    return "00000000";
                }
                break;
            default:
                // Three or more characters must be "SU" or "SD" followed by a decimal count. The
                // count fills one byte, with bit 7 set for D, and the address follows.
                if (chDC1 != 'S')
                    return "00000000";
                if (chDC2 != 'U' && chDC2 != 'D')
                    return "00000000";
                try {
                    num = Integer.valueOf(dC.substring(2)).intValue();
                } catch(NumberFormatException e) {
                    return "00000000";
                }
                if (chDC2 == 'D')
                    num |= 0x80;
                obj.append("08");
                s = Integer.toHexString(num);
                for (i = 2; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
                s = Integer.toHexString(addr);
                for (i = 4; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
                return obj.toString();
            }
            // As in compileContact, "4800" for R11, whose bit is 3, becomes "4B00".
            bitNum = Character.digit(obj.charAt(1),16) + bitNum;
            obj.setCharAt(1,Integer.toHexString(bitNum).charAt(0));
            s = Integer.toHexString(addr);
            for (i = 4; i > s.length(); i--)
                obj.append('0');
            obj.append(s);
            break;
        case 'C':
        case 'D':
            // C and D coils accept either no contents, giving 020000 plus a two-digit address, or
            // "^", giving 1F00 plus a four-digit address; anything else fails.
            if (lenDC != 0 && (lenDC!=1 || chDC1!=' ')) {
                if (lenDC==1 && chDC1=='^') {
                    // Data registers above D31 cannot be targets of either form.
                    if (d.deviceNum > 31 && d.deviceChar == 'D')
                        return "00000000";
                    obj.append("1F00");
                    s = Integer.toHexString(addr);
                    for (i = 4; i > s.length(); i--)
                        obj.append('0');
                    obj.append(s);
                } else
                    return "00000000";
            } else {
                if (d.deviceNum > 31 && d.deviceChar == 'D')
                    return "00000000";
                // The address field here is two digits, so only addresses below 0x100 keep the
                // word at eight digits and pass the final check.
                obj.append("020000");
                s = Integer.toHexString(addr);
                for (i = 2; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
            }
            break;
        case 'T':
            // With non-empty contents a timer gets a preset: a decimal constant, an arithmetic
            // expression, or a single T, C, D or analog input device. Empty contents give 1E00
            // plus the four-digit address.
            if (lenDC != 0 && (lenDC!=1 || chDC1!=' ')) {
                boolean testNum = true;
                num = 0;
                try {
                    num = Integer.valueOf(dC).intValue();
                } catch(NumberFormatException e) {
                    testNum = false;
                }
                if (testNum) {
                    // Constant preset: 04, the two-digit timer address, then the four-digit value.
                    // A preset of "100" with timer address 5 gives "04050064".
                    obj.append("04");
                    s = Integer.toHexString(addr);
                    for (i = 2; i > s.length(); i--)
                        obj.append('0');
                    obj.append(s);
                    s = Integer.toHexString(num);
                    for (i = 4; i > s.length(); i--)
                        obj.append('0');
                    obj.append(s);
                } else {
                    // More than one token between operator characters means an expression, such as
                    // "D1+5"; a single token is read as one source device.
                    StringTokenizer st = new StringTokenizer(dC,"+-/*([");
                    if (st.countTokens()>1) {
                        // The expression words come first, then a 03 word pairs the timer address
                        // with the address of D_ADDR[0].
                        s = compileArithmeticExpression(dC);
                        if (s.equals("00000000"))
                            return s;
                        obj.append(s);
                        obj.append("03");
                        s = Integer.toHexString(addr);
                        for (i = 2; i > s.length(); i--)
                            obj.append('0');
                        obj.append(s);
                        s = Integer.toHexString(IP3416Code.D_ADDR[0]);
                        for (i = 4; i > s.length(); i--)
                            obj.append('0');
                        obj.append(s);
                    } else {
                        // For a single source device, the 03 word holds the timer address in two
                        // digits and the source address in four.
                        DeviceRepresentation temp = new DeviceRepresentation(dC);
                        String str = "";
                        // Each source looks its address up once it is known to have one.
                        switch (temp.deviceChar) {
                        case 'T':
                        case 'C':
                            str=Integer.toHexString(getCompileAddress(temp,false));
                            break;
                        case 'D':
                            // A D above 31 first gets a 1900 word with its own address. The 03
                            // word then names D_ADDR[0] in its place, as the other large-D paths
                            // do.
                            if (temp.deviceNum > 31) {
                                obj.append("1900");
                                s = Integer.toHexString(getCompileAddress(temp,false));
                                for (i = 4; i > s.length(); i--)
                                    obj.append('0');
                                obj.append(s);
                                str=Integer.toHexString(IP3416Code.D_ADDR[0]);
                            } else
                                str=Integer.toHexString(getCompileAddress(temp,false));
                            break;
                        case 'A':
                            // Only analog inputs from IP3416Validate.AIN_MIN to AIN_MAX are
                            // accepted as sources.
                            if (temp.deviceNum >= IP3416Validate.AIN_MIN && temp.deviceNum <= IP3416Validate.AIN_MAX)
                                str = Integer.toHexString(getCompileAddress(temp,false));
                            else
                                return "00000000";
                            break;
                        default:
                            return "00000000";
                        }
                        obj.append("03");
                        s = Integer.toHexString(addr);
                        for (i = 2; i > s.length(); i--)
                            obj.append('0');
                        obj.append(s);
                        for (i = 4; i > str.length(); i--)
                            obj.append('0');
                        obj.append(str);
                    }
                }
            } else {
                obj.append("1E00");
                s = Integer.toHexString(addr);
                for (i = 4; i > s.length(); i--)
                    obj.append('0');
                obj.append(s);
            }
            break;
        default:
            break;
        }
        // A device letter with no case leaves obj empty, which passes this check, so an empty
        // string is returned and nothing is emitted for it.
        if (obj.length()%8 != 0) {
            return "00000000";
        } else {
            return obj.toString();
        }
    }

    /**
     * Encodes an arithmetic device: the contents are an expression compiled by
     * compileArithmeticExpression, and the device type is its destination. Null arguments count as
     * empty. The result is the expression words followed by one word chosen by the destination
     * letter, or a fixed word when there is no usable destination.
     */
    private static String compileArithmetic(String deviceType, String deviceContents) {
        StringBuffer obj = new StringBuffer();
        String dT;
        if (deviceType==null)
            dT = "";
        else
            dT = deviceType.trim();

        String dC;
        if (deviceContents == null)
            dC = "";
        else
            dC = deviceContents.trim();

        int lenDT = dT.length();
        boolean writeDataLogger = false;
        // A destination of the form "@[expr]" compiles the bracketed expression first and follows
        // it with 13840080. Then come the main expression and 0104C000, and the method returns
        // with no destination word.
        if (lenDT>0 && dT.charAt(0)=='@') {
            StringTokenizer st = new StringTokenizer(dT,"[]",true);
            // The tokenizer returns brackets as tokens, so "@[D1]" splits into "@", "[", "D1" and
            // "]".
            String token = st.nextToken();
            if (!token.equals("@"))
                return "00000000";
            if (st.hasMoreTokens())
                token = st.nextToken(); //gets rid of "["
            if (!st.hasMoreTokens())
                return "00000000";
            token = st.nextToken(); //gets actual bin#
            String str = compileArithmeticExpression(token);
            if (str.equals("00000000"))
                return str;
            obj.append(str);
            obj.append("13840080");
            writeDataLogger = true;
        }
        // A '/' after the first character of the contents adds a leading 0B820000. That is the
        // same word immediateArithOP gives for LOAD_D1 with a value of 0.
        if (dC.indexOf('/')>0)
            obj.append("0B820000");
        String expr = compileArithmeticExpression(dC);
        // A failed expression fails the whole device, so nothing is stored from it.
        if (expr.equals("00000000"))
            return expr;
        obj.append(expr);
        if (writeDataLogger) {
            obj.append("0104C000");
            return obj.toString();
        }

        // Only an empty destination with an empty expression, which leaves obj as exactly "1100",
        // skips this block and gives "F8000000". An empty destination with a real expression
        // appends "F9000000".
        if ((lenDT != 0 && (lenDT!=1 || dT.charAt(0)!=' ')) || !obj.toString().equals("1100")) {
            // Stays null for a destination with no address of its own, which takes F9000000.
            String s = null;
            int num = 0;
            if (lenDT<=0) {
                obj.append("F9000000");
            } else {
                DeviceRepresentation d = new DeviceRepresentation(dT);
                // Each destination looks its address up once it is known to have one; only the
                // analog outputs A16 to A19 are written.
                switch (d.deviceChar) {
                case 'A':
                    // Analog outputs outside AOUT_MIN to AOUT_MAX leave s null and take the
                    // F9000000 word below.
                    if (d.deviceNum < IP3416Validate.AOUT_MIN || d.deviceNum > IP3416Validate.AOUT_MAX)
                        break;
                    s=Integer.toHexString(getCompileAddress(d,true));
                    // The word is 10, then the two-digit output address, then the address of
                    // D_ADDR[0].
                    obj.append("10");
                    for (num = 2; num > s.length(); num--)
                        obj.append('0');
                    obj.append(s);
                    s = Integer.toHexString(IP3416Code.D_ADDR[0]);
                    for (num = 4; num > s.length(); num--)
                        obj.append('0');
                    obj.append(s);
                    return obj.toString();
                case 'T':
                case 'C':
                    s = Integer.toHexString(getCompileAddress(d,true));
                    break;
                case 'D':
                    s = Integer.toHexString(getCompileAddress(d,true));
                    // A D above 31 uses 1800 plus its address and returns at once, with no 1200
                    // word.
                    if (d.deviceNum > 31) {
                        obj.append("1800");
                        for (num = 4; num > s.length(); num--)
                            obj.append('0');
                        obj.append(s);
                        return obj.toString();
                    }
                    break;
                default:
                    break;
                }
                // T, C and small D destinations get 1200 plus the address. After an empty
                // expression obj is "1100", and the address is appended to it directly, making the
                // single word "1100" plus the address.
                if (s!=null) {
                    if (!obj.toString().equals("1100"))
                        obj.append("1200");
                    for (num = 4; num > s.length(); num--)
                        obj.append('0');
                    obj.append(s);
                } else
                    obj.append("F9000000");
            }
        } else {
            return "F8000000";
        }
        return obj.toString();
    }

    /**
     * Compiles an expression into one word per operand, applied left to right with no precedence.
     * The tokenizer alternates operand and operator; the operator after each operand sets the mode
     * for the next one, and mode starts at LOAD. For "D1+5", D1 goes through memArithOP in LOAD
     * mode ("1380" plus its address), '+' sets ADD, and 5 gives "0C000005". Empty contents give
     * "1100".
     */
    private static String compileArithmeticExpression(String deviceContents) {
        int mode = 0;
        StringBuffer obj = new StringBuffer();
        String dC = deviceContents.trim();
        int lenDC = dC.length();

        if ((lenDC != 0 && (lenDC!=1 || dC.charAt(0)!=' '))) {
            // Each nextToken call passes its own delimiter set, which stays in force for later
            // calls. This is how ':' and, after brackets or functions, ']' and ')' act as
            // delimiters too.
            StringTokenizer st = new StringTokenizer(dC,"-+/*([",true);
            while (st.hasMoreTokens()) {
                String token = st.nextToken("-+/*([:");
                String sign;
                // The token after an operand is the operator that follows it, or "" at the end of
                // the text.
                if (st.hasMoreTokens())
                    sign = st.nextToken("-+/*([:");
                else
                    sign = "";
                char signChar;
                if (sign.length() == 1)
                    signChar = sign.charAt(0);
                else
                    signChar = 0;

                switch (signChar) {
                case '[':
                    // "@[expr]" and "L[expr]" compile the inner expression up to ']', then add
                    // 13840080 and either 0103C000 or 01034000. Any other token before '[' adds no
                    // words.
                    if (token.equals("@")) {
                        if (!st.hasMoreTokens())
                            return "00000000";
                        String inner = compileArithmeticExpression(st.nextToken("]"));
                        if (inner.equals("00000000"))
                            return inner;
                        obj.append(inner);
                        obj.append("13840080");
                        obj.append("0103C000");
                    } else if (token.equals("L")) {
                        if (!st.hasMoreTokens())
                            return "00000000";
                        String inner = compileArithmeticExpression(st.nextToken("]"));
                        if (inner.equals("00000000"))
                            return inner;
                        obj.append(inner);
                        obj.append("13840080");
                        obj.append("01034000");
                    }
                    // Skips the closing ']' and reads the operator after it; in "@[D1]+5" this
                    // yields "+".
                    if (st.hasMoreTokens())
                        sign = st.nextToken("]");
                    if (st.hasMoreTokens())
                        sign = st.nextToken("-+/*(]");
                    break;
                case '(':
                    if (st.hasMoreTokens()) {
                        // The function argument runs to the first ')'. A failed function fails
                        // the whole expression.
                        String func = compileMathFunc(token,st.nextToken(")"));
                        if (func.equals("00000000"))
                            return func;
                        obj.append(func);
                        if (st.hasMoreTokens())
                            sign = st.nextToken(")");
                        // After the ')' the next operator is read, as for brackets.
                        if (st.hasMoreTokens())
                            sign = st.nextToken("-+/*(");
                    } else
                        return "00000000";
                    break;
                // An operand followed by ':' is compiled in LOAD_D1 mode whatever operator came
                // before it, and then falls through to the operand code. The ':' itself sets LOAD
                // for the next operand. "5:D2" gives "0B820005", then "1380" plus the address of
                // D2.
                case ':':
                    mode = LOAD_D1;
                default:
                    DeviceRepresentation d = new DeviceRepresentation(token);
                    // A token that DeviceRepresentation reads with no device letter and slave 0 is
                    // a plain number and becomes an immediate operand. Only A, T, C and D devices
                    // can be memory operands.
                    if (d.slaveId == 0 && d.deviceChar == 0) {
                        obj.append(immediateArithOP(mode,d.deviceNum));
                        break;
                    } else {
                        switch (d.deviceChar) {
                        case 'A':
                        case 'T':
                        case 'C':
                        case 'D':
                            obj.append(memArithOP(mode,d));
                            break;
                        default:
                            return "00000000";
                        }
                    }
                    break;
                }
                // Any one-character operator not listed, such as ':' or ']', resets the mode to
                // LOAD.
                if (sign.length() == 1) {
                    switch (sign.charAt(0)) {
                    case '+':
                        mode = ADD;
                        break;
                    case '-':
                        mode = SUB;
                        break;
                    case '/':
                        mode = DIV;
                        break;
                    case '*':
                        mode = MUL;
                        break;
                    default:
                        mode = LOAD;
                    }
                }
            }
        } else
            return "1100";

        return obj.toString();
    }

    /**
     * Compiles the argument expression and follows it with the fixed word of the named function.
     * An unknown name or a failed argument gives "00000000".
     */
    private static String compileMathFunc(String func, String contents) {
        String obj = compileArithmeticExpression(contents);
        if (obj.equals("00000000"))
            return obj;

        if (func.equals("ISQRT"))
            return new StringBuffer().append(obj).append("0102D000").toString();
        else if (func.equals("ILOG"))
            return new StringBuffer().append(obj).append("0101D200").toString();
        else if (func.equals("IEXP"))
            return new StringBuffer().append(obj).append("0101D300").toString();
        else if (func.equals("ISIN"))
            return new StringBuffer().append(obj).append("0101D400").toString();
        else if (func.equals("IATAN"))
            return new StringBuffer().append(obj).append("0101D500").toString();
        else if (func.equals("ISQ"))
            return new StringBuffer().append(obj).append("0101D000").toString();
        else if (func.equals("IASIN"))
            return new StringBuffer().append(obj).append("0102D400").toString();
        else if (func.equals("ITAN"))
            return new StringBuffer().append(obj).append("0102D500").toString();
        else if (func.equals("ITANH"))
            return new StringBuffer().append(obj).append("0101D600").toString();
        else if (func.equals("ISECH"))
            return new StringBuffer().append(obj).append("0101D700").toString();

        return "00000000";
    }

    /**
     * Builds an immediate operand word: a four-digit opcode for the mode, then the number in four
     * hex digits. MUL with 10 gives "0E00000a", which compileDevice later uppercases.
     */
    private static String immediateArithOP(int mode, int number) {
        StringBuffer sB = new StringBuffer();
        switch(mode) {
        case LOAD:
            sB.append("0B80");
            break;
        case ADD:
            sB.append("0C00");
            break;
        case SUB:
            sB.append("0D00");
            break;
        case DIV:
            sB.append("0F00");
            break;
        case MUL:
            sB.append("0E00");
            break;
        case LOAD_D1:
            sB.append("0B82");
            break;
        default:
            return "00000000";
        }
        String s = Integer.toHexString(number);
        for (int i = 4; i > s.length(); i--)
            sB.append('0');
        sB.append(s);
        return sB.toString();
    }

    /**
     * Builds a memory operand word: the mode's opcode, then the device address from
     * getCompileAddress in read mode. A D above 31 replaces the opcode with 1900 to 1904, one per
     * operation, and LOAD_D1 has no such form, so it fails.
     */
    private static String memArithOP(int mode, DeviceRepresentation d) {
        StringBuffer sB = new StringBuffer();
        switch(mode) {
        case LOAD:
            sB.append("1380");
            break;
        case ADD:
            sB.append("1400");
            break;
        case SUB:
            sB.append("1500");
            break;
        case DIV:
            sB.append("1700");
            break;
        case MUL:
            sB.append("1600");
            break;
        case LOAD_D1:
            sB.append("1382");
            break;
        default:
            return "00000000";
        }
        // Analog devices are read through AIN_ADDR at deviceNum - 24, so an analog operand must be
        // numbered from 24 up.
        int addr = getCompileAddress(d,false);
        String s;
        switch(d.deviceChar) {
        case 'A':
        case 'T':
        case 'C':
            s=Integer.toHexString(addr);
            break;
        case 'D':
            s=Integer.toHexString(addr);
            if (d.deviceNum > 31) {
                sB.setLength(0);
                switch(mode) {
                case LOAD:
                    sB.append("1900");
                    break;
                case ADD:
                    sB.append("1901");
                    break;
                case SUB:
                    sB.append("1902");
                    break;
                case DIV:
                    sB.append("1904");
                    break;
                case MUL:
                    sB.append("1903");
                    break;
                default:
                    return "00000000";
                }
            }
            break;
        default:
            return "00000000";
        }
        for (int i = 4; i > s.length(); i--)
            sB.append('0');
        sB.append(s);
        return sB.toString();
    }

    /**
     * Returns the address of a device. A slave id from 1 to 247 hands the device to
     * IP3416NetworkTable.insertCommand and returns its result. Otherwise the address comes from
     * the IP3416Code table for the letter, indexed by device number. S, E, J, M and letters with
     * no case, Y among them, return -1.
     */
    private static int getCompileAddress(DeviceRepresentation d, boolean write) {
        int addr = -1;
        int i = (d.deviceNum & 0x07);
        if (d.slaveId > 0 && d.slaveId < 248)
            return IP3416NetworkTable.insertCommand(d.slaveId, d.deviceChar, d.deviceNum, write);

        switch (d.deviceChar) {
        case 'X':
            // The device number must lie within the table's bounds; there is no range check here.
            addr = IP3416Code.X_ADDR[d.deviceNum];
            break;
        case 'R':
            addr = IP3416Code.R_ADDR[d.deviceNum];
            break;
        case 'S':
            break;
        case 'C':
            addr = IP3416Code.C_ADDR[d.deviceNum];
            break;
        case 'D':
            addr = IP3416Code.D_ADDR[d.deviceNum];
            break;
        case 'E':
            break;
        // Analog numbers are offset. Writes index AOUT_ADDR from A16 and reads index AIN_ADDR from
        // A24, so writing A17 uses AOUT_ADDR[1].
        case 'A':
            if (write)
                addr = IP3416Code.AOUT_ADDR[d.deviceNum-16];
            else
                addr = IP3416Code.AIN_ADDR[d.deviceNum-24];
            break;
        case 'J':
            break;
        case 'M':
            break;
        case 'T':
            addr = IP3416Code.T_ADDR[d.deviceNum];
            break;
        }
        return addr;
    }

    /**
     * Compiles a string output. Backslashes are kept as tokens: plain text between them becomes
     * character words, while a backslash followed by a token formats that token and then expects a
     * closing backslash. Two backslashes in a row escape a backslash and need no closing one. The
     * text AB\e\CD gives words for AB, then 07080000, then words for CD.
     */
    public static String compileString(String contents) {
        StringBuffer sB = new StringBuffer();
        StringTokenizer st = new StringTokenizer(contents,"\\",true);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();

            if (token.equals("\\")) {
                // A backslash at the very end of the text has nothing to format and fails the
                // whole string.
                if (st.hasMoreTokens())
                    token = st.nextToken();
                else
                    return "00000000";
                String s = compileStringFormat(token);
                if (s.equals("00000000"))
                    return s;
                else
                    sB.append(s);
                // Consumes the closing backslash. A different token there fails, but text ending
                // right after a format item is accepted.
                if (!token.equals("\\"))
                    if (st.hasMoreTokens() && !st.nextToken().equals("\\"))
                        return "00000000";
            } else {
                String s = compileStringExpression(token);
                if (s.equals("00000000"))
                    return s;
                else
                    sB.append(s);
            }
        }

        return sB.toString();
    }

    /**
     * Packs text two characters to a word: 0720, then each character's low byte as two hex digits.
     * An odd last character is doubled and its word starts 0721, so "ABC" gives "07204142" then
     * "07214343".
     */
    private static String compileStringExpression(String expr) {
        StringBuffer obj = new StringBuffer();

        for (int i=0; i<expr.length(); i+=2) {
            obj.append("0720");
            char ch1;
            try {
                ch1 = expr.charAt(i);
            } catch(StringIndexOutOfBoundsException e) {
                continue;
            }
            char ch2;
            try {
                ch2 = expr.charAt(i+1);
            } catch(StringIndexOutOfBoundsException e) {
                ch2 = ch1;
                obj.setCharAt(obj.length()-1,'1');
            }
            // Two digits a character, its low byte, so the words stay eight digits long.
            obj.append(Integer.toHexString(0x100 | (ch1 & 0xFF)).substring(1));
            obj.append(Integer.toHexString(0x100 | (ch2 & 0xFF)).substring(1));
        }
        return obj.toString();
    }

    private static String compileStringFormat(String expr) {
        StringBuffer obj = new StringBuffer();

        // A one-character item is e (07080000), a double quote (07102222) or a backslash
        // (07105C5C).
        if (expr.length()==1) {
            switch(expr.charAt(0)) {
            case 'e':
                return "07080000";
            case '\"':
                return new StringBuffer().append("07").append("1").append("0").append("2222").toString();
            case '\\':
                return new StringBuffer().append("07").append("1").append("0").append("5C5C").toString();
            default:
                return "00000000";
            }

        } else if (expr.length()==2) {
            Integer i;
            try {
                i=Integer.valueOf(expr,16);
            } catch(NumberFormatException e) {
                return "00000000";
            }
            obj.append("0710");
            String s = Integer.toHexString(i.intValue());
            int j;
            for (j=2; j>s.length(); j--)
                obj.append('0');
            obj.append(s);
            for (j=2; j>s.length(); j--)
                obj.append('0');
            obj.append(s);
            return obj.toString();
        } else if (expr.length()<4)
            return "00000000";

        // Four or more characters are a digit, a format letter d, v, h or a (codes 2, 4, 3, 1) and
        // a device. They give 07, the digit, the code and the device's four-digit address, so
        // "3dT5" gives "0732" plus the address of T5.
        char num = expr.charAt(0);
        if (num<'0' || num>'9')
            return "00000000";

        DeviceRepresentation d = new DeviceRepresentation(expr.substring(2));
        // Of the analog devices only the inputs A24 to A31 can be read.
        int addr = (d.deviceChar=='A' && (d.deviceNum<IP3416Validate.AIN_MIN || d.deviceNum>IP3416Validate.AIN_MAX)) ? -1 : getCompileAddress(d,false);

        // A text with no device letter, or an address that does not resolve, fails.
        if (d.deviceChar=='\0' || addr<0)
            return "00000000";

        // A D above 31 is first read by a 1900 word, and the format word then refers to D_ADDR[0].
        if (d.deviceChar=='D' && d.deviceNum>31) {
            obj.append("1900");
            String s = Integer.toHexString(addr);
            for (int i=4; i>s.length(); i--)
                obj.append('0');
            obj.append(s);
            addr=IP3416Code.D_ADDR[0];
        }
        obj.append("07");
        obj.append(num);

        switch (expr.charAt(1)) {
        case 'd':
            obj.append("2");
            break;
        case 'v':
            obj.append("4");
            break;
        case 'h':
            obj.append("3");
            break;
        case 'a':
            obj.append("1");
            break;
        default:
            return "00000000";
        }
        String s = Integer.toHexString(addr);
        for (int i=4; i>s.length(); i--)
            obj.append('0');
        obj.append(s);

        return obj.toString();
    }

    /**
     * Compiles the whole program; rungs are numbered from 1 and each has six device columns.
     * Branches are followed by jumping between rungs. A stack of StackStruc entries records where
     * to resume, orand records that the current path is a parallel leg, and nextRung is the next
     * rung not yet started. Returns the code with the network table words in front, or null when a
     * branch points past the rungs.
     */
    public static StringBuffer generateOBJ(Vector RLL) {
        StringBuffer obj = new StringBuffer();
        int deviceNum, nextRung;
        int rung;
        // Holds the word index where each 1-based rung starts. It is set each time the outer loop
        // starts a rung, and the jump fix-up below uses it to turn rung numbers into word
        // positions.
        int[] rungObjIdx = new int[RLL.size()+1];
        boolean orand = false;
        Stack branchStack = new Stack();

        rung = 1;
        nextRung = 2;
        deviceNum = 0;
        // The table is rebuilt from scratch because compiling remote devices calls
        // IP3416NetworkTable.insertCommand.
        IP3416NetworkTable.clearNetworkTable();
        while (rung < RLL.size()+1) {
            RungDef e = (RungDef) RLL.elementAt(rung-1);
            rungObjIdx[rung] = obj.length()/8;
            // Every device word is eight digits, so any other length would make the word index
            // meaningless; here it is only reported.
            if (obj.length()%8 > 0)
                System.out.println("Object Code is corrupt");
            // Starts at deviceNum, which is 0 for a fresh rung and a later column when resuming
            // from the stack.
            for (int i=deviceNum; i<6; i++) {
                DeviceDef d = e.getDeviceDef(i);

                // Column 0 means the rung is entered from its start, so the next rung and the
                // parallel-leg flag are reset.
                if (i==0) {
                    nextRung = rung+1;
                    orand = false;
                }

                int brL, brR;
                brL = d.brLeftType;
                brR = d.brRightType;

                // The device is compiled before the branch-open words but appended after them, so
                // those words come first. A failed device ("00000000") adds nothing.
                String s = compileDevice(d);

        /** Branch-Left handler */
                StackStruc st;
                StackStruc st1;
                switch(brL) {
                // Opening words are skipped on a parallel leg, where the branch was already
                // opened.
                case EPSTypes.BR_LEFT:
                    if (!orand)
                        obj.append("F3000000");
                    break;
                // A left branch that continues down emits F3 and F2. It then pushes a resume point
                // at this column, on the rung where the vertical run ends, beneath the current top
                // entry so that entry is popped first.
                case EPSTypes.BR_LEFT_CONT:
                    if (!orand) {
                        obj.append("F3000000");
                        obj.append("F2000000");
                    }
                    st1 = null;
                    if (!branchStack.empty()) {
                        st1 = (StackStruc) branchStack.pop();
                    }

                    // findBranchTerm returns a 0-based index; adding 1 gives the 1-based rung
                    // number.
                    st = new StackStruc(findBranchTerm(RLL, rung, i, false)+1, i, brL);
                    branchStack.push(st);
                    if (st1 != null) {
                        branchStack.push(st1);
                    }

                    orand = false;
                    break;
                case EPSTypes.BR_LEFT_TERM:
                    // The end of a left branch run: F2, plus a resume point for the rung where it
                    // ends.
                    obj.append("F2000000");
                    st = new StackStruc(findBranchTerm(RLL, rung, i, false)+1, i, brL);
                    branchStack.push(st);
                    break;
                default:
                    break;
                }

                if (!s.equals("00000000")) {
                    obj.append(s);
                }
        /** Branch-Right handler */
        switch(brR) {
        // Closes a parallel section with F7 on a leg or F1 otherwise. If the stack has an entry,
        // compilation resumes at that entry's rung and column.
        case EPSTypes.BR_RIGHT:
            if (orand) {
                obj.append("F7000000");
            } else {
                obj.append("F1000000");
            }
            orand = false;
            // nextRung never falls back to the current rung or earlier.
            if (nextRung < rung+1)
                nextRung = rung+1;
            if (!branchStack.empty()) {
                st = (StackStruc) branchStack.pop();
                rung = st.rungNumber;
                try {
                    e = (RungDef) RLL.elementAt(rung-1);
                } catch(ArrayIndexOutOfBoundsException ex) {
                    System.out.println("ERROR:: BR_RIGHT -- rung = "+rung+"..... "+st.toString());
                    return null;
                }
                i = st.deviceNumber - 1;   //will be incremented when i++ is evaluated at FOR loop
            }
            break;
        // BR_RIGHT_CONT writes the same close word as BR_RIGHT, then falls through to emit F0 and
        // move to the next leg.
        case EPSTypes.BR_RIGHT_CONT:
            if (orand) {
                obj.append("F7000000");
            } else {
                obj.append("F1000000");
            }
            orand = false;
        case EPSTypes.BR_RIGHT_TERM:
            obj.append("F0000000");
            // For a terminating right branch, a pending entry on a later rung with a nonzero
            // column becomes the next leg when not already on a leg. Otherwise the next leg is the
            // rung where the vertical right run ends, entered at column 0.
            if (!branchStack.empty() && brR==EPSTypes.BR_RIGHT_TERM) {
                st1 = (StackStruc) branchStack.peek();
                if ((orand == false) && (st1.deviceNumber>0) && (st1.rungNumber > rung)) {
                    st = (StackStruc) branchStack.pop();
                }
                else
                    st = new StackStruc(findBranchTerm(RLL, rung, i, true)+1, 0, brR);
            } else
                st = new StackStruc(findBranchTerm(RLL, rung, i, true)+1, 0, brR);
            // A terminating branch also pushes a return point: this rung at the next column,
            // flagged as a leg, so compilation continues after the branch once the legs are done.
            if (brR != EPSTypes.BR_RIGHT_CONT) {
                st1 = new StackStruc(rung,i+1, brR, true);
                branchStack.push(st1);
            }

            // If findBranchTerm found no end, it returned -1, so the rung becomes 0; elementAt(-1)
            // then throws and the method returns null.
            rung = st.rungNumber;
            try {
                e = (RungDef) RLL.elementAt(rung-1);
            } catch(ArrayIndexOutOfBoundsException ex) {
                return null;
            }

            i = st.deviceNumber - 1;   //will be incremented when i++ is evaluated at FOR loop
            // The jump lands on a parallel leg, so that leg's opening words are suppressed.
            orand = true;
            break;
        default:
            break;
        }
            }
            StackStruc st;
            // With no pending entries, the next unstarted rung begins at column 0. Otherwise the
            // top entry gives the rung and column to resume, and nextRung is kept beyond it.
            if (branchStack.empty()) {
                rung = nextRung;
                nextRung = nextRung+1;
                deviceNum = 0;
            } else {
                st = (StackStruc) branchStack.pop();
                rung = st.rungNumber;
                if (nextRung < rung+1)
                    nextRung = rung+1;
                deviceNum = st.deviceNumber;
            }
        }
        // The end word FF000000 is added only while the code has fewer than 4095 words.
        if (obj.length()/8<4095) {
            obj.append("FF000000");
        }
        String s;
        // Fix-up pass: in each word starting 0900 or 0A00, the last four hex digits hold a rung
        // number and are replaced by that rung's word index. If rung 3 begins at word 17,
        // "09000003" becomes "09000011". A rung number past the table uses rung 1, and an index
        // beyond the code gives 0.
        for (int i=0; i<obj.length(); i+=8) {
            s=obj.substring(i,i+4);
            if (s.equals("0900") || s.equals("0A00")) {
                s=obj.substring(i+4,i+8);
                rung=Integer.parseInt(s,16);
                if (rung>=rungObjIdx.length)
                    rung=1;
                rung=rungObjIdx[rung];
                if (rung>obj.length()/8)
                    rung=0;
                s = Integer.toHexString(rung).toUpperCase();
                int k=i+4;
                for (int j=0; j<4; j++)
                    obj.setCharAt(k+j,'0');
                k=(i+8)-s.length();
                for (int j=0; j<s.length(); j++) {
                    obj.setCharAt(k+j,s.charAt(j));
                }
            }
        }
        // The network table words go in front only after the fix-up, so jump targets count words
        // from the start of the rung code.
        obj.insert(0,IP3416NetworkTable.createOBJ());
        return obj;
    }

    /**
     * Scans from the rung below startRung, since a 1-based rung number is the 0-based index of the
     * next rung. Returns the 0-based index of the first rung whose left or right type at this
     * column, as asked, is not the matching CONT_UP type, or -1 if every rung to the end continues
     * upward.
     */
    public static int findBranchTerm(Vector RLL, int startRung, int device, boolean rightBranch) {
        for (int i=startRung; i<RLL.size(); i++) {
            RungDef e = (RungDef) RLL.elementAt(i);
            if (rightBranch) {
                if (e.getDeviceDef(device).brRightType != EPSTypes.BR_RIGHT_CONT_UP)
                    return i;
            } else if (e.getDeviceDef(device).brLeftType != EPSTypes.BR_LEFT_CONT_UP)
                return i;
        }
        return -1;
    }

    /**
     * Prints each stack entry from bottom to top with the given label, or a single line when the
     * stack is empty.
     */
    private static void printStack(Stack st, String s) {
        if (st.size() == 0 ) {
            System.out.println(s+" STACK IS EMPTY");
            return;
        }
        for (int i=0; i<st.size(); i++) {
            StackStruc e = (StackStruc) st.elementAt(i);
            System.out.println(s+" STACK #"+i+" -- "+e.rungNumber+","+e.deviceNumber+","+e.brType+","+e.orand);
        }

    }
}
