import java.awt.Component;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/** This class contains methods that validate expressions 
    for a grph file.
 */
class IP99Validate
{
  public static final int RELAY_MAX = 255,
                          COUNTER_MAX = 31,
                          DATAREGISTER_MAX = 31,
                          TIMER_MAX = 31,
                          INPUT_MAX = 8,
                          OUTPUT_MAX = 8,
                          AIN_MIN = 8,
                          AIN_MAX = 8,
                          AOUT_MIN = 16,
                          AOUT_MAX = 16;

  /**
   * startIdx and endIdx mark the text to highlight, and moreMsg is the detail code; all three are
   * passed to ErrorMsg by validate.
   */
  public static int   startIdx,
                      endIdx,
                      moreMsg;

  /**
   * The device type is a letter followed by a decimal number, e.g. "R12" gives 'R' and 12.
   */
  private static boolean contact(DeviceDef d)
  {
    String s = d.deviceType.trim();
    char device = 0;

    if(s == null)
    {
      moreMsg = ErrorMsg.NO_DEVICE_TYPE;
      return false;
    }

    try
    {
      device  = s.charAt(0);
    }
    catch(StringIndexOutOfBoundsException e)
    {
      s = null; // no device
    }

    int deviceNum = 0;

    try
    { // turn number into integer
      deviceNum = Integer.valueOf(s.substring(1));
    }
    catch(NumberFormatException e) // no device number
    {
      moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
      return false;
    }
    catch(IndexOutOfBoundsException e) // no device number
    {
      moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
      return false;
    }
    catch(NullPointerException e) // no device at all
    {
      moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
      return false;
    }

    // "R-3" parses as an integer, so negative numbers are rejected separately.
    if(deviceNum < 0)
    {
      moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
      return false;
    }

    // Types 16 to 18 accept any of the six device letters, 19 accepts only relays, and 20/21 pass
    // only with no device.
    switch(d.contactType)
    {
      case EPSTypes.CONTACT:
      case EPSTypes.NO_CONTACT:
      case EPSTypes.NC_CONTACT:
        switch(device)
        {
          // check that 'd' device is valid
          case 'D': // data register
          case 'T': // timer
          case 'R': // relay
          case 'C': // counter
          case 'X': // input
          case 'Y': // output
            return checkDeviceTypeNumber(device, deviceNum);
          default:
            moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
            return false;
        }

      case EPSTypes.PULSED_CONTACT:
        if(device != 'R')
        {
          moreMsg = ErrorMsg.EXPECT_R;
          return false;
        }

        return checkDeviceTypeNumber(device, deviceNum);
      case EPSTypes.EMPTY_CONTACT:
      case EPSTypes.NO_CONTACT_RUNG:
        if(s == null)
        {
          return true;
        }

        moreMsg = ErrorMsg.TYPE_NO_CONTACT;
        return false;
    }
    return false;
  }

  private static boolean coil(DeviceDef d)
  {
    char chDC = 0;
    char chDT = 0;
    String dT = null;
    String dC= null;

    if(d.deviceType == null)
    {
      dT = "";
    }
    else
    {
      dT = d.deviceType.trim();
    }

    if(d.deviceContents == null)
    {
      dC = "";
    }
    else
    {
      dC = d.deviceContents.trim();
    }

    int lenDC = dC.length(),
        lenDT,
        num;

    // chDC is the second character of the contents. It stays 0 when the contents are shorter than
    // two characters.
    if(lenDC > 1)
    {
      chDC = dC.charAt(1);
    }

    lenDT = dT.length();

    if(lenDT > 0)
    {
      chDT = dT.charAt(0);
    }

    // With a device type, the contents are judged by the device letter. Without one, the contents
    // must be a control keyword: J, JE, SY, RT, MS, MR or E.
    if((lenDT != 0) && (dT != null))
    {
      try
      { // turn number into integer
        num = Integer.valueOf(dT.substring(1));
      }
      catch(NumberFormatException e) // no device number
      {
        moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
        return false;
      }
      catch(IndexOutOfBoundsException e) // no device number
      {
        moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
        return false;
      }

      if((num >= 0) && checkDeviceTypeNumber(chDT, num))
      {
        char ch = 0;

        if(lenDC > 0)
        {
          ch = dC.charAt(0);
        }

        switch(chDT)
        {
          case 'C': // counter
            // counter accumulator
            // counter count
          case 'D':
            // Counters and data registers accept empty contents or the single character "^".
            if((lenDC == 1) && ((ch == '^') || (ch == ' ')))
            {
              return true;
            }
            else if(lenDC == 0)
            {
              return true;
            }

            return false;
          case 'T':
            if(lenDC == 0)
            {
              return true;
            }

            // Timer contents are either a preset constant, checked for 0..32767, or an arithmetic
            // expression.
            try
            { // turn number into integer
              // if this works it is a timer counter
              num = Integer.valueOf(dC);
            }
            catch(NumberFormatException e) // no device number
            {
              // must be an expression
              return checkDeviceContents(dC);
            }

            if((num >= 0) && (num <= 32767))
            {
              return true;
            }

            moreMsg = ErrorMsg.NUMBER_TO_LARGE;

            return false;
          case 'R': // relay
            if((lenDC <= 1) && ((ch == 'R') || (ch == 'S') || (ch == 0)))
            {
              return true;
            }
            else if((lenDC == 2) && (ch == 'S') && (chDC == 'S'))
            {
              return true;
            }
            else if((lenDC == 2) && (ch == 'S') && (chDC == 'T'))
            {
              // timed reset
              // see if the timer (which is same as dt) is
              // valid or not
              if((num >= 1) && (num <= 255))
              {
                return true;
              }

              moreMsg = ErrorMsg.INVALID_RELAY;

              return false;
            }
            else if(ch != 'S')
            {
              return false;
            }
            else if((chDC != 'U') && (chDC != 'D'))
            {
              return false;
            }
            else if((num % 8) > 0)
            {
              moreMsg = ErrorMsg.RELAY_MUTIPLE_8;
              return false;
            }
            try
            {
              // The shift count follows the two letters, "SU16" gives 16, and must be 1..32.
              num = Integer.valueOf(dC.substring(2));
            }
            catch(NumberFormatException e) // no device number
            {
              return false;
            }
            catch(IndexOutOfBoundsException e) // no device number
            {
              return false;
            }

            if((num > 0) && (num <= 32))
            {
              return true;
            }

            moreMsg = ErrorMsg.NUM1_32;
            // On a bad count, the highlight runs from the count digits to the end of the contents.
            startIdx = 3;
            endIdx = dC.length();

            return false;
          case 'Y':
            if(lenDC > 0)
            {
              return false;
            }

            return true;
          default:
            return false;
        }
      }
      else
      {
        moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
        return false;
      }
    }

    if(lenDC < 1)
    {
      return false;
    }

    switch(dC.charAt(0))
    {
      case 'J':     // jsr
        if(lenDC == 1)
        {
          return true;
        }
        else if((lenDC == 2) && (chDC == 'E'))
        {
          return true;
        }
        else // no allowed text
        {
          return false;
        }
      case 'S':     // skip next if accumulated = 0
        if((lenDC == 2) && (chDC == 'Y'))
        {
          return true;
        }
        else
        {
          return false;
        }
      case 'R':    // sub routine
        if((lenDC == 2) && (chDC == 'T'))
        {
          return true;
        }
        else
        {
          return false;
        }
      case 'M': // Main program stop/run
        if(lenDC != 2)
        {
          return false;
        }

        if((chDC == 'S') || (chDC == 'R'))
        {
          return true;
        }

        return false;
      case 'E':
        if(lenDC == 1)
        {
          return true;
        }
        
        return false;
      default:
        return false;
    }
  }

  /**
   * Only upper bounds are checked here; a negative number passes unless the caller rejects it. 'A'
   * accepts only the AIN or AOUT numbers.
   */
  public static boolean checkDeviceTypeNumber(char type, int num)
  {
    switch(type)
    {
      case 'R':
        if(num > RELAY_MAX)
        {
          return false;
        }
        break;
      case 'T':
        if(num > TIMER_MAX)
        {
          return false;
        }
        break;
      case 'C':
        if(num > COUNTER_MAX)
        {
          return false;
        }
        break;
      case 'D':
        if(num > DATAREGISTER_MAX)
        {
          return false;
        }
        break;
      case 'X':
        if(num > INPUT_MAX)
        {
          return false;
        }
        break;
      case 'Y':
        if(num > OUTPUT_MAX)
        {
          return false;
        }
        break;
      case 'A':
        if((num >= AOUT_MIN && num <= AOUT_MAX) ||
           (num >= AIN_MIN && num <= AIN_MAX))
        {
        }
        else
        {
          return false;
        }
        break;
      default:
        return false;
    }

    return true;
  }

  private static boolean checkDeviceContents(String contents)
  {
    if(contents == null)
    {
      return true;
    }

    StringTokenizer st = new StringTokenizer(contents);
    String token;
    int num;

    while(st.hasMoreTokens())
    {
      // Passing delimiters replaces the whitespace set before the first token is read. Spaces
      // therefore stay inside tokens, and a token starting with a space reaches default.
      token = st.nextToken("+-*/]");
      // look at first character, can be C, D, T, A or a number only
      switch(token.charAt(0))
      {
        case 'C': // counter accumulation only
            // fall through
        case 'D': // data regsiters
        case 'T':
          try
          {
            num = Integer.valueOf(token.substring(1));
          }
          catch(NumberFormatException e) // no device number
          {
            moreMsg = ErrorMsg.INVALID_NUMBER;
            // Highlight positions are one past indexOf, so they locate the first occurrence of the
            // token text.
            startIdx = contents.indexOf(token) + 1;
            try
            {
              // The following token is read only to find where the bad one ends. For "D5+Dx+7",
              // "Dx" gives startIdx 4, and the next token "7" at index 6 gives endIdx 5.
              token = st.nextToken("(+-*/]");
            }
            catch(NoSuchElementException e1)
            {
              token = null;
            }
            endIdx = (token == null) ? contents.length() : contents.indexOf(token, startIdx) - 1; // point at last character
            return false;
          }

          if(!checkDeviceTypeNumber(token.charAt(0),num))
          {
            moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
            startIdx = contents.indexOf(token) + 1;
            try
            {
              token = st.nextToken("(+-*/]");
            }
            catch(NoSuchElementException e1)
            {
              token = null;
            }
            endIdx = (token == null) ? contents.length() : contents.indexOf(token, startIdx) - 1; // point at last character

            return false;
          }
          break;
        case '0': // non variable
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
          try
          {
            // turn number into integer
            num = Integer.valueOf(token);
          }
          catch(NumberFormatException e) // no device number
          {
            moreMsg = ErrorMsg.INVALID_NUMBER;
            startIdx = contents.indexOf(token) + 1;
            try
            {
              token = st.nextToken("(+-*/]");
            }
            catch(NoSuchElementException e1)
            {
              token = null;
            }
            endIdx = (token == null) ? contents.length() : contents.indexOf(token, startIdx) - 1; // point at last character
            return false;
          }

          // A constant must fit 0..32767, the signed 16-bit range. '-' is a delimiter, so a
          // literal never carries its own sign.
          if((num > 32767) || (num < 0))
          {
            moreMsg = ErrorMsg.NUMBER_TO_LARGE;
            startIdx = contents.indexOf(token) + 1;
            try
            {
              token = st.nextToken("(+-*/]");
            }
            catch(NoSuchElementException e1)
            {
              token = null;
            }
            endIdx = (token == null) ? contents.length() : contents.indexOf(token, startIdx) - 1; // point at last character
            return false;
          }
          break;
        case 'A':
          try
          {
            // turn number into integer
            num = Integer.valueOf(token.substring(1));
          }
          catch(NumberFormatException e) // no device number
          {
            moreMsg = ErrorMsg.INVALID_NUMBER;
            startIdx = contents.indexOf(token) + 1;
            try
            {
              token = st.nextToken("(+-*/]");
            }
            catch(NoSuchElementException e1)
            {
              token = null;
            }
            endIdx = (token == null) ? contents.length() : contents.indexOf(token, startIdx) - 1; // point at last character
            return false;
          }

          // Operands may only be analog inputs. With AIN_MIN = AIN_MAX = 8, only A8 passes,
          // although checkDeviceTypeNumber also accepts A16.
          if((num < AIN_MIN) || (num > AIN_MAX))
          {
            moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
            startIdx = contents.indexOf(token) + 1;
            try
            {
              token = st.nextToken("(+-*/]");
            }
            catch(NoSuchElementException e1)
            {
              token = null;
            }
            endIdx = (token == null) ? contents.length() : contents.indexOf(token, startIdx) - 1; // point at last character

            return false;
          }
          break;
        default:
          return false;
      }
    }

    return true;
  }

  private static boolean arithmeticValid(DeviceDef d)
  {
    return arithmeticValid(d.deviceType, d.deviceContents);
  }

  private static boolean arithmeticValid(String deviceType, String deviceContents)
  {
    String dC = (deviceContents == null) ? "" : deviceContents.trim();

    // An empty or blank expression is valid whatever the device type.
    if((deviceType == null) && (deviceContents == null))
    {
      return true;
    }
    else if(dC.length() <= 0)
    {
      return true;
    }

    if((deviceType != null) && (!checkArithmeticDeviceType(deviceType)))
    {
      // deviceType is wrong
      return false;
    }

    // check the expression now
    return checkDeviceContents(dC);
  }

  private static boolean  checkArithmeticDeviceType(String deviceType)
  {
    deviceType = deviceType.trim();

    if((deviceType == null) || (deviceType.length() == 0))
    {
      // no device type is OK
      return true;
    }
    else if(deviceType.length() < 2)
    {
      // length is wrong
      moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
      return false;
    }
    else
    {
      // check device type number
      DeviceRepresentation d = new DeviceRepresentation(deviceType);

      if(!checkDeviceTypeNumber(d.deviceChar, d.deviceNum))
      {
        moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
        return false;
      }
    }

    return true;
  }

  /** Verifys given string is in correct format
   *  @return True is correct, false is a format error has been found.
   */
  private static boolean stringEntry(DeviceDef d)
  {
    if(d.deviceContents == null)
    {
      return true;
    }

    // check there is no device type, should be a comment
    if(d.deviceType.trim().length() >= 1)
    {
      moreMsg = ErrorMsg.STRING_NO_DEVICETYPE;
      return false;
    }

    boolean format;
    char[] c = d.deviceContents.toCharArray();
    int     count = 0;

    for(int i = 0; i < c.length; i++)
    {
      if(c[i] == '\\')
      {
        count++;
      }
    }

    // Formats are enclosed in backslash pairs, so an odd count means one is unclosed.
    if((count%2) != 0)
    {
      moreMsg = ErrorMsg.MISMATCH_STRING_FORMAT;

      return false;
    }

    // The backslashes come back as tokens, so a leading one, or an empty pair, still opens and
    // closes a format.
    StringTokenizer st = new StringTokenizer(d.deviceContents,"\\",true);
    String token;

    format = false;
    while(st.hasMoreTokens() == true)
    {
      token = st.nextToken();
      // Text between a backslash and the next one is a format; other text is plain.
      if(token.equals("\\"))
      {
        format = !format;
      }
      else if(format)
      {
        if(!checkStringFormat(token))
        {
          moreMsg = ErrorMsg.INVALID_STRING_FORMAT;
          // startIdx points at the opening backslash, and endIdx adds the token length plus one
          // for the closing backslash. For "ab\3dD5\", startIdx is 2 and endIdx 7.
          startIdx = d.deviceContents.indexOf(token) - 1;
          endIdx = startIdx + token.length() + 1; // count escape chars

          return false;
        }
      }
    }

    return true;
  }

  /**
   * Accepted forms are: empty, "e", a quote, two hex digits, or TFxn of four or five characters.
   */
  private static boolean checkStringFormat(String format)
  {
    if(format == null)
    {
      return true;
    }

    format = format.trim();

    int len = format.length();

    if(len == 0)
    { // special case
      return true;
    }
    else if((len == 1) && (format.charAt(0) == 'e'))
    { // inputs
      return true;
    }
    else if((len == 1) && (format.charAt(0) == '"'))
    { // quotes
      return true;
    }

    if(len == 2)
    {
      try
      { // turn hex value to int
        // Two hex digits give one byte, e.g. "41" gives 65.
        int num = Integer.parseInt(format,16);

        if((num < 0) || (num > 255))
        {
          return false;
        }

        return true;
      }
      catch (NumberFormatException e)
      {
        return false;
      }
    }

    if(len < 4)
    {
      return false;
    }
    else if(len > 5)
    {
      return false;
    }

    // remaining is of form TFxn where:
    // T is the space field width
    // F is the format type, can be a, v, d or h
    // x is a device type and n its number

    // first char is space field width
    // cheking of number of spaces vs string length must be done 'manually'
    int count = format.charAt(0) - '0';

    if(count > 9 || count < 0)
    {
      return false;
    }

    char formatType = format.charAt(1);

    switch(formatType)
    {
      // if 'a', number must be <= 8
      case 'a':
        if(count > 8)
        {
          return false;
        }
        // fall through
      case 'v':
      case 'd':
      case 'h':
        break;
      default:
        return false;
    }

    // now check the device
    char device = format.charAt(2);

    switch(device)
    {
      case 'C': // counter accumulation only
        // fall through
      case 'A':
      case 'D': // data regsiters
      case 'T':
        int deviceNum;

        try
        {
          // turn string into integer
          deviceNum = Integer.parseInt(format.substring(3),10);
        }
        catch(NumberFormatException e) // no device number
        {
          return false;
        }
        catch(IndexOutOfBoundsException e) // no device number
        {
          return false;
        }

        return checkDeviceTypeNumber(device,deviceNum);
      default:
        return false;
    }
  }

/** Verifys the given DeviceDef entry, if it is not valid
 * then an ErrorMsg dialog is presented.
 */
  public static boolean validate(DeviceDef device, Component c)
  {
startIdx = -1;
// Every check reports through these shared statics, so they are cleared first. Otherwise a detail
// code or highlight range left by an earlier call would reach the dialog.
endIdx = -1;
moreMsg = -1;

    int error = 0;
    boolean ok = true;

    // Error codes by contact type: 16-19 give 1, 20/21 give 5, coil (32) gives 2, string (34)
    // gives 3, arithmetic (35) gives 4. Any other type passes with ok left true.
    switch(device.contactType)
    {
      case EPSTypes.CONTACT:
      case EPSTypes.NO_CONTACT:
      case EPSTypes.NC_CONTACT:
      case EPSTypes.PULSED_CONTACT:
        ok = contact(device);
        error = ErrorMsg.INVALID_CONTACT;
        break;
      case EPSTypes.EMPTY_CONTACT:
      case EPSTypes.NO_CONTACT_RUNG:
        // Types 20/21 are valid only when type and contents are both blank or null.
        if(((device.deviceType == null) || (device.deviceType.trim().length() < 1)) &&
           ((device.deviceContents == null) || (device.deviceContents.trim().length() < 1)))
        {
          ok = true;
          break;
        }
        error = ErrorMsg.NO_DEVICE_TYPE;
        ok = false;
        break;
      case EPSTypes.COIL:
        ok = coil(device);
        error = ErrorMsg.INVALID_COIL;
        break;
      case EPSTypes.ARITH_ENTRY:
        ok = arithmeticValid(device);
        error = ErrorMsg.INVALID_ARITH;
        break;
      case EPSTypes.STRING_OUT:
        ok = stringEntry(device);
        error = ErrorMsg.INVALID_STRING;
        break;
    }

    // The dialog appears only on failure; the caller still gets the result to decide whether to
    // keep the entry.
    if(ok == false)
    {
      ErrorMsg e = new ErrorMsg
        (
          error,
          moreMsg,
          device.deviceContents,
          startIdx,
          endIdx,
          c
        );

      e.show();
    }

    return ok;
  }
}
