/*
 * Validates one ladder-diagram device entry for an IP3416/4 Modbus driver, picking contact, coil,
 * string-output or arithmetic checks by the entry's contact type. validate is the only public
 * entry point: it clears the three shared static fields, calls one checker, and on failure shows
 * an ErrorMsg built from them. The checkers record a detail code in moreMsg, and sometimes a span
 * of the contents in startIdx and endIdx, before returning false. checkDeviceTypeNumber and
 * extractSlaveID are shared by every path, and checkDeviceContents is reused by the timer-coil and
 * arithmetic checks.
 */
import java.awt.Component;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/** contact, coil, math, and string validation routines for IP3416/4 modbus driver */
class IP3416Validate
{
	// coil specifics
	/** Maximum relay number */
	public static final int RELAY_MAX = 255;	
	/** Maximum counter number */
	public static final int COUNTER_MAX = 31;
	/** Maximum data register number */
	public static final int DATAREGISTER_MAX = 55;
	/** Maximum timer number */
	public static final int TIMER_MAX = 31;
	/** Maximum input number */
	public static final int INPUT_MAX = 33;
	/** Maximum output number */
	public static final int OUTPUT_MAX = 15;
	/** Analog input minimum */
	public static final int AIN_MIN = 24;
	/** Analog input maximum */
	public static final int AIN_MAX = 31;
	/** Analog output minimum */
	public static final int AOUT_MIN = 16;
	/** Analog output maximum */
	public static final int AOUT_MAX = 19;


	//----------- Contact validation

	/** Maximum allowed slave id */
	public static final int MAX_SLAVEID = 247;	

	/** Math functions accepted in arithmetic contents */
	public static final String[] MATH_FUNCS = {"ISIN","IASIN","ITAN","IATAN","ISQRT","ILOG","ISQ","IEXP"};

	/**
	 * Checks a contact's device type, an optional leading slave id then a letter and number,
	 * against the contact kind. It returns false with moreMsg set for malformed text.
	 */
	private static boolean contact (DeviceDef d)
	{
		char deviceChar = 0;
		String deviceType = d.deviceType.trim ();
		if (deviceType == null)
		{
			moreMsg = ErrorMsg.NO_DEVICE_TYPE;
			return false;
		}
		try
		{
			// An empty trimmed type throws here and leaves deviceType null, so the substring call
			// below throws NullPointerException and is reported as INVALID_DEVICE_TYPE.
			deviceChar = deviceType.charAt (0);
		}
		catch (StringIndexOutOfBoundsException e)
		{
			deviceType = null;
		}

		//extract out slave id
		if (Character.isDigit (deviceChar))
		{
			// A leading digit means a slave id prefix, e.g. "12R5" becomes "R5". At least a letter
			// and one digit must remain.
			deviceType = extractSlaveID (deviceType);
			if (deviceType==null)
			{
				moreMsg = ErrorMsg.INVALID_SLAVEID;
				return false;
			}
			else if (deviceType.length ()<2)
			{
				moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
				return false;
			}
			// The type letter is read again because the first character was a slave id digit.
			deviceChar = deviceType.charAt (0);
		}

		int deviceNum;
		try
		{
			// Everything after the letter must be a decimal integer, e.g. "R12" gives 12. "R"
			// alone gives an empty string, which fails to parse.
			deviceNum = Integer.valueOf(deviceType.substring (1)).intValue ();
		}
		catch (NumberFormatException e)
		{
			moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
			return false;
		}
		catch (IndexOutOfBoundsException e)
		{
			moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
			return false;
		}
		catch (NullPointerException e)
		{
			moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
			return false;
		}
		// "X-3" parses to -3. It is rejected here because checkDeviceTypeNumber only tests upper
		// bounds for these letters.
		if (deviceNum < 0)
		{
			moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
			return false;
		}

		// Types 16 to 18 accept any known device letter, type 19 only relays.
		switch (d.contactType)
		{
			case EPSTypes.CONTACT:
			case EPSTypes.NO_CONTACT:
			case EPSTypes.NC_CONTACT:
				switch (deviceChar)
				{
					case 'X':
					case 'Y':
					case 'C':
					case 'D':
					case 'T':
					case 'R':
						return checkDeviceTypeNumber (deviceChar, deviceNum);
					default:
						moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
						return false;
				}
			case EPSTypes.PULSED_CONTACT:
				// A pulsed contact may only name a relay. Any other letter gets EXPECT_R rather
				// than INVALID_DEVICE_TYPE.
				if (deviceChar != 'R')
				{
					moreMsg = ErrorMsg.EXPECT_R;
					return false;
				}
				return checkDeviceTypeNumber (deviceChar, deviceNum);
			case EPSTypes.EMPTY_CONTACT:
			case EPSTypes.NO_CONTACT_RUNG:
				if (deviceType == null)
				{
					return true;
				}
				else
				{
					moreMsg = ErrorMsg.TYPE_NO_CONTACT;
					return false;
				}
			default:
				return false;
		}
	}

	//----------- Coil Validation

	private static boolean coil (DeviceDef d)
	{
		// Checks a coil. A non-blank device type selects the letter-specific rules for the
		// contents. A blank type leaves only the stand-alone commands in the second branch. Null
		// type or contents are treated as empty strings.
		String deviceType = null;
		char deviceTypeChar = 0;

		String deviceContents = null;
		char deviceContentsChar = 0;

		if (d.deviceType == null) 
		{
			deviceType = "";
		}
		else 
		{
			deviceType = d.deviceType.trim ();
		}
		if (d.deviceContents == null) 
		{
			deviceContents = "";
		}
		else 
		{
			deviceContents = d.deviceContents.trim ();
		}
		int dcLength = deviceContents.length ();
		if (dcLength > 1) 
		{
			// deviceContentsChar is the second character of the contents, e.g. 'T' in "ST". It
			// stays 0 for contents shorter than two characters.
			deviceContentsChar = deviceContents.charAt (1);
		}

		int typeLength = deviceType.length ();
		if (typeLength > 0) 
		{
			deviceTypeChar = deviceType.charAt (0);
		}

		//extract out slave id
		if (Character.isDigit (deviceTypeChar))
		{
			// Same slave id stripping as for contacts, e.g. "3R16" leaves "R16".
			deviceType = extractSlaveID (deviceType);
			if (deviceType==null)
			{
				moreMsg = ErrorMsg.INVALID_SLAVEID;
				return false;
			}
			typeLength = deviceType.length ();
			if (typeLength < 2)
			{
				moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
				return false;
			}
			deviceTypeChar = deviceType.charAt (0);
		}
		if ((typeLength != 0) && (deviceType != null)) 
		{
			int deviceNum;
			try
			{
				deviceNum = Integer.valueOf(deviceType.substring (1)).intValue ();
			}
			catch (NumberFormatException e)
			{
				moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
				return false;
			}
			catch (IndexOutOfBoundsException e)
			{
				moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
				return false;
			}
			// The number must be non-negative and within the letter's maximum before any contents
			// rule applies, e.g. "C40" fails because 40 > COUNTER_MAX.
			if (deviceNum < 0 || !checkDeviceTypeNumber (deviceTypeChar, deviceNum))
			{
				moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
				return false;
			}

			char dcChar = 0;

			if (dcLength > 0) 
			{
				dcChar = deviceContents.charAt (0);
			}
			switch (deviceTypeChar) 
			{
				// Relay contents may be empty, "R" or "S", "SS", "ST" for relays 1 to RELAY_MAX,
				// or "SU"/"SD" followed by a count.
				case 'R':
					if (dcLength <= 1) 
					{
						if ((dcChar == 'R') || (dcChar == 'S') || (dcChar == 0)) 
						{
							return true;
						}
					}
					else if ((dcLength == 2) && (dcChar == 'S') && (deviceContentsChar == 'S'))
					{
						return true;
					}
					else if ((dcLength == 2) && (dcChar == 'S') && (deviceContentsChar == 'T')) 
					{
						// For "ST", relay 0 is refused even though it passes the earlier range
						// check.
						if ((deviceNum < 1) || (deviceNum > RELAY_MAX)) 
						{
							moreMsg = ErrorMsg.INVALID_RELAY;
							return false;
						}
						else 
						{
							return true;
						}
					}
					else if (dcChar == 'S') 
					{
						if ((deviceContentsChar == 'U') || (deviceContentsChar == 'D')) 
						{
							// The shift forms need a relay number on a multiple of 8, e.g. R16
							// passes and R12 gets RELAY_MUTIPLE_8 (12 % 8 = 4).
							if ((deviceNum % 8) > 0) 
							{
								moreMsg = ErrorMsg.RELAY_MUTIPLE_8;
								return false;
							}
							else 
							{
								try
								{
									// The count follows the two letters, e.g. "SU4" gives 4. "SU"
									// alone leaves an empty string, which fails without setting
									// moreMsg.
									deviceNum = Integer.valueOf(deviceContents.substring (2)).intValue ();
								}
								catch (NumberFormatException e)
								{
									return false;
								}
								if ((deviceNum < 1) || (deviceNum > 32)) 
								{
									moreMsg = ErrorMsg.NUM1_32;
									// The error span runs from 3 to the contents length, which for
									// "SU40" is 3 to 4.
									startIdx = 3;
									endIdx = deviceContents.length ();
									return false;
								}
								else 
								{
									return true;
								}
							}
						}
					}
					return false;
				// An output coil takes no contents at all.
				case 'Y':
					if (dcLength > 0) 
					{
						return false;
					}
					return true;
				// Timer contents may be empty, a plain preset from 0 to 32767, or, when not an
				// integer, an arithmetic expression checked by checkDeviceContents.
				case 'T':
					if (dcLength == 0) 
					{
						return true;
					}
					try
					{
						deviceNum = Integer.valueOf(deviceContents).intValue ();
					}
					catch (NumberFormatException e) 
					{
						return checkDeviceContents (deviceContents);
					}
					if ((deviceNum < 0) || (deviceNum > 32767)) 
					{
						moreMsg = ErrorMsg.NUMBER_TO_LARGE;
						return false;
					}
					return true;
				// Counter and data-register coils accept empty contents or the single character
				// '^' (or ' '). Any other text fails without moreMsg.
				case 'C':
				case 'D':
					if ((dcLength == 1) && ((dcChar == '^') || (dcChar == ' '))) 
					{
						return true;
					}
					else if (dcLength == 0) 
					{
						return true;
					}
					return false;
			}
			return false;
		}
		else 
		{
			// With no device type, only these commands are accepted: "SY", "MS", "MR", "E", "RT",
			// "J" and "JE". Anything else returns false.
			if (dcLength < 1) 
			{
				return false;
			}
			switch (deviceContents.charAt (0)) 
			{
				case 'S':
					if ((dcLength == 2) && (deviceContentsChar == 'Y')) 
					{
						return true;
					}
					else 
					{
						return false;
					}
				case 'M':
					if (dcLength != 2) 
					{
						return false;
					}
					if ((deviceContentsChar != 'S') && (deviceContentsChar != 'R')) 
					{
						return false;
					}
					return true;
				case 'E':
					if (dcLength == 1) 
					{
						return true;
					}
					else 
					{
						return false;
					}
				case 'R':
					if ((dcLength == 2) && (deviceContentsChar == 'T')) 
					{
						return true;
					}
					else 
					{
						return false;
					}
				case 'J':
					if (dcLength == 1) 
					{
						return true;
					}
					if ((dcLength == 2) && (deviceContentsChar == 'E'))
					{
						return true;
					}
					else 
					{
						return false;
					}
			}
			return false;
		}
	}

	/** Validate a coil device identifier
	@param type the device type character (X,Y,C,D,T,R,A)
	@param num  the device number for type
	@return <code>true</code> if the type and number are valid
	*/
	public static boolean checkDeviceTypeNumber (char type, int num)
	{
		// Most letters get only an upper bound, so negative numbers pass here and callers must
		// reject them. Unknown letters are refused.
		switch (type)
		{
			case 'X':
				if (num > INPUT_MAX)
				{ 
					return false;
				}
				break;
			case 'Y':
				if (num > OUTPUT_MAX)
				{ 
					return false;
				}
				break;
			case 'C':
				if (num > COUNTER_MAX)
				{ 
					return false;
				}
				break;
			case 'D':
				if (num > DATAREGISTER_MAX)
				{ 
					return false;
				}
				break;
			case 'T':
				if (num > TIMER_MAX)
				{ 
					return false;
				}
				break;
			case 'R':
				if (num > RELAY_MAX)
				{ 
					return false;
				}
				break;
			// Analog numbers must fall in the output window 16-19 or the input window 24-31, e.g.
			// A20 fails and A24 passes.
			case 'A':
				if (!((((num >= AOUT_MIN) && (num <= AOUT_MAX)) || 
					 ((num >= AIN_MIN) && (num <= AIN_MAX)))))
				{ 
					return false;
				}
				break;
			default:
				return false;
		}
		return true;
	}

	/** Validate arithmetic device contents
	@param contents the contents to validate
	@return <code>true</code> if the contents are valid
	*/
	private static boolean checkDeviceContents(String contents)
	{
		// Validates arithmetic text: first the parentheses, then each operand between operators by
		// its leading character. Null and blank text both count as valid, because the tokenizer
		// then yields nothing.
		int parenthesis = 0;
		if (contents == null) 
		{
			return true;
		}

		// Only the net count is compared, so the order of parentheses is not checked. A '(' opens
		// a math function's argument, so it must follow the function's name.
		for (int i = 0; i < contents.length (); i++) 
		{
			if (contents.charAt (i)=='(') 
			{
				if (i == 0 || !Character.isLetter (contents.charAt (i-1)))
				{
					moreMsg = ErrorMsg.INVALID_NUMBER;
					return false;
				}
				parenthesis++;
			}
			if (contents.charAt (i)==')') 
			{
				parenthesis--;
			}
		}
		if (parenthesis != 0) 
		{
			moreMsg = ErrorMsg.UNMATCH_PARAN;
			return false;
		}

		StringTokenizer st = new StringTokenizer (contents);
		String token;
		while (st.hasMoreTokens ())
		{
			try
			{
				// Passing delimiters to nextToken replaces the tokenizer's delimiter set for later
				// calls too, so from here on whitespace no longer splits tokens and the operators
				// themselves are dropped, e.g. "D1+C2" yields "D1" then "C2", and "ISIN(D1)" yields
				// "ISIN" then "D1".
				token = st.nextToken ("()+-*/:]");
			}
			catch (NoSuchElementException ex)
			{
				token = null;
			}
			// Contents of operators alone hold no operand.
			if (token == null)
			{
				return false;
			}

			int i;
			// Each operand is judged by its first character: a register letter, an analog input,
			// an indirect 'L'/'@' reference, a literal, or an 'I' math function. Any other start
			// fails without moreMsg.
			switch (token.charAt (0)) 
			{
				case 'D':
				case 'C':
				case 'T':
					try
					{
						// E.g. token "D12" gives 12, and "Dx" fails to parse.
						i = Integer.valueOf(token.substring (1)).intValue ();
					}
					catch (NumberFormatException e)
					{ 
						moreMsg = ErrorMsg.INVALID_NUMBER;
						// The span runs from the token's index plus one to the next operand's
						// index minus one. For "D99+C1", 99 > DATAREGISTER_MAX gives startIdx 1
						// and endIdx 3. With no later operand, endIdx is the contents length minus
						// one.
						startIdx = contents.indexOf (token)+1;
						try
						{
							token = st.nextToken ("(+-*/:]");
							endIdx = contents.indexOf (token)-1;
						}
						catch (NoSuchElementException ex)
						{ 
							endIdx = contents.length ()-1;
						}
						catch	(NullPointerException ex)
						{
						}
						return false;
					}
					if (!checkDeviceTypeNumber (token.charAt (0), i))
					{
						moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
						startIdx = contents.indexOf (token)+1;
						try
						{
							token = st.nextToken ("(+-*/:]");
							endIdx = contents.indexOf (token)-1;
						}
						catch (NoSuchElementException ex)
						{ 
							endIdx = contents.length ()-1;
						}
						catch	(NullPointerException ex)
						{
						}
						return false;
					}
					break;
				case 'A':
					try
					{
						i = Integer.valueOf(token.substring (1)).intValue ();
					}
					catch	(NumberFormatException e)
					{ 
						moreMsg = ErrorMsg.INVALID_NUMBER;
						startIdx = contents.indexOf (token)+1;
						try
						{
							token = st.nextToken ("(+-*/:]");
							endIdx = contents.indexOf (token)-1;
						}
						catch (NoSuchElementException ex)
						{ 
							endIdx = contents.length ()-1;
						}
						catch	(NullPointerException ex)
						{
						}
						return false;
					}
					// Only analog inputs 24-31 may be read in an expression, so output numbers
					// 16-19 fail here unlike in checkDeviceTypeNumber.
					if ((i < AIN_MIN) || (i > AIN_MAX))
					{
						moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
						startIdx = contents.indexOf (token)+1;
						try
						{
							token = st.nextToken ("(+-*/:]");
							endIdx = contents.indexOf (token)-1;
						}
						catch (NoSuchElementException ex)
						{ 
							endIdx = contents.length ()-1;
						}
						catch	(NullPointerException ex)
						{
						}
						return false;
					}
					break;
				case 'L':
				case '@':
					// The reference's own second character must open its bracket, wherever it stands.
					if (token.length () < 2 || token.charAt (1) != '[')
					{
						moreMsg = ErrorMsg.BRACK_EXPECTED;
						// The span points at the character after the reference letter, e.g. "@D1"
						// gives 2 to 2.
						startIdx = contents.indexOf (token)+2;
						endIdx = startIdx;
						return false;
					}
					else
					{
						// A ']' anywhere in the contents satisfies this check.
						if (contents.indexOf (']') < 0)
						{
							moreMsg = ErrorMsg.UNMATCH_BRACK;
							return false;
						}
					}
					try
					{
						// The tokenizer is switched to ']' only, and the text up to the next ']'
						// is checked by a recursive call. When nothing follows, the null token is
						// accepted.
						token = st.nextToken ("]");
					}
					catch (NoSuchElementException ex)
					{
						token = null;
					}
					if (!checkDeviceContents (token))
					{
						return false;
					}
					break;
				case '0':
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
						// A literal must be a whole-token integer from 0 to 32767, e.g. "40000"
						// gets NUMBER_TO_LARGE and "12a" gets INVALID_NUMBER.
						i = Integer.valueOf(token).intValue ();
					}
					catch (NumberFormatException e)
					{ 
						moreMsg = ErrorMsg.INVALID_NUMBER;
						startIdx = contents.indexOf (token)+1;
						try
						{
							token = st.nextToken ("(+-*/:]");
							endIdx = contents.indexOf (token)-1;
						}
						catch (NoSuchElementException ex)
						{ 
							endIdx = contents.length ()-1;
						}
						catch	(NullPointerException ex)
						{
						}
						return false;
					}
					if ((i > 32767) || (i < 0))	
					{
						moreMsg = ErrorMsg.NUMBER_TO_LARGE;
						startIdx = contents.indexOf (token)+1;
						try
						{
							token = st.nextToken ("(+-*/:]");
							endIdx = contents.indexOf (token)-1;
						}
						catch (NoSuchElementException ex)
						{ 
							endIdx = contents.length ()-1;
						}
						catch	(NullPointerException ex)
						{
						}
						return false;
					}
					break;
				case 'I':
					int index = 0;
					// The function name must equal a MATH_FUNCS entry exactly, e.g. "ISIN" passes
					// and "ISINE" gets INVALID_MATH_FUNC.
					while (index < MATH_FUNCS.length)
					{
						if (token.equals (MATH_FUNCS[index]))
						{
							break;
						}
						index++;
					}
					if (index == MATH_FUNCS.length)
					{
						moreMsg = ErrorMsg.INVALID_MATH_FUNC;
						startIdx = contents.indexOf (token)+1;
						try
						{
							token = st.nextToken ("(+-*/:]");
							endIdx = contents.indexOf (token)-1;
						}
						catch (NoSuchElementException ex)
						{ 
							endIdx = contents.length ()-1;
						}
						catch	(NullPointerException ex)
						{
						}
						return false;
					}
					break;
				default:
					return false;
			}
		}
		return true;
	}

	/** Strip a leading slave id from a string, <code>null</code> on bad format 
	@param text the text with a leading numeric substring
	@return the text following the slave id, or <code>null</code> if the slave id is not 1-247
	*/
	public static String extractSlaveID (String text)
	{
		// Collects the leading digits, e.g. "12R5" gives 12 and returns "R5". With no leading
		// digits the empty string fails to parse and null is returned. Ids outside 1-247, e.g.
		// "0X1" or "248X1", also return null.
		int i = 0;
		int num = 0;
		StringBuffer digits = new StringBuffer ();
		while (i < text.length ())
		{
			if (!Character.isDigit (text.charAt (i)))
			{
				break;
			}
			else
			{
				digits.append (text.charAt (i));
			}
			i++;
		}
		try
		{
			num = Integer.valueOf(digits.toString ()).intValue ();

		}
		catch (NumberFormatException e)
		{
			return null;
		}
		if (num<1 || 
			num>MAX_SLAVEID)
		{
			return null;
		}
		return text.substring (i);
	}

	//----------- Arithmetic validation
	
	private static boolean arithmeticValid (DeviceDef d)
	{
		return arithmeticValid (d.deviceType, d.deviceContents);
	}

	/** Validate an arithmetic string
	@param deviceType either <code>null</code> or string with an optional integer and either an '@' or numeric
	@param deviceContents the contents to be checked for format correctness
	@return <code>true</code> on <w>SUCCESS</w>
	*/
	private static boolean arithmeticValid (String deviceType, String deviceContents)
	{
		// Both parts absent is valid. Null contents become " " and trim to "", which
		// checkDeviceContents accepts.
		if (deviceType == null && deviceContents == null)
		{
			return true;
		}
		if (deviceContents == null)
		{
			deviceContents = " ";
		}
		deviceContents = deviceContents.trim ();

		if ((deviceType == null) || checkArithmeticDeviceType (deviceType)) 
		{
			return checkDeviceContents (deviceContents);
		}
		else 
		{
			return false;
		}
	}

	private static boolean checkArithmeticDeviceType (String deviceType)
	{
		// A blank type is valid and a single character is not. An '@' type must hold one valid
		// arithmetic operand, taken as the text between '[' and ']'. Any other type is parsed by
		// DeviceRepresentation and range-checked.
		deviceType = deviceType.trim ();
		if ((deviceType == null) || (deviceType.length () == 0))
		{
			return true;
		}
		else 
		{
			if (deviceType.length () < 2)
			{
				moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
				return false;
			}
			if (deviceType.charAt (0) == '@')
			{
				// E.g. "@[D1]" yields the single token "D1", which is valid. "@[D1]x" has a second
				// token "x" and gets UNMATCH_BRACK.
				StringTokenizer tokenizer = new StringTokenizer (deviceType.substring (1),"[]", false);
				if (tokenizer.hasMoreTokens ())
				{
					if (!arithmeticValid (null,tokenizer.nextToken ()))
					{
						return false;
					}
					if (tokenizer.hasMoreTokens ())
					{
						moreMsg = ErrorMsg.UNMATCH_BRACK;
						return false;
					}
					return true;
				}
				else
				{
					moreMsg = ErrorMsg.UNMATCH_BRACK;
					return false;
				}
			}
			DeviceRepresentation d = new DeviceRepresentation (deviceType);
			// Here the slave id may be anywhere from 0 to MAX_SLAVEID. An id outside that range
			// gets INVALID_SLAVEID before the letter and number are checked.
			if (d.slaveId <= MAX_SLAVEID && d.slaveId>=0)
			{
				if (!checkDeviceTypeNumber (d.deviceChar, d.deviceNum))
				{
					moreMsg = ErrorMsg.INVALID_DEVICE_TYPE;
					return false;
				}
			}
			else
			{
				moreMsg = ErrorMsg.INVALID_SLAVEID;
				return false;
			}
			return true;
		}
	}

	//----------- String entry validation

	private static boolean stringEntry (DeviceDef d)
	{
		// A string output takes no device type. Its contents are literal text with format fields
		// between pairs of backslashes, so an odd backslash count is refused.
		if (d.deviceContents == null) return true;
		if (d.deviceType.trim().length()>=1)
		{
			moreMsg = ErrorMsg.STRING_NO_DEVICETYPE;
			return false;
		}
		char[] c = d.deviceContents.toCharArray();
		int count = 0;
		for (int i=0;i<c.length;i++)
		{
			if (c[i] == '\\') count++;
		}
		if (count%2 != 0)
		{//odd number of backslashes
			moreMsg = ErrorMsg.MISMATCH_STRING_FORMAT;
			return false;
		}
		StringTokenizer st = new StringTokenizer (d.deviceContents, "\\", true);
		String token;
		boolean format = false;
		// The backslashes come back as tokens, each opening or closing a format field, so the text
		// between a pair is checked as a format, even at the start or when the pair is empty.
		while (st.hasMoreTokens())
		{
			token = st.nextToken();
			if (token.equals ("\\"))
				format = !format;
			else if (format && !checkStringFormat(token))
			{
				moreMsg = ErrorMsg.INVALID_STRING_FORMAT;
				// The span covers both backslashes. For "\zz\", "zz" is at 1, so startIdx is 0 and
				// endIdx is 0 + 2 + 1 = 3.
				startIdx = d.deviceContents.indexOf (token)-1;
				endIdx = startIdx + token.length()+1;
				return false;
			}
		}
		return true;
	}

	private static boolean checkStringFormat (String format)
	{
		// Accepted fields after trimming: empty, "e", a double quote, a two-digit hex byte, or a
		// four- to five-character form. That form is a digit count, a kind letter a/h/d/v, a
		// device letter C/D/T/A and a device number.
		if (format == null) return true;
		format = format.trim();
		int len = format.length();
		if (len==0) return true;
		else if (len==1 && format.charAt(0)=='e') return true;
		else if (len==1 && format.charAt(0)=='"') return true;
		else if (len==2)
		{
			try
			{
				// Two characters must parse as hex, e.g. "0D" gives 13. "-1" parses but is refused
				// as below 0.
				int num = Integer.parseInt(format,16);
				if (num<0 || num>255) return false;
				return true;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		else if (len < 4 || len > 5) return false;

		// The first character must be a decimal digit, e.g. "3hD12" gives a count of 3.
		int count = format.charAt(0)-'0';
		if (count>9 || count < 0) return false;

		switch(format.charAt(1))
		{
			// 'a' allows counts up to 8 and then falls through to the accepted kinds.
			case 'a' : if (count>8) return false;
			case 'h' :
			case 'd' :
			case 'v' :
				break;
			default : return false;
		}

		int deviceNum;
		switch (format.charAt(2))
		{
			case 'C' :
			case 'D' :
			case 'T' :
			case 'A' :
				break;
			default : return false;
		}

		try
		{
			// The number is one or two digits, since the field is four or five characters long.
			// E.g. "3hD12" gives D12, which is within DATAREGISTER_MAX.
			deviceNum = Integer.parseInt(format.substring(3),10);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		catch (IndexOutOfBoundsException e)
		{
			return false;
		}
		return checkDeviceTypeNumber (format.charAt(2),deviceNum);
	}

	//----------- main validation routine

	public static int startIdx;
	/**
	 * startIdx and endIdx mark a span of the contents for the error dialog. Both are -1 when a
	 * failure records no span.
	 */
	public static int endIdx;
	/**
	 * Detail code for the failure, set by whichever helper rejected the entry. It stays -1 when
	 * the helper returned false without setting it.
	 */
	public static int moreMsg;
	/** Validate a device request
	@param device       the device request to validate
	@param parent       the parent component for a displayed ErrorMsg dialog
	@return <code>true</code> on <w>SUCCESS</w>
	*/
	static public boolean validate (DeviceDef device, Component parent)
	{
		// Clearing the shared fields first stops values from an earlier call from reaching this
		// call's dialog.
		startIdx = -1;
		endIdx = -1;
		moreMsg = -1;
		int error = 0;
		boolean ok = true;
		// Each case pairs a checker with the general error code for its kind. A contact type with
		// no case leaves ok true, so the entry is accepted unchecked.
		switch (device.contactType)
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
				// Types 20 and 21 need both device type and contents to be blank or null.
				if ((device.deviceType != null && device.deviceType.trim().length() >= 1) ||
					(device.deviceContents != null && device.deviceContents.trim().length() >= 1))
				{
					error = ErrorMsg.NO_DEVICE_TYPE;
					ok = false;
				}
				else ok = true;
				break;
			case EPSTypes.COIL:
				ok = coil (device);
				error = ErrorMsg.INVALID_COIL;
				break;
			case EPSTypes.STRING_OUT:
				ok = stringEntry (device);
				error = ErrorMsg.INVALID_STRING;
				break;
			case EPSTypes.ARITH_ENTRY:
				ok = arithmeticValid (device);
				error = ErrorMsg.INVALID_ARITH;
				break;
		}

		// The dialog gets the general code, the helper's detail code and span, and the raw
		// contents. Its parent is the component passed in.
		if (!ok)
		{
			ErrorMsg e = new ErrorMsg (error,moreMsg,device.deviceContents,startIdx,endIdx,parent);
			e.show ();
			return false;
		}
		return true;
	}
}
